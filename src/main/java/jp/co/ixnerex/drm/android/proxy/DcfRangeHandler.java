/*
 * Serves a DCF stream over local HTTP. Only the path "/" plus the server's token is answered, and
 * any other path gets 404. An optional Range header is parsed and clamped to the content length
 * taken from the input source's header. The response entity decrypts that inclusive range on
 * write.
 */
package jp.co.ixnerex.drm.android.proxy;

import android.annotation.SuppressLint;

import java.util.regex.Matcher;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

final class DcfRangeHandler implements HttpRequestHandler {
	
	final DcfHttpServer server;
	final byte[] key;
	
	DcfRangeHandler(DcfHttpServer owner, byte[] keyBytes) {
		server = owner;
		key = keyBytes;
	}

	@Override
	@SuppressLint("DefaultLocale")
	public final void handle(HttpRequest request, HttpResponse response, HttpContext context) {
		String uri = request.getRequestLine().getUri();
		if (!uri.equals("/" + server.token)) {
			response.setStatusCode(HttpStatus.SC_NOT_FOUND);
			return;
		}
		
		long length = server.inputSource.getDcfHeader().length;
		
		long start = 0;
		long end = length - 1;
		
		if (null != request.getFirstHeader("Range")) {
			Matcher m = DcfHttpServer.RANGE_PATTERN.matcher(
					request.getFirstHeader("Range").getValue());
			// If the header doesn't match the pattern, the whole content 0 to length-1 is served;
			// an absent group leaves its default.
			if (m.find()) {
				try {
					if (null != m.group(1)) start = Long.parseLong(m.group(1));
					if (null != m.group(2)) end   = Long.parseLong(m.group(2));
				} catch (NumberFormatException e) {
					// A number too large to parse forces the 416 branch below.
					start = -1;
				}
			}
			// An end past the content is cut back, e.g. with length 1000, "bytes=900-5000" serves
			// 900-999.
			if (end > length - 1) {
				end = length - 1;
			}
			if (start < 0 || start > end) {
				response.setStatusCode(HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE);
				response.addHeader("Content-Range", String.format("bytes */%d", length));
				return;
			}
		}

		boolean partial = false;
		// Only requests at or above the server's HTTP version get 206 and Accept-Ranges; older
		// ones keep the response's default status but still get Content-Range.
		if (request.getProtocolVersion().greaterEquals(DcfHttpServer.HTTP_VERSION)) {
			partial = true;
		}
		
		if (partial) {
			response.setStatusCode(HttpStatus.SC_PARTIAL_CONTENT);
			response.addHeader("Accept-Ranges", "bytes");
		}
		
		String contRange = String.format("bytes %d-%d/%d", start, end, length);
		response.addHeader("Content-Range", contRange);
		response.setEntity(server.inputSource.createHttpEntity(key, start, end));
	}
}
