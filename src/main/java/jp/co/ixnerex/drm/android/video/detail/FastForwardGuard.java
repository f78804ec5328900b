/*
 * Wraps the stock fast-forward listener of a PlayerMediaController. It forwards a click only when
 * at least clickIntervalMs has passed since the last forwarded click.
 */
package jp.co.ixnerex.drm.android.video.detail;

import android.view.View;

final class FastForwardGuard implements View.OnClickListener
{
    final PlayerMediaController controller;
    
    FastForwardGuard(PlayerMediaController controller)
    {
        this.controller = controller;
    }
    
    @Override
    public final void onClick(View v)
    {
        if(controller.userFfwdListener != null){
            long thisClickTime = System.currentTimeMillis(); 
            // lastClickTime is shared with RewindGuard and starts at controller construction, so a
            // fast-forward 300 ms after a rewind, or after creation, is dropped.
            long elapsed = thisClickTime - controller.lastClickTime;
            // 400ms 未満の連打は無視する
            if(elapsed >= controller.clickIntervalMs){
                controller.lastClickTime = thisClickTime;
                controller.userFfwdListener
                .onClick(v);
            }
        }
    }
}
