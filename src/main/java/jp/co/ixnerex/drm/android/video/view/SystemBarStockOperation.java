package jp.co.ixnerex.drm.android.video.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import jp.co.ixnerex.toolbox.view.View_SystemUiVisibility;

/**
 * Implements accessor class of system bar operation.
 */
public class SystemBarStockOperation implements SystemBarOperationFactory {

  /**
   * Constructor.
   */
  protected SystemBarStockOperation() {}

  /**
   * Stub implementation of system bar operations.
   */
  protected static class Stub implements SystemBarOperation {
    @Override
    public void clear() {}

    @Override
    public void hide() {}

    @Override
    public void show() {}
  }

  /**
   * Fallback implementation of system UI operation.
   */
  protected static class Tradition implements SystemBarOperation {

    /** target view. */
    public final View view;

    /** hide flag bits. */
    protected final int hideBits;

    /** show flag bits. */
    protected final int showBits;

    /**
     * Constructor.
     *
     * @param anchor target view.
     */
    public Tradition(View anchor) {
      // No show bits: hide() sets FLAG_FULLSCREEN, and show() and clear() both remove it.
      this(anchor, 0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Constructor.
     *
     * @param anchor target view.
     * @param show show flag bits.
     * @param hide hide flag bits.
     */
    public Tradition(View anchor, int show, int hide) {
      super();
      this.view = anchor;
      this.showBits = show;
      this.hideBits = hide;
    }

    @Override
    public void clear() {
      // Clears every bit either mode uses and leaves all other window flags as they are.
      setWindowFlags(0, showBits | hideBits);
    }

    @Override
    public void hide() {
      setWindowFlags(hideBits, showBits | hideBits);
    }

    /**
     * set window flags compatible with older API.
     *
     * @param values new flag bits.
     * @param mask flag bits mask.
     */
    protected void setWindowFlags(int values, int mask) {
      Context context = view.getContext();
      // Only an Activity gives a window here; any other context makes every call a no-op.
      if (!(context instanceof Activity)) {
        return;
      }

      Window window = ((Activity)context).getWindow();
      WindowManager.LayoutParams params = window.getAttributes();
      int field = params.flags;
      // Skips setFlags when the masked bits already hold the wanted values. For example, flags
      // that already contain FLAG_FULLSCREEN, with values and mask both FLAG_FULLSCREEN, compute
      // to the same field, so no call is made.
      if (field == ((field & ~mask) | (values & mask))) {
        return;
      }

      window.setFlags(values, mask);
    }

    @Override
    public void show() {
      setWindowFlags(showBits, showBits | hideBits);
    }
  }

  /**
   * Implementation of system UI operation for API level 14 and 15.
   */
  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  protected static class OperationLv14 implements SystemBarOperation {

    /** system UI visibility accessor. */
    private final View_SystemUiVisibility uiVisibility;

    /** window level operation instance. */
    private final Tradition fallback;

    /**
     * Constructor.
     *
     * @param view target view.
     */
    public OperationLv14(View view) {
      fallback = new Tradition(view);
      uiVisibility = new View_SystemUiVisibility(view);
    }

    @Override
    public void clear() {
      fallback.clear();
      // Both visible and cleared states drop LOW_PROFILE and the window flag, so clear() and show()
      // do the same here.
      uiVisibility.set(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    @Override
    public void hide() {
      fallback.hide();
      // LOW_PROFILE dims the bars rather than removing them; the window flag hides the status bar.
      uiVisibility.set(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    @Override
    public void show() {
      fallback.show();
      uiVisibility.set(View.SYSTEM_UI_FLAG_VISIBLE);
    }
  }

  /**
   * Implementation of system UI operation for 4.1 and later.
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  protected static class OperationLv16 implements SystemBarOperation {

    /** system UI visiblity accessor. */
    private final View_SystemUiVisibility uiVisibility;

    public OperationLv16(View view) {
      this.uiVisibility = new View_SystemUiVisibility(view);
    }

    /** Composition of system UI layout fixed flags. */
    private static int layoutFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void clear() {
      uiVisibility.set(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    @Override
    public void hide() {
      // Layout flags stay set while hiding, so content keeps its size when the bars disappear.
      // With HIDE_NAVIGATION on these levels, any touch brings the bars back, which the visibility
      // listener reports.
      uiVisibility.set(layoutFlags | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public void show() {
      // Keeping the layout flags on show keeps content laid out under the bars, so it does not
      // jump when they return; only clear() drops them.
      uiVisibility.set(layoutFlags);
    }
  }

  /** Prime operation instance. */
  public static final SystemBarOperationFactory prime = new SystemBarStockOperation();

  /**
   * Creates stub instance, so that no operation.
   *
   * @return stub instance.
   */
  public static SystemBarOperation createStub() {
    // A null anchor makes create() return a Stub on every API level.
    return prime.create(null);
  }

  @Override
  public SystemBarOperation create(View anchor) {
    if (anchor == null) { return new Stub(); }
    // Newest level is checked first, so each device gets the richest implementation it supports.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      return new OperationLv16(anchor);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      return new OperationLv14(anchor);
    }
    return new Tradition(anchor);
  }
}
