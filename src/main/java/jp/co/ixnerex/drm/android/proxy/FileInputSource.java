/*
 * Serves DCF content from a local file. loadDcfHeader parses the header once and caches it;
 * getDcfHeader, createHttpEntity and getMediaSourceInfoOrNull use that cache, so it must have
 * succeeded first. Each entity holds a DcfRangeDecoder for the requested range. On each writeTo it
 * opens the file again, seeks to the decoder's aligned start and passes the channel, the response
 * stream and the key to writeDecrypted.
 */
package jp.co.ixnerex.drm.android.proxy;

import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

import jp.co.ixnerex.drm.android.MediaSourceInfo;
import jp.co.ixnerex.drm.android.dcfpack.DcfInputStream;
import jp.co.ixnerex.drm.android.dcfpack.DcfRawHeader;
import jp.co.ixnerex.drm.android.io.FileDescriptor64;
import jp.co.ixnerex.drm.android.proxy.DcfRangeDecoder.ByteRange;
import jp.co.ixnerex.toolbox.nio.channels.TbChannels;

import org.apache.http.HttpEntity;
import org.apache.http.entity.AbstractHttpEntity;

final class FileInputSource implements DcfInputSource {

    private final File file;
    private DcfRawHeader header;

    FileInputSource(File file) {
        this.file = file;
    }

    @Override
    public final boolean isStreaming() { return false; }

    @Override
    public final boolean isNetworkError() { return false; }

    @Override
    public final void loadDcfHeader() throws FileNotFoundException {
        // A failed parse leaves header null, so a later call tries again.
        if (null == header) {
            header = new DcfRawHeader(DcfInputStream.from(file));
        }
    }

    @Override
    public final DcfRawHeader getDcfHeader() { return this.header; }

    @Override
    public final HttpEntity createHttpEntity(byte[] key, long start, Long end) {
        return new FileHttpEntity(key, new ByteRange(start, end));
    }

    @Override
    public final MediaSourceInfo getMediaSourceInfoOrNull() {
        // The payload's place in the file comes from the header's position and length.
        return new MediaSourceInfo(this.file, this.header.position, this.header.length);
    }

    private final class FileHttpEntity extends AbstractHttpEntity {

        private final DcfRangeDecoder decoder;
        private final byte[] key;

        FileHttpEntity(byte[] key, ByteRange range) {
            this.key = key;
            // The decoder is built once per entity, from the header cached at that time.
            this.decoder = DcfRangeDecoder.create(header, range);
            this.setContentType(header.type);
        }

        /**
         * Repeatable because writeTo reopens the file on every call.
         */
        @Override
        public final boolean isRepeatable() { return true; }

        @Override
        public final long getContentLength() { return decoder.rangeLength(); }

        @Override
        public final InputStream getContent() {
            // Content is produced only through writeTo.
            throw new UnsupportedOperationException();
        }

        @Override
        public final void writeTo(OutputStream output) throws IOException {
            ByteRange range = decoder.alignedRange();
            // 1L << 31 is 2147483648, the 2 GiB mark. A start of 3000000000 on an SDK before
            // HONEYCOMB takes the seek64 path; a start of 1000, or any start on HONEYCOMB or
            // later, uses FileChannel.position.
            final boolean isLfs64 =
                range.start >= (1L << 31)
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB);
            if (isLfs64) {
                /*
                 * 古い SDK で 2GB 以上の位置へシークする場合は
                 * FileDescriptor64#seek64 を使う。
                 */
                final long start = range.start;
                final FileInputStream fd64 = new FileInputStream(file);
                try {
                    final long position = FileDescriptor64.seek64(fd64.getFD(), start);
                    // Any other resulting position aborts before writing, because the channel of
                    // the same stream is then read from the descriptor's current position.
                    if (position != start) {
                        throw new IOException("FileDescriptor64#seek64 returned " + position);
                    }
                    decoder.writeDecrypted(TbChannels.newChannel(output), fd64.getChannel(), key);
                } finally {
                    // Close errors are swallowed, so an exception from the write is the one that
                    // propagates.
                    try { fd64.close(); } catch (Exception ignore) {}
                }
            } else {
                final long start = range.start;
                // Closing this channel also closes the stream it came from.
                final FileChannel channel = new FileInputStream(file).getChannel();
                try {
                    channel.position(start);
                    decoder.writeDecrypted(TbChannels.newChannel(output), channel, key);
                } finally {
                    try { channel.close(); } catch (Exception ignore) {}
                }
            }
        }

        @Override
        public final boolean isStreaming() {
            return false;
        }
        
    }

}
