/*
 * Error handler that maps each playback exception type either to closing the activity or to
 * showing a numbered dialog. An HDMI output refusal first pauses the player when the activity is a
 * WsdBasicPlayerActivity, and a DCF header failure picks its dialog from the scheme and the
 * network state.
 */
package jp.co.ixnerex.drm.android.video;

import android.app.Activity;

import java.io.FileNotFoundException;
import java.net.URISyntaxException;

import jp.co.ixnerex.drm.android.pub.WsdVideoInteraction;
import jp.co.ixnerex.drm.android.pub.exceptions.AcquireRightsFailureException;
import jp.co.ixnerex.drm.android.pub.exceptions.HdmiOutputForbiddenException;
import jp.co.ixnerex.drm.android.pub.exceptions.HttpStatusCodeException;
import jp.co.ixnerex.drm.android.pub.exceptions.LoadDcfHeaderFailureException;
import jp.co.ixnerex.drm.android.pub.exceptions.SchemeNotSupportedException;
import jp.co.ixnerex.toolbox.net.TbConnectivityManager;

public class WsdBasicErrorListener
implements WsdVideoInteraction.OnErrorListener {

	public final Activity activity;

	public WsdBasicErrorListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onDefault(Exception exception) {
		activity.finish();
	}

	@Override
	public void onError(FileNotFoundException exception) {
		activity.showDialog(4321015);
	}

	@Override
	public void onError(URISyntaxException exception) {
		activity.finish();
	}

	@Override
	public void onError(AcquireRightsFailureException exception) {
		activity.showDialog(4321002);
	}

	@Override
	public void onError(HdmiOutputForbiddenException exception) {
		// Only a WsdBasicPlayerActivity exposes the player, so other activities just get the
		// dialog.
		if (activity instanceof WsdBasicPlayerActivity) {
			((WsdBasicPlayerActivity)activity).getVideoViewLike().getMediaPlayerControl().pause();
		}
		activity.showDialog(4321031);
	}

	@Override
	public void onError(HttpStatusCodeException exception) {
		activity.showDialog(4321023);
	}

	@Override
	public void onError(LoadDcfHeaderFailureException exception) {
		final boolean isHttpScheme = exception.isHttpScheme();
		// HTTP with no connection gives 4321021, the same id the player activity uses for a lost
		// network; HTTP while connected gives 4321012; any other scheme gives 4321011.
		final int dialogId = (isHttpScheme && !TbConnectivityManager.isConnected(activity.getApplicationContext()))
				? 4321021
				: (isHttpScheme
					? 4321012
					: 4321011
					);
		activity.showDialog(dialogId);
	}

	@Override
	public void onError(SchemeNotSupportedException exception) {
		activity.finish();
	}
}
