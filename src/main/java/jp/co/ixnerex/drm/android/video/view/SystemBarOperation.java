package jp.co.ixnerex.drm.android.video.view;

/**
 * System bar operation: restore, hide, show.
 */
public interface SystemBarOperation {
  void clear();

  void hide();

  void show();
}
