/*
 * Moves bytes from a writable channel to a readable one through a pool of reusable buffers, with
 * one blocking queue of empty buffers and one of filled, flipped buffers. sliceAllToPool must add
 * buffers before writing, since the writer waits for an empty one; the writer fills it and queues
 * it when full or on close, and the reader copies from it and returns it to the pool. The shared
 * zero-length EMPTY buffer, compared by identity, marks end of stream in the filled queue.
 */
package jp.co.ixnerex.drm.android.proxy;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import jp.co.ixnerex.drm.android.proxy.io.SneakyInterruptedIoException;

final class BufferPipe {

    private final BlockingQueue<ByteBuffer> readyBuffers = new LinkedBlockingQueue<ByteBuffer>();
    private final BlockingQueue<ByteBuffer> writtenBuffers = new LinkedBlockingQueue<ByteBuffer>();

    private final ByteBuffer EMPTY = ByteBuffer.allocate(0);
    private final int sliceSize;

    private final PipeReader source;
    private final PipeWriter sink;

    /**
     * Once the reader is closed, filled buffers nobody will read go back to the pool first, so the
     * writer can get one and then fail on the closed-source check in write.
     */
    private ByteBuffer takeReady() throws SneakyInterruptedIoException {
        if (!source.isOpen()) {
            this.drainWritten();
        }
        try {
            return readyBuffers.take();
        } catch (InterruptedException e) {
            // Stream closed
            throw new SneakyInterruptedIoException();
        }
    }

    private void offerReady(ByteBuffer buffer) {
        // The end marker and a null current never enter the pool.
        if (null == buffer || EMPTY == buffer) {
            return;
        }
        readyBuffers.add(buffer);
    }

    private ByteBuffer takeWritten() throws SneakyInterruptedIoException {
        // With the writer closed and nothing pending, this returns the end marker at once instead
        // of blocking.
        if (!this.sink.isOpen() && null == writtenBuffers.peek()) {
            return EMPTY;
        }
        try {
            return writtenBuffers.take();
        } catch (InterruptedException e) {
            throw new SneakyInterruptedIoException();
        }
    }

    private void drainWritten() {
        while (true) {
            ByteBuffer buffer = writtenBuffers.poll();
            if (null == buffer) {
                return;
            }
            this.offerReady(buffer);
        }
    }

    BufferPipe() {
        // The default slice size is 32 * 1024 = 32768 bytes.
        this(32*1024);
    }

    private BufferPipe(int sliceSize) {
        this.sliceSize = sliceSize;
        this.source = new PipeReader();
        this.sink = new PipeWriter();
    }

    private final class PipeWriter implements WritableByteChannel {

        private boolean closed = false;
        private ByteBuffer current;
        
        public final void close() {
            if (closed) return;
            // The partly filled buffer is queued before the end marker; the closed flag is set
            // only afterwards, so flushCurrent still sees the sink as open.
            flushCurrent();
            // 終端マーカーを積む。
            if (source.isOpen() && sink.isOpen()) {
                writtenBuffers.add(EMPTY);
            } else if (null == writtenBuffers.peek()) {
                writtenBuffers.add(EMPTY);
            }
            closed = true;
        }

        private void flushCurrent() {
            ByteBuffer buffer = current;
            current = null;
            if (null == buffer) {
                return;
            }
            buffer.flip();
            // With both ends open, the filled buffer goes to the reader. Otherwise its data is
            // dropped into the pool, and an end marker is added if nothing is pending.
            if (source.isOpen() && sink.isOpen()) {
                writtenBuffers.add(buffer);
            } else {
                offerReady(buffer);
                // 片側が閉じている場合はバッファをプールに戻し、
                // 待ちがなければ終端マーカーを積む。
                if (null == writtenBuffers.peek()) {
                    writtenBuffers.add(EMPTY);
                }
            }
        }
        
        public final boolean isOpen() { return !closed; }

        /**
         * A partly filled buffer stays in current between calls. Example with 32768-byte slices:
         * writing 50000 bytes fills and queues one slice and leaves 17232 bytes in a second one
         * until more writes or close; the call returns 50000.
         */
        public final int write(ByteBuffer src) throws IOException {
            if (closed) throw new ClosedChannelException();
            final int sourceBase = src.position();
            while (src.hasRemaining()) {
                if (null == current) {
                    current = takeReady();
                    current.clear();
                }
                if (closed) throw new AsynchronousCloseException();
                if (!source().isOpen()) {
                    throw new IOException("Pipe source closed.");
                }
                if (src.remaining() <= current.remaining()) {
                    current.put(src);
                } else {
                    // Narrows src's limit so put copies only what fits, then restores it.
                    int srcLimit = src.limit();
                    src.limit(src.position() + current.remaining());
                    current.put(src);
                    src.limit(srcLimit);
                }
                if (!current.hasRemaining()) {
                    flushCurrent();
                }
            }
            return src.position() - sourceBase;
        }
        
    }

    /**
     * Slices share the buffer's content. Example: position 0 and limit 100000 give 3 slices at 0,
     * 32768 and 65536, return 3 and leave position at 98304; the last 1696 bytes stay unused.
     */
    public final int sliceAllToPool(ByteBuffer buffer) {
        int sliceCount = 0;
        int position = buffer.position();
        int limit = buffer.limit();
        while (position + sliceSize <= limit) {
            buffer.limit(position + sliceSize).position(position);
            readyBuffers.add(buffer.slice());
            position += sliceSize;
            ++sliceCount;
        }
        buffer.limit(limit).position(position);
        return sliceCount;
    }

    public final WritableByteChannel sink() {
        return this.sink;
    }

    private final class PipeReader implements ReadableByteChannel {
        
        private boolean closed = false;
        private ByteBuffer current;

        /**
         * Closing returns the held buffer and all pending filled buffers to the pool; any end
         * marker among them is dropped.
         */
        public final void close() {
            if (closed) return;
            releaseCurrent();
            closed = true;
            drainWritten();
        }

        private void releaseCurrent() {
            ByteBuffer buffer = current;
            current = null;
            offerReady(buffer);
        }
        
        public final boolean isOpen() { return !closed; }

        /**
         * Blocks until dst is full or the end marker arrives, rather than returning as soon as
         * some bytes are copied.
         */
        public final int read(ByteBuffer dst) throws ClosedChannelException, SneakyInterruptedIoException {
            if (closed) throw new ClosedChannelException();
            final int dstBase = dst.position();
            while (dst.hasRemaining()) {
                if (null == current) {
                    current = takeWritten();
                }
                if (closed) throw new AsynchronousCloseException();
                // The marker stays in current, so every later read returns -1 without touching the
                // queue.
                if (EMPTY == current) {
                    break;
                }
                if (current.remaining() <= dst.remaining()) {
                    dst.put(current);
                } else {
                    int sourceLimit = current.limit();
                    current.limit(current.position() + dst.remaining());
                    dst.put(current);
                    current.limit(sourceLimit);
                }
                if (!current.hasRemaining()) {
                    releaseCurrent();
                }
            }
            // Returns -1 only when the end was reached with nothing copied in this call; otherwise
            // it returns the byte count, which may be short of dst's space.
            if (EMPTY == current && dstBase == dst.position()) {
                return -1;
            } else {
                return dst.position() - dstBase;
            }
        }
        
    }

    public final ReadableByteChannel source() {
        return this.source;
    }

}
