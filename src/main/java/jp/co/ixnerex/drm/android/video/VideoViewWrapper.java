/*
 * Adapts a plain VideoView to VideoViewLike by forwarding controller, listener and URI calls,
 * while release and buffering setup do nothing; wrap returns views that already implement
 * VideoViewLike without wrapping.
 */
package jp.co.ixnerex.drm.android.video;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import jp.co.ixnerex.drm.android.MediaSourceInfo;

final class VideoViewWrapper
implements VideoViewLike {

	final VideoView videoView;

	private VideoViewWrapper(VideoView videoView) {
		this.videoView = videoView;
	}

	/**
	 * Each call for a plain VideoView creates a new wrapper around the same view.
	 */
	static VideoViewLike wrap(VideoView videoView) {
		return (videoView instanceof VideoViewLike)
				? (VideoViewLike)videoView
				: new VideoViewWrapper(videoView);
	}

	@Override
	public final MediaController.MediaPlayerControl getMediaPlayerControl() {
		// The VideoView itself is the MediaPlayerControl, so pause and seek act on the view
		// directly.
		return videoView;
	}

	@Override
	public final View getView() {
		return videoView;
	}

	@Override
	public final void release() {
	}

	@Override
	public final void setMediaController(MediaController controller) {
		videoView.setMediaController(controller);
	}

	@Override
	public final void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		videoView.setOnCompletionListener(listener);
	}

	@Override
	public final void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		videoView.setOnErrorListener(listener);
	}

	@Override
	public final void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		videoView.setOnPreparedListener(listener);
	}

	@Override
	public final void setShowBuffering(MediaSourceInfo mediaInfo, boolean isStreaming) {
	}

	@Override
	public final void setVideoURI(Uri uri) {
		videoView.setVideoURI(uri);
	}
}
