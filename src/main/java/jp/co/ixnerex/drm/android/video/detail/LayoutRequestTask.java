/*
 * Runnable that ContentViewFitter posts with a delay; it requests a new layout of the fitter's
 * host view.
 */
package jp.co.ixnerex.drm.android.video.detail;

final class LayoutRequestTask implements Runnable
{
    final ContentViewFitter owner;
    
    LayoutRequestTask(ContentViewFitter owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void run()
    {
        owner.hostView.requestLayout();
    }
}
