package jp.co.ixnerex.drm.android.pub.exceptions;

import java.net.URI;

/**
 * DCFヘッダのダウンロード/ファイル読み込み失敗を意味する例外
 */
public class LoadDcfHeaderFailureException extends UriException {

    /**
     * コンストラクタ
     * @param uri dcf package URI
     * @param cause 原因
     */
    public LoadDcfHeaderFailureException(final URI uri, final Throwable cause) {
        super(uri, "Failed to load DCF header for " + uri, cause);
    }

    /**
     * ファイルスキームか
     * @return true when URI scheme is file 
     */
    public boolean isFileScheme() {
        // Comparing from the constant means a URI without a scheme yields false, not an exception.
        return "file".equals(getUri().getScheme());
    }

    /**
     * HTTPスキームか
     * @return true when URI scheme is http or https 
     */
    public boolean isHttpScheme() {
        final String scheme = getUri().getScheme();
        // The comparison is case-sensitive, so "HTTP" or "Https" yields false.
        return "http".equals(scheme) || "https".equals(scheme);
    }

}
