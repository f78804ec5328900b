/*
 * Cancelling the loading dialog ends the activity with ESCAPING, the same result as backing out of
 * the first page.
 */
package jp.co.ixnerex.drm.android.browser;

import android.content.DialogInterface;

import jp.co.ixnerex.drm.android.pub.WsdAcquireRightsInteraction;

final class CancelListener implements DialogInterface.OnCancelListener {
	final AcquireRightsActivity activity;

	CancelListener(AcquireRightsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.setResult(WsdAcquireRightsInteraction.ResultCode.ESCAPING.toInt());
		activity.finish();
	}
}
