/*
 * Timer task that runs on the Timer's own thread and asks the limiter to post a position check to
 * its handler.
 */
package jp.co.ixnerex.drm.android.video.detail;

import java.util.TimerTask;

final class InspectionTimerTask extends TimerTask
{
    final ProgressLimiter limiter;
    
    InspectionTimerTask(ProgressLimiter limiter)
    {
        this.limiter = limiter;
    }
    
    @Override
    public final void run()
    {
        limiter.schedulePositionCheck();
    }
}
