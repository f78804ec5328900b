package jp.co.ixnerex.drm.android.video.detail;

/**
 * Supplies the buffered percentage the controller shows.
 */
public interface BufferingPresenter {
	int getBufferPercentage();
}
