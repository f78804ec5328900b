/*
 * Runnable that PollingTask posts to the main handler to resume playback paused by rapid seeking.
 */
package jp.co.ixnerex.drm.android.video.detail;

final class ResumePlaybackTask implements Runnable
{
    private final PlayerVideoView videoView;
    
    ResumePlaybackTask(PlayerVideoView videoView)
    {
        this.videoView = videoView;
    }
    
	@Override
    public final void run()
    {
        videoView.resumeIfPending();
    }
}
