/*
 * These values only need to be distinct dialog IDs passed to showDialog and removeDialog.
 */
package jp.co.ixnerex.drm.android.browser;

/**
 * {@link AcquireRightsActivity}で使うダイアログID
 */
final class DialogId {
	static final int WEB_PAGE_LOADING = 4321201;
	static final int LICENSE_ACQUISITION = 4321202;

	private DialogId() {
	}
}
