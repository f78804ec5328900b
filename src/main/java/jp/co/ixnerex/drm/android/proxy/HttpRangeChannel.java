/*
 * Reads byte ranges of a remote URI into buffers, reusing one HTTP response where it can. download
 * asks for bytes [start, end) with an exclusive end. If the open stream sits exactly at start for
 * the same URI and its span holds the bytes, they are read from it; otherwise a new ranged GET of
 * at most 4 MiB is sent. Each read advances the span's start, so consecutive calls for contiguous
 * bytes reuse one response. Any failure closes the connection and is thrown on.
 */
package jp.co.ixnerex.drm.android.proxy;

import java.io.EOFException;
import java.io.InputStream;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.channels.Channel;

import jp.co.ixnerex.drm.android.proxy.io.InputBrook;
import jp.co.ixnerex.drm.android.pub.exceptions.HttpStatusCodeException;

import lombok.SneakyThrows;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

class HttpRangeChannel implements Channel {
	
	private final HttpClient client;

	public HttpRangeChannel(HttpClient httpClient) {
		client = httpClient;
	}
	
	private HttpGet request;
	private InputStream stream;
	private RangeSpec currentSpan = RangeSpec.EMPTY;
	
	public int download(ByteBuffer dst, URI uri, long start, long end) {
		return readRange(dst, new RangeSpec(uri, start, end));
	}
	
	@Override
	public boolean isOpen() {
		// Open only while a request is outstanding; close sets request to null.
		return null != request;
	}
	
	public void closeSilently() {
		try {
			close();
		} catch (Exception e) {
			// ignore
		}
	}
	
	@Override
	public void close() {
		currentSpan = RangeSpec.EMPTY;
		stream = null;
		// Fields are cleared before the abort so a failing abort still leaves the channel closed.
		HttpGet req = request;
		request = null;
		if (null != req) {
			req.abort();
		}
	}
	
	@SneakyThrows
	private int readRange(ByteBuffer dst, RangeSpec want) {
		// Limited by both dst and the range, e.g. 32768 free bytes against a 1000-byte range gives
		// 1000.
		int len = (int)Math.min(dst.remaining(), want.length());
		if (len <= 0) {
			return 0;
		} 
		
		if (covers(want, len)) {
			try {
				return readLimited(dst, len);
			} catch (Exception currentChannelError) {
				// A failed read from the existing stream falls through to a fresh request for the
				// same bytes.
				closeSilently(); // fall through
			}
		}
		
		try {
			closeSilently();
			// Requests at most 4 MiB from want.start, so later calls within that chunk reuse this
			// response.
			want = want.nextChunk();
			request = new HttpGet(want.uri);
			request.addHeader("Range", want.toRangeHeader());
			HttpResponse response = client.execute(request);
			// Only 206 carries the wanted range; a full 200 or an error page is not content.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_PARTIAL_CONTENT) {
				throw new HttpStatusCodeException(response.getStatusLine().getStatusCode(), "HTTP " + response.getStatusLine());
			}
			stream = response.getEntity().getContent();
			currentSpan = want;
			assert covers(want, len);
			return readLimited(dst, len);
		} catch (Exception reconnectFailure) {
			closeSilently();
			throw reconnectFailure;
		}
	}
	
	@SneakyThrows
	private int readLimited(ByteBuffer dst, int readLength) {
		
		int oldLimit = dst.limit();
		// Narrows dst so readFull stops after readLength bytes instead of filling the rest of the
		// buffer.
		int newLimit = readLength + dst.position();
		if (oldLimit != newLimit) {
			dst.limit(newLimit);
		}
		
		try {
			int readCount = InputBrook.readFull(stream, dst);
			if (readCount < 0) {
				throw new EOFException();
			}
			// Advancing the span keeps covers true for the next contiguous call.
			currentSpan.start += readCount;
			return readCount;
		} finally {
			if (oldLimit != newLimit) {
				dst.limit(oldLimit);
			}
		}
	}
	
	private boolean covers(RangeSpec want, int length) {
		if (null == request) {
			return false;
		}
		
		if (!want.uri.equals(currentSpan.uri)) {
			return false;
		}
		if (currentSpan.start != want.start) {
			return false;
		}
		// currentSpan.end is exclusive, e.g. a span at 4161536 ending 4194304 covers a 32768-byte
		// read, since 4161536 + 32768 = 4194304.
		return want.start + length <= currentSpan.end;
	}
	
	/**
	 * start is mutable and advanced by readLimited; end is exclusive.
	 */
	private static final class RangeSpec {
		final static RangeSpec EMPTY = new RangeSpec();
		final URI uri;
		long start;
		final long end;
		
		private RangeSpec() {
			this(null, 0, 0);
		}
		
		RangeSpec(URI uriObj, long st, long ed) {
			uri = uriObj;
			start = st;
			end = ed;
		}
		
		final long length() {
			return end - start;
		}
		
		final RangeSpec nextChunk() {
			long nextStart = start;
			long nextEnd = Math.min(end, start + (4 * 1024 * 1024));
			return new RangeSpec(uri, nextStart, nextEnd);
		}
		
		final String toRangeHeader() {
			// Converts the exclusive end to HTTP's inclusive form, e.g. start 0 and end 4194304
			// give "bytes=0-4194303".
			return "bytes=" + start + '-' + (end - 1);
		}
	}
}
