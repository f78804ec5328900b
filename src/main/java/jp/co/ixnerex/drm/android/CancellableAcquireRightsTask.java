/*
 * Lets AcquireRightsTask.apply stop early by reporting the owning AsyncTask's cancelled state
 * instead of the base class's constant false.
 */
package jp.co.ixnerex.drm.android;

import android.content.Context;

/**
 * @see AcquireRightsAsyncTask#rightsTask
 */
final class CancellableAcquireRightsTask extends AcquireRightsTask {
	final AcquireRightsAsyncTask owner; 
	CancellableAcquireRightsTask(AcquireRightsAsyncTask task, Context context) {
		super(context);
		this.owner = task;
	}
	@Override
	public final boolean isCancelled() {
		return this.owner.isCancelled();
	}
}
