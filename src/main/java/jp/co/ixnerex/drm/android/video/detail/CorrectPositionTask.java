/*
 * Runs on the limiter's handler and clamps the player's current position to the cached range. On
 * overrun it pauses through pauseByBufferOverRun and then seeks back to the limit.
 */
package jp.co.ixnerex.drm.android.video.detail;

final class CorrectPositionTask implements Runnable
{
    final ProgressLimiter limiter;
    
    CorrectPositionTask(ProgressLimiter limiter)
    {
        this.limiter = limiter;
    }
    
    @Override
    public final void run()
    {
        try {
            int current = limiter.player.getCurrentPosition();
            int limit = limiter.getCorrectPosition(current);
            // When the player is a PlayerVideoView, pausing first means its seekTo sees playback
            // stopped and does not mark a resume.
            if(current != limit){
                limiter.pauseByBufferOverRun();
                limiter.player.seekTo(limit);
            }
        } catch(IllegalStateException e){
            // プレーヤーが再生位置を扱えない状態のときは何もしない
        }
    }
}
