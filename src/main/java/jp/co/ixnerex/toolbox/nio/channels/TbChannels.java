/*
 * Wraps an InputStream or OutputStream as an NIO channel whose close closes the stream. Each read
 * or write is synchronized, rejects a closed channel, and brackets the blocking stream call with
 * begin() and end() so an interrupt or asynchronous close can end it. Direct or arrayless buffers
 * go through a temporary byte array copy, while heap buffers are used in place through their
 * backing array, with the position then moved by the byte count.
 */
package jp.co.ixnerex.toolbox.nio.channels;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.channels.spi.AbstractInterruptibleChannel;

/**
 * Toolbox of nio helper methods.
 */
public class TbChannels {

  /**
   * Implements readable channel as input stream.
   */
  private static final class InputStreamChannel extends AbstractInterruptibleChannel implements ReadableByteChannel {
    /** Refer to input stream. */
    private final InputStream stream;

    /**
     * Constructor.
     *
     * @param stream to read channel.
     */
    InputStreamChannel(InputStream stream) {
      if (stream == null) {
        throw new NullPointerException();
      }

      this.stream = stream;
    }

    @Override
    protected final void implCloseChannel() throws IOException {
      stream.close();
    }

    @Override
    public final synchronized int read(ByteBuffer dst) throws IOException {
      if (!isOpen()) {
        throw new ClosedChannelException();
      }

      // At most the remaining bytes are read. The stream gives 0 when that is 0 and -1 at end of
      // stream, and either value is returned unchanged.
      final int requested = dst.remaining();
      int count = 0;
      boolean completed = false;

      if (dst.isDirect()) {
        byte[] buffer = new byte[requested];

        begin();
        try {
          count = stream.read(buffer);
          completed = (count >= 0);
        } catch (Throwable e) {
          // Ending as completed before rethrowing keeps the stream's own exception from being
          // replaced by an asynchronous-close exception.
          end(true);
          throw e;
        }
        end(completed);

        // Only the bytes actually read are copied in, so on -1 or 0 the buffer is left untouched.
        if (count > 0) { dst.put(buffer, 0, count); }

      } else {
        begin();
        try {
          count = stream.read(dst.array(), dst.arrayOffset() + dst.position(), requested);
          completed = (count >= 0);
        } catch (Throwable e) {
          end(true);
          throw e;
        }
        end(completed);

        // The position is moved by hand because the stream wrote into the backing array without
        // going through the buffer.
        if (count > 0) { ((Buffer) dst).position(dst.position() + count); }
      }

      return count;
    }
  }

  /**
   * Implements writable channel as output stream.
   */
  private static final class OutputStreamChannel extends AbstractInterruptibleChannel implements WritableByteChannel {
    /** Refer to output stream. */
    private final OutputStream stream;

    /**
     * Constructor.
     *
     * @param stream to write channel.
     */
    OutputStreamChannel(OutputStream stream) {
      if (stream == null) {
        throw new NullPointerException();
      }

      this.stream = stream;
    }

    @Override
    protected final void implCloseChannel() throws IOException {
      stream.close();
    }

    @Override
    public final synchronized int write(ByteBuffer src) throws IOException {
      if (!isOpen()) {
        throw new ClosedChannelException();
      }

      final int requested = src.remaining();
      // An empty buffer returns 0 without calling begin() or touching the stream.
      if (requested <= 0) { return 0; }

      if (!src.hasArray()) {
        // Copies every remaining byte out, so the buffer position advances by requested before the
        // stream is called.
        byte[] buffer = new byte[requested];
        src.get(buffer);

        begin();
        try {
          stream.write(buffer, 0, requested);
        } catch (Throwable e) {
          end(false);
          throw e;
        }
      } else {
        begin();
        try {
          // Writes straight from the backing array. The position moves only after the whole write
          // returns.
          stream.write(src.array(), src.arrayOffset() + src.position(), requested);
          ((Buffer) src).position(src.position() + requested);
        } catch (Throwable e) {
          end(false);
          throw e;
        }
      }

      // On success every requested byte is reported as written.
      end(true);
      return requested;
    }
  }

  /**
   * Constructor.
   */
  private TbChannels() {
  }

  /**
   * Instantiate readable channel to see input stream.
   *
   * @param stream to define in-function.
   * @return refer to readable channel.
   */
  public static ReadableByteChannel newChannel(InputStream stream) {
    return new InputStreamChannel(stream);
  }

  /**
   * Instantiate writable channel to see output stream.
   *
   * @param stream to define in-function.
   * @return refer to writable channel.
   */
  public static WritableByteChannel newChannel(OutputStream stream) {
    return new OutputStreamChannel(stream);
  }
}
