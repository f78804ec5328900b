/*
 * Pauses playback when the position overruns the progressive cache. It then keeps the media
 * controller on screen with no timeout and clears the pending-resume flag of the owning
 * PlayerVideoView.
 */
package jp.co.ixnerex.drm.android.video.detail;

import android.os.Handler;
import android.widget.MediaController;

final class BufferOverRunLimiter extends ProgressLimiter
{
    final PlayerVideoView videoView;
    
    BufferOverRunLimiter(
            PlayerVideoView videoView,
            MediaController.MediaPlayerControl player,
            Handler handler)
    {
        super(player, handler);
        this.videoView = videoView;
    }
    
    @Override
    public final void pauseByBufferOverRun()
    {
        super.pauseByBufferOverRun();
        videoView.showMediaControllerWithoutTimeout();
        // Clearing the flag stops PollingTask from restarting playback that rapid seeking had
        // paused, which would run past the cached range again.
        videoView.resumePending = false;
    }
}
