/*
 * Tracks whether the navigation bar is shown from system UI visibility changes and calls the
 * cooperator back only on a hidden-to-visible transition.
 */
package jp.co.ixnerex.drm.android.video.view;

import android.view.View;

import jp.co.ixnerex.toolbox.view.View_OnSystemUiVisibilityChangeListener;

/**
 * Visibility change listener class.
 */
final class UiVisibilityListener implements View_OnSystemUiVisibilityChangeListener {

  /** View level operation instance. */
  final SystemUiCooperator cooperator;

  /** Visibility state flag. */
  private boolean visible;

  UiVisibilityListener(SystemUiCooperator cooperator) {
    this.cooperator = cooperator;
    // Starting as visible means a first event that shows the bar does not trigger the callback.
    this.visible = true;
  }

  @Override
  public final void onSystemUiVisibilityChange(int visibility) {
    boolean previous = visible;
    visible =  (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;

    if (visible && !previous) {
      cooperator.onSystemUiChangedToVisible();
    }
  }
}
