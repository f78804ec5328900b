/*
 * Wraps the stock rewind listener of a PlayerMediaController. It forwards a click only when at
 * least clickIntervalMs has passed since the last forwarded fast-forward or rewind click.
 */
package jp.co.ixnerex.drm.android.video.detail;

import android.view.View;

final class RewindGuard implements View.OnClickListener
{
    final PlayerMediaController controller;
    
    RewindGuard(PlayerMediaController controller)
    {
        this.controller = controller;
    }
    
    @Override
    public final void onClick(View v)
    {
        if(controller.userRewListener != null){
            long thisClickTime = System.currentTimeMillis(); 
            // Clicks at 0, 250 and 450 ms forward the first and third only. The dropped click does
            // not move the shared clock.
            long elapsed = thisClickTime - controller.lastClickTime;
            // 400ms 未満の連打は無視する
            if(elapsed >= controller.clickIntervalMs){
                controller.lastClickTime = thisClickTime;
                controller.userRewListener
                .onClick(v);
            }
        }
    }
}
