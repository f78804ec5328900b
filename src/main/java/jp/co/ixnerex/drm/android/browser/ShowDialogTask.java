/*
 * Shows the license-acquisition dialog from the handler. destroyed is checked at run time because
 * the activity may be destroyed between posting and running.
 */
package jp.co.ixnerex.drm.android.browser;

final class ShowDialogTask implements Runnable {
	final AcquireRightsActivity activity;
	final int id = DialogId.LICENSE_ACQUISITION;

	ShowDialogTask(AcquireRightsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.destroyed) {
			return;
		}
		activity.log.d("showDialog id=" + id);
		activity.showDialog(id);
	}
}
