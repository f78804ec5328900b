/*
 * Loads a DCF header off the UI thread. doInBackground calls loadHeader on the first execute
 * argument, and onPostExecute passes what it returned to the branch given at construction.
 */
package jp.co.ixnerex.drm.android.proxy;

import android.os.AsyncTask;

import jp.co.ixnerex.drm.android.pub.exceptions.LoadDcfHeaderFailureException;

final class LoadDcfHeaderTask extends AsyncTask<InputBranch, Void, LoadDcfHeaderFailureException> {
	final InputBranch branch;
	
	LoadDcfHeaderTask(InputBranch owner) {
		super();
		branch = owner;
	}
	
	@Override
	protected final LoadDcfHeaderFailureException doInBackground(InputBranch... branches) {
		return branches[0].loadHeader();
	}

	@Override
	protected final void onPostExecute(LoadDcfHeaderFailureException loadResult) {
		branch.onLoadResult(loadResult);
	}
}
