package jp.co.ixnerex.drm.android.video.view;

import android.view.View;

/**
 * Creates the system bar operation for an anchor view (null for none).
 */
public interface SystemBarOperationFactory {
  SystemBarOperation create(View anchor);
}
