/*
 * Defines the exchange with the rights acquisition screen. StartParam writes the content URI and
 * rights issuer into the starting intent's extras and reads them back. ResultCode maps the
 * activity result codes that screen finishes with.
 */
package jp.co.ixnerex.drm.android.pub;

import android.app.Activity;
import android.content.Intent;

/**
 * 権利取得画面とのやりとり: 開始パラメータと結果コード.
 */
public final class WsdAcquireRightsInteraction {
	private WsdAcquireRightsInteraction() {}

	public enum ResultCode {
		/** Finished without a result of its own (Activity.RESULT_CANCELED). */
		DEFAULT(Activity.RESULT_CANCELED),
		ACQUIRED(Activity.RESULT_OK),
		REJECTED(Activity.RESULT_FIRST_USER),
		ESCAPING(Activity.RESULT_FIRST_USER + 1),
		/** Any other value. */
		UNKNOWN(Activity.RESULT_FIRST_USER + 2);

		private final int value;

		ResultCode(int value) {
			this.value = value;
		}

		public int toInt() {
			return value;
		}

		/**
		 * Scans every constant: with RESULT_FIRST_USER at 1, a value of 2 gives ESCAPING, while 3
		 * and any unmatched value such as 7 give UNKNOWN.
		 */
		public static ResultCode from(int value) {
			for (ResultCode code : values()) {
				if (code.value == value) return code;
			}
			return UNKNOWN;
		}
	}

	public static final class StartParam {
		/**
		 * Extra keys carry this class's full name as a prefix; an extra missing from the intent
		 * reads back as null in from.
		 */
		private static final String KEY_CONTENT_URI = StartParam.class.getName() + ".contentUri";
		private static final String KEY_RIGHTS_ISSUER = StartParam.class.getName() + ".rightsIssuer";

		public final String contentUri;
		/** The rights issuer's page (the DCF Rights-Issuer header). */
		public final String rightsIssuer;

		public StartParam(String contentUri, String rightsIssuer) {
			this.contentUri = contentUri;
			this.rightsIssuer = rightsIssuer;
		}

		public static StartParam from(Intent intent) {
			return new StartParam(intent.getStringExtra(KEY_CONTENT_URI), intent.getStringExtra(KEY_RIGHTS_ISSUER));
		}

		public Intent putExtra(Intent intent) {
			return intent.putExtra(KEY_CONTENT_URI, contentUri).putExtra(KEY_RIGHTS_ISSUER, rightsIssuer);
		}
	}
}
