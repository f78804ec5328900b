/*
 * Builds WsdMetadata from a DCF header read from a local file or over HTTP. readFileMetadata
 * handles file URIs and returns null for any other scheme; that null sends downloadMetadata to
 * downloadWithHttp. The HTTP path asks only for the first 64 KiB and parses it in full-read mode.
 * The OrNull variants catch IOException, including those thrown unchecked during header parsing,
 * and return null instead.
 */
package jp.co.ixnerex.drm.android.dcfpack;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;

import jp.co.ixnerex.drm.android.pub.WsdMetadata;
import jp.co.ixnerex.drm.android.pub.WsdcfPackage;
import jp.co.ixnerex.drm.android.pub.utility.ClientIdStore;
import jp.co.ixnerex.drm.android.pub.utility.HttpUserAgent;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class MetadataExtractor implements WsdcfPackage.WsdcfExtractor {
  private WsdMetadata downloadWithHttp(Uri uri, String userAgent) {
    HttpGet httpget = new HttpGet(uri.toString());
    // Requests bytes 0 to 65535, i.e. 65536 bytes. A header longer than what arrives fails with
    // Unexpected EOF.
    httpget.addHeader("Range", "bytes=0-65535");
    try {
      DefaultHttpClient httpclient = new DefaultHttpClient();
      {
        HttpParams params = httpclient.getParams();
        if (userAgent != null) {
          params.setParameter(HttpProtocolParams.USER_AGENT, userAgent);
        }
        // 3000 ms to connect, and 30000 ms of silence allowed between reads.
        HttpConnectionParams.setConnectionTimeout(params, 3000);
        HttpConnectionParams.setSoTimeout(params, 30000);
      }
      HttpResponse httpResp = httpclient.execute(httpget);
      // Full mode is used because a network stream may return fewer bytes per read than a chunk
      // needs.
      return new WsdMetadata(new DcfInputStream(httpResp.getEntity().getContent(), true));
    } catch (IOException e) {
      // Rethrown unchecked so callers keep their declared exceptions
      throw sneakyThrow(e);
    } finally {
      try {
        // Only the header is consumed, so the request is aborted in finally to drop the connection
        // rather than leave the body unread.
        httpget.abort();
      } catch (Throwable ignored) {
      }
    }
  }

  private WsdMetadata readFileMetadata(Uri uri) throws FileNotFoundException {
    if (!"file".equals(uri.getScheme())) {
      return null;
    }
    // File(URI) requires an absolute hierarchical file URI and throws IllegalArgumentException
    // otherwise.
    return readMetadata(new File(URI.create(uri.toString())));
  }

  @Override
  @Deprecated
  public WsdMetadata downloadMetadata(Uri uri) throws FileNotFoundException {
    WsdMetadata metadata = readFileMetadata(uri);
    if (metadata == null) {
      metadata = downloadWithHttp(uri, null);
    }
    return metadata;
  }

  @Override
  public WsdMetadata downloadMetadata(Context context, Uri uri) throws FileNotFoundException {
    WsdMetadata metadata = readFileMetadata(uri);
    if (metadata == null) {
      // The User-Agent is built from this app's stored client id, unlike the deprecated overload,
      // which sends none.
      String clientId = ClientIdStore.fromDefaultApp(context).getId();
      metadata = downloadWithHttp(uri, new HttpUserAgent(context, clientId).makeString("header"));
    }
    return metadata;
  }

  @Override
  @Deprecated
  public WsdMetadata downloadMetadataOrNull(Uri uri) {
    WsdMetadata metadata = null;
    try {
      metadata = downloadMetadata(uri);
    } catch (IOException ignored) {
      metadata = null;
    }
    return metadata;
  }

  /**
   * wrap closes fis after parsing, so WsdMetadata gets only a stream whose header fields are
   * already read.
   */
  private static WsdMetadata fromStream(FileInputStream fis) {
    return new WsdMetadata(DcfInputStream.wrap(fis));
  }

  @Override
  public WsdMetadata readMetadata(File file) throws FileNotFoundException {
    return fromStream(new FileInputStream(file));
  }

  @Override
  public WsdMetadata readMetadataOrNull(File file) {
    WsdMetadata metadata = null;
    try {
      metadata = fromStream(new FileInputStream(file));
    } catch (IOException ignored) {
      metadata = null;
    }
    return metadata;
  }

  @Override
  public WsdMetadata readMetadataOrNull(String path) {
    WsdMetadata metadata = null;
    try {
      metadata = fromStream(new FileInputStream(path));
    } catch (IOException ignored) {
      metadata = null;
    }
    return metadata;
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
