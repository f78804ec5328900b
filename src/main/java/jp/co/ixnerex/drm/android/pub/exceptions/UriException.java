/*
 * Base for exceptions about one URI: it carries the URI with the usual message and cause.
 */
package jp.co.ixnerex.drm.android.pub.exceptions;

import java.net.URI;

/**
 * 対象の URI を持つ例外
 */
public class UriException extends Exception {
    private final URI uri;

    public UriException(final URI uri, final String message, final Throwable cause) {
        super(message, cause);
        this.uri = uri;
    }

    public URI getUri() {
        return uri;
    }
}
