package jp.co.ixnerex.drm.android.pub.exceptions;

import java.net.URI;

/**
 * 扱えない URI スキーム (file, http, https 以外) を意味する例外
 */
public class SchemeNotSupportedException extends UriException {
    public SchemeNotSupportedException(final URI uri) {
        super(uri, "Scheme not supported: " + uri, null);
    }
}
