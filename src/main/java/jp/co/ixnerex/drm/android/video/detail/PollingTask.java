/*
 * Loop run on its own thread until the view is released. It posts a pending resume to the main
 * handler once that resume is due, and otherwise sleeps.
 */
package jp.co.ixnerex.drm.android.video.detail;

final class PollingTask implements Runnable
{
    final PlayerVideoView videoView;
    
    PollingTask(PlayerVideoView videoView)
    {
        this.videoView = videoView;
    }
    
	@Override
    public final void run()
    {
	    while(!videoView.released){
            long wait = videoView.minSeekIntervalMs;
            // A zero interval would make the sleep return at once, so 500 ms is used instead.
            if(wait == 0){
                wait = 500;
            }
            if(videoView.resumePending){
                long elapsed = videoView.timeSinceLastSeek();
                if(elapsed >= videoView.minSeekIntervalMs){
                    videoView.handler.post(videoView.resumeRunnable);
                } else {
                    // Sleeps only the remaining time, e.g. 180 ms when 320 of 500 have passed.
                    wait = videoView.minSeekIntervalMs - elapsed;
                }
            }
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {}
	    }
    }
}
