/*
 * Video view that pauses playback when seeks come closer together than minSeekIntervalMs and
 * resumes it later. seekTo sets resumePending; each constructor starts a thread running
 * PollingTask, which posts ResumePlaybackTask to the main handler once the interval has passed.
 * That task calls resumeIfPending. The view is also the player of its BufferOverRunLimiter, which
 * clears resumePending when it pauses for a cache overrun, and release sets released, which ends
 * the polling loop.
 */
package jp.co.ixnerex.drm.android.video.detail;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import jp.co.ixnerex.drm.android.video.VideoView_withProgressLimiter;

/**
 * 短い間隔で連続するシーク操作の間は再生を一時停止し、一定時間後に再生を再開する VideoView 実装クラスです。
 */
public class PlayerVideoView extends VideoView_withProgressLimiter
{
	private long lastSeekTime;
	/**
	 * Volatile because the polling thread reads these flags while the main thread writes them.
	 */
	volatile boolean released;
	final Handler handler = new Handler(Looper.getMainLooper());
	
	long minSeekIntervalMs = 500;
	volatile boolean resumePending = false;
	
	final Runnable resumeRunnable = new ResumePlaybackTask(this);
	private final Runnable pollingRunnable = new PollingTask(this);
	/**
	 * This view is passed both as the owner to notify and as the player to pause and seek.
	 */
	private final ProgressLimiter bufferOverRunLimiter =
	        new BufferOverRunLimiter(this, this, handler);
	
	private void startPolling()
	{
		Thread poller = new Thread(pollingRunnable);
		poller.start();
	}
	
    public PlayerVideoView(Context context)
    {
        super(context);
        startPolling();
    }
    
    public PlayerVideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        startPolling();
    }
    
    public PlayerVideoView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        startPolling();
    }
    
    @Override
    protected ProgressLimiter getProgressLimiter()
    {
        return bufferOverRunLimiter;
    }
    
    @Override
    public void release()
    {
        released = true;
        super.release();
    }
    
    final long timeSinceLastSeek()
    {
        return System.currentTimeMillis() - lastSeekTime;
    }
    
    /**
     * タイムアウトなしでメディア コントローラを表示します。
     */
    void showMediaControllerWithoutTimeout()
    {
        showMediaController(0);
    }
    
    /**
     * シークのために一時停止していた再生を再開します。
     */
    void resumeIfPending()
    {
        if(resumePending){
            resumePending = false;
            if(!isPlaying()){
                start();
                showMediaController();
                // If start did not take effect, the flag is set again so the next poll retries.
                if(!isPlaying()){
                    resumePending = true;
                }
            }
        }
    }
    
    private void resetSeekClock()
    {
        // Backdates the clock by one interval so the first seek on a new source is never treated
        // as rapid. With 500 ms, a seek right after loading sees 500 elapsed, which is not less
        // than 500.
        lastSeekTime = System.currentTimeMillis() - minSeekIntervalMs;
        resumePending = false;
    }
    
    @Override
    public void seekTo(int msec)
    {
        // With a 500 ms interval, seeks at 1000 and 1200 ms while playing are 200 ms apart, so
        // playback pauses. It resumes once a poll finds 500 ms since the last seek; a resume that
        // is already pending is left as is.
        if(!resumePending
        && isPlaying()
        && timeSinceLastSeek() < minSeekIntervalMs){
            pause();
            // Pending is set only if pausing actually stopped playback.
            if(!isPlaying()){
                resumePending = true;
            }
        }
        // Every seek restarts the interval, so a run of rapid seeks keeps postponing the resume.
        lastSeekTime = System.currentTimeMillis();
        super.seekTo(msec);
    }
    
    public void setMsecMinSeekInterval(long msec)
    {
        minSeekIntervalMs = msec;
    }
    
    @Override
    public void setVideoPath(String path)
    {
        super.setVideoPath(path);
        resetSeekClock();
    }
    
    @Override
    public void setVideoURI(Uri uri)
    {
        super.setVideoURI(uri);
        resetSeekClock();
    }
}
