/*
 * Media controller that adds a full-screen mode by handing the full-screen flag, anchor and hiding
 * to a lazily created system-UI cooperator, and by fitting the content view when it is attached to
 * a window. An inner subclass lets the cooperator ask whether this controller is showing and show
 * it again when the system UI returns.
 */
package jp.co.ixnerex.drm.android.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.MediaController;

import jp.co.ixnerex.drm.android.video.detail.ContentViewFitter;
import jp.co.ixnerex.drm.android.video.view.FullScreenModel;
import jp.co.ixnerex.drm.android.video.view.SystemUiCooperator;

public class MediaController_withFullScreenModel
extends MediaController
implements FullScreenModel {

	private ContentViewFitter contentViewFitter;
	private SystemUiCooperator systemUiCooperator;

	public MediaController_withFullScreenModel(Context context) {
		super(context);
	}

	public MediaController_withFullScreenModel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MediaController_withFullScreenModel(Context context, boolean useFastForward) {
		super(context, useFastForward);
	}

	/**
	 * Lazy; every call returns the same fitter bound to this controller.
	 */
	protected ContentViewFitter getContentViewFitter() {
		if (contentViewFitter == null) {
			contentViewFitter = new ContentViewFitter(this);
		}
		return contentViewFitter;
	}

	protected SystemUiCooperator getSystemUiCooperator() {
		if (systemUiCooperator == null) {
			systemUiCooperator = new SystemUiCooperatorImpl();
		}
		return systemUiCooperator;
	}

	@Override
	public void hide() {
		super.hide();
		getSystemUiCooperator().hide();
	}

	@Override
	public boolean isFullScreenMode() {
		return getSystemUiCooperator().isFullScreenMode();
	}

	@Override
	protected void onAttachedToWindow() {
		// The fitter runs before the superclass attach handling, using the anchor recorded by the
		// cooperator (possibly null) and the current full-screen flag.
		getContentViewFitter().fitToDisplayArea(getSystemUiCooperator().getAnchorViewOrNull(), isFullScreenMode());
		super.onAttachedToWindow();
	}

	@Override
	public void setAnchorView(View view) {
		// The cooperator records the anchor before MediaController attaches itself to it, so
		// onAttachedToWindow can read it back.
		getSystemUiCooperator().setAnchorView(view);
		super.setAnchorView(view);
	}

	@Override
	public void setFullScreenMode(boolean enable) {
		getSystemUiCooperator().setFullScreenMode(enable);
	}

	private final class SystemUiCooperatorImpl
	extends SystemUiCooperator {

		final MediaController controller = MediaController_withFullScreenModel.this;

		SystemUiCooperatorImpl() {
			super(true);
		}

		@Override
		protected final boolean isWindowShowing() {
			return controller.isShowing();
		}

		@Override
		protected final void onSystemUiChangedToVisible() {
			// When the system UI becomes visible again, the controller is shown with
			// MediaController's default timeout.
			controller.show();
		}
	}
}
