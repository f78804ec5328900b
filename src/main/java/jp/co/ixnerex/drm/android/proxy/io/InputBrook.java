package jp.co.ixnerex.drm.android.proxy.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

/**
 * 入力ストリームで足りない分をなるべく待ち続けるクラス.
 */
public class InputBrook {

    /** インスタンス化をここで禁止する. */
    private InputBrook() {
    }

    /**
     * 入力ストリームからバッファを満たすまでなるべく読み続ける
     * @param in 入力ストリーム
     * @param buf バッファ
     * @return 読み込みバイト数
     */
    public static int readFull(final InputStream in, final ByteBuffer buf) {
        // Heap buffers are read straight into the backing array at the current position, and the
        // position is then moved forward by the count read, if any.
        if (! buf.isDirect()) {
            final int total = readFull(in, buf.array(), buf.arrayOffset() + buf.position(), buf.remaining());
            if (total > 0) {
                ((Buffer) buf).position(buf.position() + total);
            }
            return total;
        } else {
            // Direct buffers have no accessible array, so bytes go through a temporary array. The
            // buffer changes only when at least one byte was read.
            final byte[] b = new byte[buf.remaining()];
            final int total = readFull(in, b, 0, b.length);
            if (total > 0) {
                buf.put(b, 0, total);
            }
            return total;
        }
    }

    /**
     * 入力ストリームからバッファを満たすまでなるべく読み続ける
     * @param in 入力ストリーム
     * @param buf バッファ
     * @return 読み込みバイト数
     */
    public static int readFull(final InputStream in, final byte[] buf) {
        return readFull(in, buf, 0, buf.length);
    }

    /**
     * 入力ストリームからバッファを満たすまでなるべく読み続ける
     * @param in 入力ストリーム
     * @param buf バッファ
     * @param offset オフセット位置
     * @param len 長さ
     * @return 読み込みバイト数
     */
    public static int readFull(final InputStream in, final byte[] buf, final int offset, final int len) {
        try {
            final int end = offset + len;
            int readBytes = offset;
            while (readBytes < end) {
                final int toRead = end - readBytes;
                final int once = in.read(buf, readBytes, toRead);
                if (once < 0) {
                    // -1 is returned only when the stream ends before any byte is read. An end
                    // after some data returns the partial count.
                    if (readBytes == offset) {
                        return -1;
                    }
                    break;
                }
                // A short read waits 1 ms when it got under about 85% of the request, using
                // integer division. With toRead 1000, once 800 gives 9 < 10 and waits. Once 900
                // gives 10 < 10, so there is no wait, but the interrupt check still runs.
                if (once < toRead) {
                    // 読み込み量が少ない時は少し待つ
                    SneakyInterruptedIoException.sleepOrThrow(once / 85 < toRead / 100 ? 1L : 0L);
                }
                readBytes += once;
            }
            assert(readBytes <= end);
            return readBytes - offset;
        } catch (final Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * チャネルからバッファを満たすまでなるべく読み続ける
     * @param in チャネル
     * @param buf バッファ
     * @return 読み込みバイト数
     */
    public static int readFull(final ReadableByteChannel in, final ByteBuffer buf) throws IOException {
        final int offset = buf.position();
        while (true) {
            final int len = buf.remaining();
            if (len <= 0) {
                break;
            }
            final int n = in.read(buf);
            if (n < 0) {
                // End of channel gives -1 only if nothing was read in this call. Otherwise the
                // bytes read so far are returned.
                if (offset == buf.position()) {
                    return -1;
                }
                break;
            }
            // Same short-read wait rule as the stream version, applied to the bytes still
            // remaining.
            if (n < len) {
                // 読み込み量が少ない時は少し待つ
                SneakyInterruptedIoException.sleepOrThrow(n / 85 < len / 100 ? 1L : 0L);
            }
        }
        return buf.position() - offset;
    }

    /** 検査例外を宣言なしで送出する. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast is unchecked at runtime, so the original exception propagates as is. The return
        // type lets callers write "throw".
        throw (T) thrown;
    }

}
