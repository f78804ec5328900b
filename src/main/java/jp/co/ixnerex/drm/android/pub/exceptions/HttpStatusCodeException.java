/*
 * Exception for an HTTP answer whose status the caller cannot use; it keeps only the message.
 */
package jp.co.ixnerex.drm.android.pub.exceptions;

import java.io.IOException;

/**
 * HTTP サーバーが 200/206 以外のステータスを返したことを意味する例外
 */
public class HttpStatusCodeException extends IOException {
    public HttpStatusCodeException(final int statusCode, final String message) {
        super(message);
    }
}
