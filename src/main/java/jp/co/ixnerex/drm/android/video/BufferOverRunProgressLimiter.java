/*
 * Progress limiter that, after the base buffer-overrun pause, also shows the owning video view's
 * media controller.
 */
package jp.co.ixnerex.drm.android.video;

import android.widget.MediaController;

import jp.co.ixnerex.drm.android.video.detail.ProgressLimiter;

final class BufferOverRunProgressLimiter
extends ProgressLimiter {

	final VideoView_withProgressLimiter owner;

	BufferOverRunProgressLimiter(VideoView_withProgressLimiter owner, MediaController.MediaPlayerControl center) {
		super(center);
		this.owner = owner;
	}

	@Override
	public final void pauseByBufferOverRun() {
		super.pauseByBufferOverRun();
		// Timeout 0 keeps the controller up until it is explicitly hidden.
		owner.showMediaController(0);
	}
}
