/*
 * Finishes the rights acquisition for AcquireRightsActivity. It acts only if it is still the
 * activity's current rightsTask: it dismisses the acquisition dialog, sets ACQUIRED or REJECTED as
 * the result, and finishes the activity.
 */
package jp.co.ixnerex.drm.android.browser;

import android.content.Context;

import jp.co.ixnerex.drm.android.AcquireRightsAsyncTask;
import jp.co.ixnerex.drm.android.pub.WsdAcquireRightsInteraction;

final class AcquireResultTask extends AcquireRightsAsyncTask {
	final AcquireRightsActivity.InnerDownloadListener listener;

	AcquireResultTask(AcquireRightsActivity.InnerDownloadListener listener, Context context) {
		super(context);
		this.listener = listener;
	}

	@Override
	protected final void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		listener.activity.log.d("onPostExecute: result=" + result + ", "
				+ ((this == listener.activity.rightsTask) ? "finish Activity" : "ignore result"));

		// onDestroy, or a later download, replaces rightsTask, so any stale task returns here
		// without touching the activity.
		if (this != listener.activity.rightsTask) {
			return;
		}

		if (!listener.activity.destroyed) {
			// The dismiss is posted to the activity's handler rather than called directly.
			listener.activity.handler.post(new DismissDialogTask(listener.activity));
		}

		// A null or false result both map to REJECTED.
		WsdAcquireRightsInteraction.ResultCode code = WsdAcquireRightsInteraction.ResultCode.REJECTED;
		if (result != null && result.booleanValue()) {
			code = WsdAcquireRightsInteraction.ResultCode.ACQUIRED;
		}

		listener.activity.setResult(code.toInt());
		listener.activity.finish();
	}
}
