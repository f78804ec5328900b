/*
 * Finds the direct child of the android.R.id.content view above a host view and lays it out
 * against the system UI. On Jelly Bean and later this uses fits-system-windows and system UI
 * visibility flags; earlier versions set its top padding from the visible display frame. Either
 * path then posts a LayoutRequestTask to the main looper 250 ms later, which calls requestLayout
 * on the host view.
 */
package jp.co.ixnerex.drm.android.video.detail;

import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewParent;

import jp.co.ixnerex.toolbox.lang.reflect.TbRuntimeMethod;
import jp.co.ixnerex.toolbox.view.View_SystemUiVisibility;

/**
 * アプリケーション コンテンツ ビューの表示領域を、ステータスバーなどのシステム UI に合わせて調整します。
 */
public class ContentViewFitter
{
    /**
     * Holds flags for a stable layout that extends behind the status and navigation bars; they are
     * used only on API 16 and later.
     */
    private static final class FullScreenFlags implements
    	View_SystemUiVisibility.Lv16
    {
        // LAYOUT_STABLE | LAYOUT_HIDE_NAVIGATION | LAYOUT_FULLSCREEN
        static int fullScreenFlags =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    }
    
    /**
     * One runnable is reused, so every fitToDisplayArea call posts this same task.
     */
    private final Runnable layoutTask = new LayoutRequestTask(this);
    private final Handler handler = new Handler(Looper.getMainLooper());
    
    final View hostView;
    
    public ContentViewFitter(View hostView)
    {
        this.hostView = hostView;
    }
    
    /**
     * @param dependencyView ステータスバーが表示されているときの上端位置取得に使用するビュー。fullScreen が true のときは無視されます。
     * @param fullScreen フル スクリーン モードへの移行を行う場合は true
     */
    public void fitToDisplayArea(
            View dependencyView,
            boolean fullScreen)
    {
        // android.R.id.content 直下のビューを取得
        View contentViewParent = hostView;
        View contentView = hostView;
        // Climbs parents until the current view has the content id, with contentView one step
        // behind. It ends as the child right under the content view, or as the host itself if the
        // host already carries that id.
        while(android.R.id.content != contentViewParent.getId()){
            ViewParent parent = contentViewParent.getParent();
            if(parent instanceof View){
                contentView = contentViewParent;
                contentViewParent = (View) parent;
            } else {
                // A parent that is not a View, including no parent, means the content view was
                // never reached, so nothing is adjusted.
                contentView = null;
                break;
            }
        }
        
        if(contentView == null) return;
        
        // システム UI フラグを設定
        if(Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT){
            // Passes the view, the method name setFitsSystemWindows and its boolean parameter type
            // to TbRuntimeMethod, then applies true.
            new TbRuntimeMethod<View, Void>(
                    contentView, "setFitsSystemWindows", boolean.class)
                    .apply(true);
            new View_SystemUiVisibility(contentView).set(
                    FullScreenFlags.fullScreenFlags);
        } else {
            // ビューの上端位置調整
            int top = 0;
            // Full screen, or no view to measure, leaves the top padding at 0. Otherwise the
            // visible frame's top becomes the padding, e.g. 25 under a 25-pixel status bar.
            if(!fullScreen && dependencyView != null){
                Rect r = new Rect();
                dependencyView.getWindowVisibleDisplayFrame(r);
                top = r.top;
            }
            // Left, right and bottom padding are kept; only the top is replaced.
            contentView.setPadding(
                    contentView.getPaddingLeft(),
                    top,
                    contentView.getPaddingRight(),
                    contentView.getPaddingBottom());
        }
        
        // ウエイト後に再レイアウトを要求
        handler.postDelayed(layoutTask, 250);
    }
}
