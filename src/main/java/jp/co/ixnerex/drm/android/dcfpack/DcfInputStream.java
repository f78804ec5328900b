/*
 * Parses the header of a DCF container from a wrapped stream in a fixed order: version byte, two
 * length bytes, type and URI strings, two base-128 lengths, meta header text, then a 16-byte IV.
 * The constructor does all the reading, so a finished object holds only parsed fields plus the
 * count of bytes consumed. readByte, readBytes and readChunk feed the parsers and advance
 * contentPosition. Malformed or truncated input surfaces as DcfException, thrown unchecked from
 * the constructor.
 */
package jp.co.ixnerex.drm.android.dcfpack;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import jp.co.ixnerex.drm.android.proxy.io.InputBrook;

import org.apache.http.Header;
import org.apache.http.message.BasicLineParser;
import org.apache.http.message.LineParser;
import org.apache.http.util.CharArrayBuffer;

public class DcfInputStream extends FilterInputStream {
  /**
   * When true, each chunk is filled through InputBrook.readFull; otherwise a single read call must
   * return the whole chunk or the input counts as ended.
   */
  private final boolean fullRead;
  /**
   * Bytes consumed so far; once the constructor returns it equals the total header size, including
   * the IV.
   */
  private int contentPosition;
  private long contentLength;
  private String contentType;
  private String contentUri;
  private Map<String, String> metaHeaders;
  private byte[] iv;

  public DcfInputStream(InputStream inp, boolean full) {
    super(inp);
    contentPosition = 0;
    fullRead = full;
    try {
      try {
        int version = readByte();
        if (version != 1)
          throw new DcfException("Invalid version.");
        int typeLength = readByte();
        int uriLength = readByte();
        contentType = readString(typeLength);
        contentUri = readString(uriLength);
        long headersLength = readVarLong();
        // The bounds are checked before the int cast used when the meta header text is read.
        if (headersLength > Integer.MAX_VALUE)
          throw new DcfException("Headers length is too long.");
        if (headersLength < 0)
          throw new DcfException("Headers length shall not be negative.");
        contentLength = readVarLong();
        if (contentLength <= 0)
          throw new DcfException("Content length shall be positive.");
        metaHeaders = parseMetaHeaders(readString((int) headersLength));
        iv = readBytes(16);
      } catch (RuntimeException rte) {
        throw new DcfException(rte);
      }
    } catch (IOException e) {
      // Rethrown unchecked so the constructor needs no throws clause
      throw sneakyThrow(e);
    }
  }

  private DcfInputStream(InputStream inp) {
    this(inp, false);
  }

  private static Map<String, String> parseMetaHeaders(String s) throws IOException {
    Map<String, String> headers = new HashMap<String, String>();
    BufferedReader reader = new BufferedReader(new StringReader(s));
    LineParser parser = new BasicLineParser();
    CharArrayBuffer buffer = new CharArrayBuffer(1024);
    do {
      s = reader.readLine();
      if (s == null)
        return headers;
      buffer.clear();
      buffer.append(s);
      // Each line is split into a name and a value; a repeated name keeps only its last value in
      // the map.
      Header header = parser.parseHeader(buffer);
      headers.put(header.getName(), header.getValue());
    } while (true);
  }

  /**
   * The file stream is closed in finally even on success, so the returned object is only good for
   * its already-parsed header fields.
   */
  static DcfInputStream wrap(FileInputStream fs) {
    try {
      return new DcfInputStream(new BufferedInputStream(fs));
    } finally {
      try {
        fs.close();
      } catch (Throwable ignored) {
      }
    }
  }

  private static final int READ_CHUNK_SIZE = 8192;

  private byte[] readBytes(int size) throws IOException {
    // Checked only when assertions are enabled; the only callers pass a byte-sized length, 16, or
    // a value bounded by the headers-length checks.
    assert (size >= 0);
    if (size <= READ_CHUNK_SIZE)
      return readChunk(size);
    // Larger reads are assembled from 8192-byte chunks. Each chunk comes back full or throws, so
    // remaining drops by exactly the chunk size per pass.
    ByteArrayOutputStream out = new ByteArrayOutputStream(READ_CHUNK_SIZE);
    int remaining = size;
    while (remaining > 0) {
      byte[] chunk = readChunk(Math.min(remaining, READ_CHUNK_SIZE));
      out.write(chunk, 0, chunk.length);
      remaining -= chunk.length;
    }
    return out.toByteArray();
  }

  private byte[] readChunk(int size) throws IOException {
    byte[] chunk = new byte[size];
    int r;
    if (fullRead) {
      r = InputBrook.readFull(in, chunk);
      // A short fill is turned into -1 so position is not advanced and the EOF check below fires.
      if (r < size)
        r = -1;
    } else {
      r = in.read(chunk);
    }
    if (r != -1)
      contentPosition += r;
    if (r < size) {
      throw new DcfException("Unexpected EOF.");
    }
    return chunk;
  }

  private int readByte() throws IOException {
    int b = in.read();
    if (b == -1)
      throw new DcfException("Unexpected EOF.");
    contentPosition += 1;
    return b;
  }

  /**
   * Decodes big-endian base-128: a byte of 0x80 or more carries 7 bits and continues, while a byte
   * below 0x80 ends the value. For example, 0x81 0x00 gives 1, then (1<<7)+0 = 128.
   */
  private long readVarLong() throws IOException {
    long l = 0;
    do {
      // Rejects a value before shifting whenever another 7 bits could overflow a long.
      if (l > (Long.MAX_VALUE >> 7))
        throw new DcfException("Variable length value is too long.");
      int b = readByte();
      if (b < 0x80) {
        return (l << 7) + b;
      }
      l = (l << 7) + (b - 0x80);
    } while (true);
  }

  private String readString(int len) throws IOException {
    return new String(readBytes(len), "UTF-8");
  }

  public static DcfInputStream from(File f) throws FileNotFoundException {
    return wrap(new FileInputStream(f));
  }

  public long getContentLength() {
    return contentLength;
  }

  public int getContentPosition() {
    return contentPosition;
  }

  public String getContentType() {
    return contentType;
  }

  public String getContentUri() {
    return contentUri;
  }

  public byte[] getIv() {
    return iv;
  }

  public DcfMetaHeader getMetaHeader() {
    return new DcfMetaHeader(metaHeaders);
  }

  /**
   * T is inferred as RuntimeException at each call site, so a checked exception escapes without a
   * throws clause. The declared return type lets callers write "throw", but the method never
   * returns.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
