/*
 * Encodes strings for form-style URLs in a fixed charset; spaces become "+", and "/" is
 * percent-encoded too.
 */
package jp.co.ixnerex.toolbox.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * application/x-www-form-urlencoded 形式のエンコード ("/" も符号化する)
 */
public final class TbUrlEncoder {
	public static final TbUrlEncoder UTF8 = new TbUrlEncoder("UTF-8");

	private final String charset;

	private TbUrlEncoder(String charset) {
		this.charset = charset;
	}

	public String encode(String s) {
		try {
			return URLEncoder.encode(s, charset);
		} catch (UnsupportedEncodingException e) {
			// Java platforms must support UTF-8, so the only shared instance is not expected to
			// reach this branch.
			throw new IllegalStateException(e);
		}
	}
}
