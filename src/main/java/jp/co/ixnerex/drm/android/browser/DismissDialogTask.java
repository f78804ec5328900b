/*
 * Removes the license-acquisition dialog when run on the activity's handler. It does not check
 * destroyed itself, so every caller checks it before posting.
 */
package jp.co.ixnerex.drm.android.browser;

final class DismissDialogTask implements Runnable {
	final AcquireRightsActivity activity;
	final int id = DialogId.LICENSE_ACQUISITION;

	DismissDialogTask(AcquireRightsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.log.d("removeDialog id=" + id);
		activity.removeDialog(id);
	}
}
