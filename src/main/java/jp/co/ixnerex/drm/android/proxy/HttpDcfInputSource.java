/*
 * Supplies DCF content fetched from a URI over HTTP to the local proxy. loadDcfHeader reads and
 * caches the header from the start of the file. createHttpEntity then returns a one-shot entity.
 * When that entity is written, it starts a PumpChannel whose daemon thread pulls the aligned
 * cipher range through RetryingRangeChannel and HttpRangeChannel into a pipe, while the writing
 * thread decrypts from that pipe into the response. Failed reads are retried in a loop and
 * recorded in a shared NetErrorMonitor, which isNetworkError reports and a completed write clears.
 */
package jp.co.ixnerex.drm.android.proxy;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

import jp.co.ixnerex.drm.android.MediaSourceInfo;
import jp.co.ixnerex.drm.android.dcfpack.DcfInputStream;
import jp.co.ixnerex.drm.android.dcfpack.DcfRawHeader;
import jp.co.ixnerex.drm.android.proxy.io.SneakyInterruptedIoException;
import jp.co.ixnerex.drm.android.pub.exceptions.HttpStatusCodeException;
import jp.co.ixnerex.toolbox.net.TbConnectivityManager;
import jp.co.ixnerex.toolbox.nio.channels.TbChannels;

import lombok.SneakyThrows;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

final class HttpDcfInputSource implements DcfInputSource {
	private final Context appContext;

	private final URI uri;
	private final String userAgent;
	
	HttpDcfInputSource(Context context, URI uriObj, String agent) {
		appContext = context.getApplicationContext();
		uri = uriObj;
		userAgent = agent;
	}
	
	@Override
	public final DcfRawHeader getDcfHeader() {
		// Null until loadDcfHeader has succeeded.
		return rawHeader;
	}

	@Override
	public final boolean isNetworkError() {
		return netErrorMonitor.isNetworkError();
	}
	
	
	@Override
	public final boolean isStreaming() {
		return true;
	}
	
	@Override
	public final MediaSourceInfo getMediaSourceInfoOrNull() {
		return null;
	}
	
	@Override
	@SneakyThrows
	public final void loadDcfHeader() {
		// The header is loaded once; later calls return at once.
		if (rawHeader != null) return;
		
		HttpGet request = new HttpGet(uri);
		// Asks for at most the first 64 KiB; a 200 reply with the whole file is accepted too and
		// parsed from its start.
		request.addHeader("Range", "bytes=0-65535");
		try {
			HttpResponse response = createHttpClient().execute(request);
			StatusLine sl = response.getStatusLine();
			switch (sl.getStatusCode()) {
			case HttpStatus.SC_OK: case HttpStatus.SC_PARTIAL_CONTENT:
				InputStream body = response.getEntity().getContent();
				rawHeader = new DcfRawHeader(new DcfInputStream(body, true));
				return;
			default:
				throw new HttpStatusCodeException(sl.getStatusCode(), String.format("HTTP %s %s", sl.getStatusCode(), sl.getReasonPhrase()));
			}
		} finally {
			try {
				// Runs on success and on failure, dropping the connection instead of reading the
				// rest of the body once the header is parsed.
				request.abort();
			} catch (Throwable e) {
				// ignore
			}
		}
	}

	@Override
	public final HttpEntity createHttpEntity(byte[] key, long start, Long end) {
		// The entity reads rawHeader, so loadDcfHeader must have succeeded first.
		return new DcfContentEntity(key, new DcfRangeDecoder.ByteRange(start, end));
	}
	
	private final NetErrorMonitor netErrorMonitor = new NetErrorMonitor();
	
	private DefaultHttpClient createHttpClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		
		params.setParameter(HttpProtocolParams.USER_AGENT, userAgent);
		// Connect timeout 3 s, socket read timeout 30 s.
		HttpConnectionParams.setConnectionTimeout(params, 3000); // unit: msec
		HttpConnectionParams.setSoTimeout(params, 30000 /*socketTimeout*/);
		
