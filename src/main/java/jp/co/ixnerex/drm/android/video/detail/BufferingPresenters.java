/*
 * Holds two buffer-percentage sources: one derived from a progressive cache and one that always
 * reports zero; ProgressLimiter.decorate picks between them.
 */
package jp.co.ixnerex.drm.android.video.detail;

import jp.co.ixnerex.drm.android.MediaSourceInfo;

final class BufferingPresenters
{
    static final class CachedBufferingPresenter implements BufferingPresenter
    {
        final MediaSourceInfo.ProgressiveCache cache;
        
        CachedBufferingPresenter(MediaSourceInfo.ProgressiveCache cache)
        {
            this.cache = cache;
        }
        
        @Override
        public final int getBufferPercentage()
        {
            // A ratio of 1 or more reports 0; otherwise the biased ratio is scaled and truncated,
            // so 0.375 gives 37.
            if(1 <= cache.getRatio()) return 0;
            else return (int)(100 * cache.getBiassedRatio());
        }
    };
    
    
    static final class SilentBufferingPresenter implements BufferingPresenter
    {
        @Override
        public final int getBufferPercentage()
        {
            return 0;
        }
    }
}
