/*
 * Runs a rights acquisition off the main thread, handing only the first entry to a task that sees
 * this AsyncTask's cancellation.
 */
package jp.co.ixnerex.drm.android;

import android.content.Context;
import android.os.AsyncTask;

public class AcquireRightsAsyncTask extends AsyncTask<AcquireRightsTask.Entry, Void, Boolean>{
	final private AcquireRightsTask rightsTask;
	public AcquireRightsAsyncTask(Context context) {
		rightsTask = new CancellableAcquireRightsTask(this, context);
	}
 	@Override
	protected Boolean doInBackground(AcquireRightsTask.Entry... params) {
 		return rightsTask.apply(params[0]);
	}
}
