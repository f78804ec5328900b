/*
 * Lets a caller read and switch full-screen mode on or off.
 */
package jp.co.ixnerex.drm.android.video.view;

/**
 * Full-screen mode flag.
 */
public interface FullScreenModel {
  boolean isFullScreenMode();

  void setFullScreenMode(boolean enable);
}
