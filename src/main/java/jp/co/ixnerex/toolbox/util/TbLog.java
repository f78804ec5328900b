package jp.co.ixnerex.toolbox.util;

import android.util.Log;

/**
 * タグ付きでログをとる
 */
public class TbLog {
	public final String tag;

	/**
	 * obj must not be null. The tag is the class's simple name, or its full name if that is null,
	 * followed by "@" and the object's identity hash.
	 */
	public static TbLog from(Object obj) {

		final Class<?> clazz = obj.getClass();
		String name = clazz.getSimpleName();
		if( name == null ) {
			name = clazz.getName();
		}

		return from(name, obj);
	}

	public static TbLog from(String name, Object obj) {
		// For example, name "Player" with identity hash 255 gives the tag "Player@ff".
		return new TbLog(name + "@" + getAddressText(obj));
	}

	/**
	 * obj のアドレスを取得する。
	 * @param obj
	 * @return
	 */
	public static String getAddressText(Object obj) {
		// Lowercase hex without padding. Identity hashes can repeat across objects, so two
		// instances may share a tag.
		return Integer.toString( System.identityHashCode(obj), 16);
	}

	/**
	 * @param tag タグ
	 */
	public TbLog(String tag) {
		this.tag = tag;
	}

	/**
	 * D レベルログ
	 * @param msg メッセージ
	 */
	public final int d(String msg) {
		// Each method returns whatever android.util.Log returns.
		return Log.d(tag, msg);
	}

	/**
	 * D レベルログ
	 * @param msg メッセージ
	 * @param thr 例外
	 */
	public final int d(String msg, Throwable thr) {
		return Log.d(tag, msg, thr);
	}

	/**
	 * E レベルログ
	 * @param msg メッセージ
	 */
	public final int e(String msg) {
		return Log.e(tag, msg);
	}

	/**
	 * E レベルログ
	 * @param msg メッセージ
	 * @param thr 例外
	 */
	public final int e(String msg, Throwable thr) {
		return Log.e(tag, msg, thr);
	}

	/**
	 * I レベルログ
	 * @param msg メッセージ
	 */
	public final int i(String msg) {
		return Log.i(tag, msg);
	}

	/**
	 * I レベルログ
	 * @param msg メッセージ
	 * @param thr 例外
	 */
	public final int i(String msg, Throwable thr) {
		return Log.i(tag, msg, thr);
	}

	/**
	 * V レベルログ
	 * @param msg メッセージ
	 */
	public final int v(String msg) {
		return Log.v(tag, msg);
	}

	/**
	 * V レベルログ
	 * @param msg メッセージ
	 * @param thr 例外
	 */
	public final int v(String msg, Throwable thr) {
		return Log.v(tag, msg, thr);
	}

	/**
	 * W レベルログ
	 * @param msg メッセージ
	 */
	public final int w(String msg) {
		return Log.w(tag, msg);
	}

	/**
	 * W レベルログ
	 * @param msg メッセージ
	 * @param thr 例外
	 */
	public final int w(String msg, Throwable thr) {
		return Log.w(tag, msg, thr);
	}
}
