package jp.co.ixnerex.drm.android.video;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.MediaController;

import jp.co.ixnerex.drm.android.MediaSourceInfo;

/**
 * What the player needs of a video view (VideoViewWrapper adapts a plain VideoView).
 */
public interface VideoViewLike {
	MediaController.MediaPlayerControl getMediaPlayerControl();
	View getView();
	void release();
	void setMediaController(MediaController controller);
	void setOnCompletionListener(MediaPlayer.OnCompletionListener listener);
	void setOnErrorListener(MediaPlayer.OnErrorListener listener);
	void setOnPreparedListener(MediaPlayer.OnPreparedListener listener);
	/** Sets up the buffering display for the media about to play. */
	void setShowBuffering(MediaSourceInfo mediaInfo, boolean isStreaming);
	void setVideoURI(Uri uri);
}
