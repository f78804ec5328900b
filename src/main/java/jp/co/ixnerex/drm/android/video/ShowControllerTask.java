/*
 * Runnable posted to the main handler that shows the activity's media controller, looked up when
 * it runs, if one exists.
 */
package jp.co.ixnerex.drm.android.video;

import android.widget.MediaController;

final class ShowControllerTask
implements Runnable {

	final WsdBasicPlayerActivity activity;

	ShowControllerTask(WsdBasicPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		final MediaController mediaController = activity.getMediaControllerWidget();
		if (null != mediaController) {
			mediaController.show();
		}
	}
}
