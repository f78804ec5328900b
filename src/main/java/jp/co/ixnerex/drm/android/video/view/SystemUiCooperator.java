package jp.co.ixnerex.drm.android.video.view;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import jp.co.ixnerex.toolbox.view.View_OnSystemUiVisibilityChangeListener;
import jp.co.ixnerex.toolbox.view.View_setOnSystemUiVisibilityChangeListener;

/**
 * Define mix-in behavior with compatible system UI of player and surface.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public abstract class SystemUiCooperator implements SystemBarOperation, FullScreenModel {

  /** View being anchor to operate. */
  private View anchorView;

  /** System UI listener registrar. */
  private final View_setOnSystemUiVisibilityChangeListener listenerRegistrar;

  /** System bar operation instance. */
  private SystemBarOperation barOperation;

  /** System bar operation factory. */
  private SystemBarOperationFactory operationFactory;

  /** Full-screen mode flag. */
  private boolean fullScreenMode;

  /** System UI visiblity listener. */
  private final View_OnSystemUiVisibilityChangeListener visibilityListener;

  /** Window has been on screen visible. */
  protected abstract boolean isWindowShowing();

  /**
   * Constructor.
   */
  public SystemUiCooperator() {
    this(false);
  }

  /**
   * Constructor.
   *
   * @param fullscreen true to be used fullscreen mode.
   */
  public SystemUiCooperator(boolean fullscreen) {
    this.listenerRegistrar = new View_setOnSystemUiVisibilityChangeListener();
    // Starts as a stub so the clear() in the first attachAnchor call does nothing.
    this.barOperation = SystemBarStockOperation.createStub();
    this.operationFactory = SystemBarStockOperation.prime;
    this.visibilityListener = new UiVisibilityListener(this);
    this.fullScreenMode = fullscreen;
  }

  /**
   * Attach anchor view.
   *
   * @param anchor View to be show/hide system UI.
   * @param full true to be used fullscreen mode.
   */
  private void attachAnchor(View anchor, boolean full) {
    // Unregisters from the previous anchor before it is replaced, so only the current anchor
    // reports visibility changes.
    listenerRegistrar.setListener(anchorView, null);

    // Runs on the old operation, restoring the bars before that operation is swapped out.
    clear();

    anchorView = anchor;
    fullScreenMode = full;

    // Outside full-screen mode the factory gets null; the stock factory then returns a Stub,
    // making show and hide no-ops.
    barOperation = operationFactory.create(full ? anchor : null);

    if (full) {
      listenerRegistrar.setListener(anchor, visibilityListener);
    }

    // Applies the state matching the window at once instead of waiting for the next show or hide
    // call.
    if (isWindowShowing()) {
      show();
    } else {
      hide();
    }
  }

  @Override
  public void clear() {
    barOperation.clear();
  }

  /**
   * Returns view being toggle system UI.
   *
   * @return anchor view or null.
   */
  public View getAnchorViewOrNull() {
    return anchorView;
  }

  @Override
  public void hide() {
    barOperation.hide();
  }

  @Override
  public boolean isFullScreenMode() {
    return fullScreenMode;
  }

  /**
   * Called when system UI has been visible.
   */
  protected abstract void onSystemUiChangedToVisible();

  /**
   * Declare setter of anchor view.
   *
   * @param view anchor to change system UI.
   */
  public void setAnchorView(View view) {
    // Always re-runs the full attach, even when the view is unchanged.
    attachAnchor(view, fullScreenMode);
  }

  /**
   * Declare setter of full-screen mode.
   *
   * @param fullscreen true to be used full-screen mode.
   */
  @Override
  public void setFullScreenMode(boolean fullscreen) {
    // Keeps the current anchor, which may still be null, and rebuilds the operation for the new
    // mode.
    attachAnchor(anchorView, fullscreen);
  }

  /**
   * Specialize operation factory.
   *
   * @param factory to create instance.
   */
  public void setSystemBarOperationFactory(SystemBarOperationFactory factory) {
    // Null restores the stock factory. The new factory takes effect only on the next setAnchorView
    // or setFullScreenMode.
    this.operationFactory = (factory == null ? SystemBarStockOperation.prime : factory);
  }

  @Override
  public void show() {
    barOperation.show();
  }
}
