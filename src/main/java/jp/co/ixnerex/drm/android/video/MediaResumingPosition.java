/*
 * Snapshot of a playback position and play/pause flag, taken from a player or a saved-state bundle
 * and written back to a player or bundle. Restoring seeks only within the media duration and
 * resumes playback only when the keyguard is not restricting input, then reports whether both
 * steps took effect.
 */
package jp.co.ixnerex.drm.android.video;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.MediaController;

public class MediaResumingPosition {

	private static final String EXTRA_IS_PLAYING = "jp.co.ixnerex.drm.android.video.MediaResumingPosition.is_playing";
	private static final String EXTRA_SEEK_POSITION = "jp.co.ixnerex.drm.android.video.MediaResumingPosition.seek_position";

	private static final long DEFAULT_REWIND_TIME = 0;

	private final int position;
	private final boolean playing;

	public MediaResumingPosition() {
		this(0, true);
	}

	public MediaResumingPosition(int position, boolean playing) {
		this.position = position;
		this.playing = playing;
	}

	public static MediaResumingPosition copy(MediaResumingPosition source, int seekPosition) {
		// A null source counts as playing, matching the default constructor.
		return new MediaResumingPosition(seekPosition, (source == null) || source.isPlaying());
	}

	public static MediaResumingPosition from(Bundle savedInstanceState) {
		// Missing keys give position 0 and playing true.
		return new MediaResumingPosition(savedInstanceState.getInt(EXTRA_SEEK_POSITION), savedInstanceState.getBoolean(EXTRA_IS_PLAYING, true));
	}

	public static MediaResumingPosition from(MediaController.MediaPlayerControl control) {
		return new MediaResumingPosition(control.getCurrentPosition(), control.isPlaying());
	}

	public int getPosition() {
		// While playing, positions at or below the rewind time become 0, e.g. -5 gives 0; a paused
		// position is returned unchanged.
		if (playing) {
			if (position > DEFAULT_REWIND_TIME) {
				return position;
			} else {
				return 0;
			}
		} else {
			return position;
		}
	}

	public boolean isPlaying() {
		return playing;
	}

	public boolean restoreTo(Context contextForKeyguardService, MediaController.MediaPlayerControl control) {
		//
		// restore seek position.
		//
		final int seekTime = getPosition();
		final boolean isSeekOk;
		// Seek only if the target lies before the end; with duration 60000 a target of 60000 fails
		// without seeking.
		if (control.getDuration() > seekTime) {
			if (control.getCurrentPosition() != seekTime) {
				control.seekTo(seekTime);
				isSeekOk = control.getCurrentPosition() == seekTime;
			} else {
				isSeekOk = true;
			}
		} else {
			isSeekOk = false;
		}

		//
		// restore play/pause state.
		//
		final boolean shouldBePlaying = isPlaying() && !((KeyguardManager)contextForKeyguardService.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
		// Playback should run only if it was saved as playing and the screen is not
		// keyguard-locked; otherwise the player is paused.
		boolean isPlayingOk = true;
		if (control.isPlaying() != shouldBePlaying) {
			if (shouldBePlaying) {
				control.start();
			} else {
				control.pause();
			}
			isPlayingOk = control.isPlaying() == shouldBePlaying;
		}

		return isSeekOk & isPlayingOk;
	}

	public boolean restoreTo(Context contextForKeyguardService, MediaController.MediaPlayerControl control, MediaController controller) {
		final boolean isRestored = restoreTo(contextForKeyguardService, control);

		// While playing the controller gets the default timeout, while paused it stays until
		// hidden; the result is the restore outcome alone.
		if (null != controller) {
			if (control.isPlaying()) {
				controller.show();
			} else {
				controller.show(0);
			}
		}

		return isRestored;
	}

	public void saveTo(Bundle outState) {
		// Saves the raw position, not getPosition().
		outState.putInt(EXTRA_SEEK_POSITION, position);
		outState.putBoolean(EXTRA_IS_PLAYING, playing);
	}
}
