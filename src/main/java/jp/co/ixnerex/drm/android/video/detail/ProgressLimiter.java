/*
 * Holds the progressive cache of the current source, set by reset, and clamps the playback
 * position to the cached share of the duration. installInspectionTimer starts a Timer that every
 * 500 ms has schedulePositionCheck post a CorrectPositionTask to the handler. That task seeks back
 * and calls pauseByBufferOverRun on overrun. A null cache, or one whose file is full, turns
 * limiting off, and decorate then passes the given buffering presenter through.
 */
package jp.co.ixnerex.drm.android.video.detail;

import android.os.Handler;
import android.os.Looper;
import android.widget.MediaController;

import java.util.Timer;

import jp.co.ixnerex.drm.android.MediaSourceInfo;

/**
 * 再生位置がプログレッシブ キャッシュの範囲を超えたときに、再生位置をキャッシュ範囲内に補正します。
 * 
 * @see PlayerVideoView
 */
public class ProgressLimiter
{
    private MediaSourceInfo.ProgressiveCache cache;
    private Timer inspectionTimer;
    private final Handler handler;
    final MediaController.MediaPlayerControl player;
    
    private final Runnable correctionTask = new CorrectPositionTask(this);
    
	public ProgressLimiter(MediaController.MediaPlayerControl player)
    {
	    this(player, null);
    }
	
	ProgressLimiter(MediaController.MediaPlayerControl player, Handler handler)
    {
        this.player = player;
        // Defaults to the main looper when no handler is given, so corrections run on the main
        // thread.
        this.handler = handler != null
                ? handler : new Handler(Looper.getMainLooper());
    }
	
	final void schedulePositionCheck()
	{
	    // The field is read once, so the checks and the later use see the same cache.
	    MediaSourceInfo.ProgressiveCache cache = this.cache;
	    if(cache == null || cache.isFileFull()) return;
	    handler.post(correctionTask);
	}
	
	public BufferingPresenter decorate(BufferingPresenter delegation)
	{
	    MediaSourceInfo.ProgressiveCache cache = this.cache;
	    if(cache == null || cache.isFileFull()){
	        // Without a partial cache, the given presenter is kept; if none is given, a silent one
	        // reporting 0 is used.
	        if(delegation != null) return delegation;
	        else return new BufferingPresenters.SilentBufferingPresenter();
	    } else {
	        return new BufferingPresenters.CachedBufferingPresenter(cache);
	    }
	}
	
	public int getCorrectPosition(int msec)
	{
	    MediaSourceInfo.ProgressiveCache cache = this.cache;
	    if(cache != null && !cache.isFileFull()){
	        int duration = player.getDuration();
	        // A non-positive duration leaves the position unchanged. Otherwise, 120000 ms at a
	        // biased ratio of 0.5 caps 70000 to 60000.
	        if(0 < duration){
	            msec = Math.min(msec, (int)(duration * cache.getBiassedRatio()));
	        }
	    }
	    return msec;
	}
	
	public void installInspectionTimer()
	{
	    // Only one timer is created; repeated calls do nothing until uninstall.
	    if(inspectionTimer == null){
	        Timer timer = new Timer();
	        timer.schedule(new InspectionTimerTask(this), 500, 500);
	        inspectionTimer = timer;
	    }
	}
	
	/**
	 * バッファ オーバーランを検出したときに再生を一時停止します。
	 */
	public void pauseByBufferOverRun()
	{
	    player.pause();
	}
	
	public void reset(MediaSourceInfo source)
	{
	    // A null source clears the cache and with it all limiting.
	    cache = source == null ? null : new MediaSourceInfo.ProgressiveCache(source);
	    if(cache != null){
            String position = "contentPosition=" + cache.source.contentPosition;
	        String length = "contentLength=" + cache.source.contentLength;
	        String fileFull = "ProgressiveCache.isFileFull(): " + cache.isFileFull();
            String ratio = "ProgressiveCache.getRatio(): " + cache.getRatio();
	    }
	}
	
	public void uninstallInspectionTimer()
	{
	    if(inspectionTimer != null){
	        inspectionTimer.cancel();
	    }
	    // Clearing the field lets a later install create a new Timer, since a cancelled Timer
	    // takes no new tasks.
	    inspectionTimer = null;
	}
}
