/*
 * VideoView that routes seeks and buffer percentage through a lazily created progress limiter,
 * which pauses playback and pins the media controller when it corrects a seek. Setting a source
 * installs the limiter's inspection timer and release removes it. The player activity calls
 * setShowBuffering before setVideoURI, so the limiter is reset with the current media info before
 * its timer starts.
 */
package jp.co.ixnerex.drm.android.video;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import jp.co.ixnerex.drm.android.MediaSourceInfo;
import jp.co.ixnerex.drm.android.video.detail.BufferingPresenter;
import jp.co.ixnerex.drm.android.video.detail.ProgressLimiter;

public class VideoView_withProgressLimiter
extends VideoView
implements VideoViewLike {

	private MediaController mediaController;
	private ProgressLimiter progressLimiter;
	/**
	 * Starts as a presenter that reads VideoView's own buffer percentage, until setShowBuffering
	 * replaces it.
	 */
	private BufferingPresenter bufferingPresenter = new OriginalBufferingPresenter();

	public VideoView_withProgressLimiter(Context context) {
		super(context);
	}

	public VideoView_withProgressLimiter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoView_withProgressLimiter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public int getBufferPercentage() {
		return bufferingPresenter.getBufferPercentage();
	}

	@Override
	public MediaController.MediaPlayerControl getMediaPlayerControl() {
		return this;
	}

	protected ProgressLimiter getProgressLimiter() {
		if (null == progressLimiter) {
			// This view serves both as the owner whose controller is shown and as the player
			// control being limited.
			progressLimiter = new BufferOverRunProgressLimiter(this, this);
		}
		return progressLimiter;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void release() {
		getProgressLimiter().uninstallInspectionTimer();
	}

	@Override
	public void seekTo(int msec) {
		// E.g. if the limiter maps a requested 45000 to 30000, playback pauses, the controller
		// stays visible, and the seek goes to 30000.
		final int correctedMsec = getProgressLimiter().getCorrectPosition(msec);

		if (correctedMsec != msec) {
			getProgressLimiter().pauseByBufferOverRun();
		}

		super.seekTo(correctedMsec);
	}

	@Override
	public void setMediaController(MediaController controller) {
		// Kept here because showMediaController needs it.
		mediaController = controller;
		super.setMediaController(controller);
	}

	@Override
	public void setShowBuffering(MediaSourceInfo mediaInfo, boolean isStreaming) {
		getProgressLimiter().reset(mediaInfo);

		// Non-streaming media passes null to decorate; whatever decorate returns becomes the
		// buffer-percentage source.
		bufferingPresenter = getProgressLimiter().decorate(isStreaming ? new OriginalBufferingPresenter() : null);
	}

	@Override
	public void setVideoPath(String path) {
		super.setVideoPath(path);
		getProgressLimiter().installInspectionTimer();
	}

	@Override
	public void setVideoURI(Uri uri) {
		super.setVideoURI(uri);
		getProgressLimiter().installInspectionTimer();
	}

	public void showMediaController() {
		if (null != mediaController) {
			mediaController.show();
		}
	}

	public void showMediaController(int timeout) {
		if (null != mediaController) {
			mediaController.show(timeout);
		}
	}

	protected class OriginalBufferingPresenter
	implements BufferingPresenter {

		@Override
		public int getBufferPercentage() {
			// Calls VideoView's implementation directly, avoiding recursion into the overridden
			// getBufferPercentage.
			return VideoView_withProgressLimiter.super.getBufferPercentage();
		}
	}
}
