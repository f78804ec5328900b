/*
 * Media controller that replaces the stock seek-bar, fast-forward and rewind listeners with
 * wrappers that keep the originals and delegate to them. It reads the originals by reflection from
 * MediaController's private fields. SeekPauseListener pauses the player during a drag, while
 * FastForwardGuard and RewindGuard share lastClickTime and drop button clicks closer together than
 * clickIntervalMs. The wrappers act on the player passed to setMediaPlayer.
 */
package jp.co.ixnerex.drm.android.video.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.MediaController;
import android.widget.SeekBar;

import java.lang.reflect.Field;

import jp.co.ixnerex.drm.android.video.MediaController_withFullScreenModel;

public class PlayerMediaController
        extends MediaController_withFullScreenModel
{
    /*
     * Media player
     */
    
    MediaPlayerControl player;
    
    /*
     * Original MediaController listeners
     */
    
    View.OnClickListener userFfwdListener;
    View.OnClickListener userRewListener;
    SeekBar.OnSeekBarChangeListener userSeekListener;
    /**
     * Starts at construction time, so any button click within the first 400 ms is ignored.
     */
    long lastClickTime = System.currentTimeMillis();
    final long clickIntervalMs = 400;
    
    /*
     * Constructor
     */
    
    public PlayerMediaController(Context context)
    {
        super(context);
        // Each constructor hooks only after super returns, so the superclass is fully built before
        // its fields are read.
        hookListeners();
    }

    public PlayerMediaController(Context context, boolean useFastForward)
    {
        super(context, useFastForward);
        hookListeners();
    }

    public PlayerMediaController(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        hookListeners();
    }
    
    /**
     * MediaController の内部リスナーをリフレクションで差し替え、元のリスナーへ処理を委譲する
     */
    private void hookListeners()
    {
        SeekPauseListener seekListener = new SeekPauseListener(this);
        FastForwardGuard ffwdListener = new FastForwardGuard(this);
        RewindGuard rewListener = new RewindGuard(this);
        
        // The swaps run in the order seek, fast-forward, rewind. An exception at any step stops
        // the rest, leaving earlier swaps in place and later stock listeners unwrapped.
        try {
            Field field = MediaController.class.getDeclaredField(
                    "mSeekListener");
            field.setAccessible(true);
            // The stock listener is read before it is replaced, because the wrapper delegates to
            // it.
            userSeekListener =
                    (SeekBar.OnSeekBarChangeListener) field.get(this);
            field.set(this, seekListener);
        
            field = MediaController.class.getDeclaredField("mFfwdListener");
            field.setAccessible(true);
            userFfwdListener = (View.OnClickListener) field.get(this);
            field.set(this, ffwdListener);
        
            field = MediaController.class.getDeclaredField("mRewListener");
            field.setAccessible(true);
            userRewListener = (View.OnClickListener) field.get(this);
            field.set(this, rewListener);
        } catch (NoSuchFieldException e) {
            // ignore
        } catch (SecurityException e) {
            // ignore
        } catch (IllegalAccessException e) {
            // ignore
        } catch (IllegalArgumentException e) {
            // ignore
        } catch (NullPointerException e) {
            // ignore
        }
    }
    
    @Override
    public void setMediaPlayer(MediaPlayerControl player)
    {
        super.setMediaPlayer(player);
        // Stored so SeekPauseListener can pause and restart the same player the superclass
        // controls.
        this.player = player;
    }
}
