/*
 * Completes a header load started by DrmActivity.openAsync. On success it installs the input
 * source on the activity and continues with the rights check; on failure it reports the error to
 * the sink.
 */
package jp.co.ixnerex.drm.android;

import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.net.URI;

import jp.co.ixnerex.drm.android.proxy.DcfInputSource;
import jp.co.ixnerex.drm.android.proxy.InputBranch;
import jp.co.ixnerex.drm.android.pub.exceptions.HttpStatusCodeException;
import jp.co.ixnerex.drm.android.pub.exceptions.LoadDcfHeaderFailureException;
import jp.co.ixnerex.drm.android.pub.exceptions.SchemeNotSupportedException;

final class OpenInputBranch extends InputBranch {
	final DrmActivity activity;
	final Uri sourceUri;
	final boolean reacquireRights;

	OpenInputBranch(DrmActivity activity, Context context, URI input, Uri sourceUri, boolean reacquireRights) throws SchemeNotSupportedException {
		super(context, input);
		this.activity = activity;
		this.sourceUri = sourceUri;
		this.reacquireRights = reacquireRights;
	}

	@Override
	protected final void onLoadResult(LoadDcfHeaderFailureException error) {
		// Only the activity's current pending branch may act; otherwise a close or a newer open
		// has replaced it.
		if (this.activity.pendingBranch != this) return;
		this.activity.pendingBranch = null;

		DcfInputSource source = null;
		if (error == null) {
			source = this.inputSource;
		} else {
			// HTTP status and missing-file causes are unwrapped and reported even when non-DRM
			// input is allowed.
			if (HttpStatusCodeException.class.isInstance(error.getCause())) {
				activity.sink.onError((HttpStatusCodeException) error.getCause());
				return;
			}
			if (FileNotFoundException.class.isInstance(error.getCause())) {
				activity.sink.onError((FileNotFoundException) error.getCause());
				return;
			}
			// Other failures fall back to a plain non-DCF source if the open parameters allow it.
			if (activity.openParams.allowNonDrmInput) {
				source = this.newNonDcfInputSource();
			} else {
				activity.sink.onError(error);
				return;
			}
		}
		
		this.activity.inputSource = source;
		this.activity.sourceUri = this.sourceUri;
		// Runs with the reacquireRights flag captured when the open began.
		this.activity.checkRights(this.reacquireRights);
	}
}
