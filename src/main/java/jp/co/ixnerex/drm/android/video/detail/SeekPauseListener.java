/*
 * Wraps the stock seek-bar listener of a PlayerMediaController and forwards each callback to it.
 * If the player was playing, it pauses playback for the length of a drag and restarts it when the
 * drag ends.
 */
package jp.co.ixnerex.drm.android.video.detail;

import android.widget.SeekBar;

final class SeekPauseListener implements SeekBar.OnSeekBarChangeListener
{
    /**
     * True only between a drag start that paused the player and the matching drag end.
     */
    boolean seeking;
    final PlayerMediaController controller;
    
    SeekPauseListener(PlayerMediaController controller)
    {
        this.controller = controller;
    }
    
    @Override
    public final void onProgressChanged(
            SeekBar seekBar, int progress, boolean fromUser){
        if(controller.userSeekListener != null){
            controller.userSeekListener
            .onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
        if(controller.userSeekListener != null){
            controller.userSeekListener
            .onStartTrackingTouch(seekBar);
        }
        // The assignment records whether the player was playing, so a drag on a paused video does
        // not start it at the end.
        if(seeking = controller.player.isPlaying()){
            controller.player.pause();
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
        if(seeking){
            seeking = false;
            // Playback restarts before the stock listener's stop handler runs.
            controller.player.start();
        }
        if(controller.userSeekListener != null){
            controller.userSeekListener
            .onStopTrackingTouch(seekBar);
        }
    }
}