		return client;
	}
	
	private DcfRawHeader rawHeader;

	private final class DcfContentEntity extends AbstractHttpEntity {
		/**
		 * Set once writeTo ends, whether or not it succeeded, so isStreaming turns false after one
		 * write.
		 */
		private boolean finished = false;
		private final byte[] key;
		private final DcfRangeDecoder decoder;
		
		DcfContentEntity(byte[] keyBytes, DcfRangeDecoder.ByteRange range) {
			key = keyBytes;
			decoder = DcfRangeDecoder.create(rawHeader, range);
			setContentType(rawHeader.type);
		}

		@Override
		public final InputStream getContent() {
			throw new UnsupportedOperationException();
		}

		@Override
		public final long getContentLength() {
			return decoder.rangeLength();
		}

		@Override
		public final boolean isRepeatable() {
			return false;
		}

		@Override
		public final boolean isStreaming() {
			return !finished;
		}

		@Override
		public final void writeTo(OutputStream out) throws IOException {
			// The pump starts its worker thread in its constructor, so fetching begins before
			// decryption asks for data.
			PumpChannel in = new PumpChannel(decoder.alignedRange());
			try {
				decoder.writeDecrypted(TbChannels.newChannel(out), in, key);
				// Only a write that completes clears the error state; a failed one leaves it for
				// isNetworkError.
				netErrorMonitor.reset();
			} finally {
				try {
					// Closing the pump also interrupts its worker, so downloading stops when the
					// response ends early or fails.
					in.close();
				} catch (Exception e) {
					// ignore
				}
				finished = true;
			}
		}
	}
	
	final class RetryingRangeChannel implements ReadableByteChannel {
		
		private final HttpRangeChannel reader = new HttpRangeChannel(createHttpClient());
		private final long endPosition;
		private long position;
		
		RetryingRangeChannel(DcfRangeDecoder.ByteRange range) {
			// range.end is inclusive, so endPosition is exclusive; range.end must be non-null,
			// which alignedRange's result satisfies.
			endPosition = range.end + 1;
			position = range.start;
		}

		@Override
		public final void close() {
			reader.close();
		}
		
		@Override
		public final boolean isOpen() {
			return reader.isOpen();
		}
		
		// return value: num of bytes read, 0 at least, -1 for EOF
		@Override
		@SneakyThrows
		public final int read(ByteBuffer dst) {
			if (dst.remaining() <= 0) {
				return 0;
			}
			// e.g. dst has 32768 bytes free and 1000 bytes remain, so 1000 are asked for.
			int readLength = (int)Math.min(dst.remaining(), endPosition - position);
			if (readLength <= 0) {
				return -1;
			}
			int dstOffset = dst.position();
			for (int retryCount = 0; true; retryCount++) {
				try {
					// --- read one
					if (readLength == reader.download(dst, uri, position, endPosition)) {
						position += readLength;
						netErrorMonitor.addBytes(readLength);
						return readLength;						
					} else {
						throw new IOException("size mis-match");
					}
					// --- /read one
				} catch (SneakyInterruptedIoException e) {
					// Interruption is passed on so closing the pump stops the retries.
					throw e;
				} catch (Exception e) {
				}
				// Each failure restarts the monitor: the byte count goes to zero and the failure
				// time is stamped.
				netErrorMonitor.start();
				
				if (!TbConnectivityManager.isConnected(appContext)) {
					/* suspend retry until network become available */
					while (true) {
						// Restamped each second so the error stays current while offline.
						netErrorMonitor.start();
						SneakyInterruptedIoException.sleepOrThrow(1000L); // sec 
						if (TbConnectivityManager.isConnected(appContext)) {
							break;
						}
					}
				} else {
					// back-off grows from a few msec to 1 sec with the retry count
					double msec = 1000 / Math.pow(1.41421356, Math.max(0, 20 - retryCount));
					SneakyInterruptedIoException.sleepOrThrow((int)msec);
				}
				// Discards bytes a failed attempt left in dst so the retry refills from the same
				// offset.
				dst.position(dstOffset);
			}
		}
	}
	
	/**
	 * A failure stamps startTime and zeroes the byte count, successful reads add bytes, and reset
	 * clears startTime after a finished write, so startTime 0 means no failure since then.
	 */
	private final class NetErrorMonitor {
		private long bytesTransferred;
		private long startTime;
		
		final void reset() {
			startTime = 0;
		}
		
		final void addBytes(int len) {
			bytesTransferred += len;
		}
		
		final void start() {
			bytesTransferred = 0;
			startTime = System.currentTimeMillis();
		}
		
		final boolean isNetworkError() {
			if (0 == startTime) {
				return false;
			}
			long elapsed = System.currentTimeMillis() - startTime;
			// has large enough data been transferred?
			return (elapsed < 10000 && bytesTransferred < 256000);
		}
	}
	
	final class PumpChannel implements Runnable, ReadableByteChannel {
		private final BufferPipe pipe = new BufferPipe();
		private final DcfRangeDecoder.ByteRange range;
		private final Thread worker;
		
		PumpChannel(DcfRangeDecoder.ByteRange r) {
			range = r;
			// The pipe's buffer pool is carved from one 4 MiB direct buffer.
			pipe.sliceAllToPool(ByteBuffer.allocateDirect(4 * 1024 * 1024));
			
			worker = new Thread(this);
			worker.setDaemon(true);
			worker.start();
		}
		
		@Override
		public final void run() {
			RetryingRangeChannel src = new RetryingRangeChannel(range);
			try {
				ByteBuffer ibuf = ByteBuffer.allocate(32 * 1024);
				while (true) {
					// read returns -1 once the whole aligned range has been delivered.
					int len = src.read(ibuf);
					if (len < 0) {
						break;
					}
					ibuf.flip();
					pipe.sink().write(ibuf);
					SneakyInterruptedIoException.throwIf();
					ibuf.clear();
				}
			} catch (Exception e) {
				// Any failure, including interruption by close, ends the worker quietly; the
				// finally still closes the sink.
				return;
			} finally {
				try {
					// Closing the sink lets the reading side see end of input once the range is
					// done or the worker has failed.
					pipe.sink().close();
					src.close();
				} catch (Exception e) {
					// ignore
				}
			}
		}
		
		@Override
		public final void close() throws IOException {
			pipe.source().close();
			// The worker is interrupted after the source is closed so its download loop stops
			// instead of running on as a daemon.
			worker.interrupt();
		}
		
		@Override
		public final boolean isOpen() {
			return pipe.source().isOpen();
		}
		
		@Override
		public final int read(ByteBuffer dst) throws IOException {
			return pipe.source().read(dst);
		}
	}
}
