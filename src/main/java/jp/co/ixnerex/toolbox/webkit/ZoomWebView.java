package jp.co.ixnerex.toolbox.webkit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * <code>ZoomWebView</code> is a view that displays web pages.
 */
public class ZoomWebView extends WebView {

	/**
	 * Only two combinations change touch handling. Zoom on with no consuming toggles zoom per
	 * event. Zoom off with consuming swallows multi-touch. Any other combination passes events
	 * through untouched.
	 */
	boolean zoomEnabled = true;
	boolean consumeMultiTouch = false;

	/**
	 * コンストラクタ
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public ZoomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * コンストラクタ
	 * @param context
	 * @param attrs
	 */
	public ZoomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * コンストラクタ
	 * @param context
	 */
	public ZoomWebView(Context context) {
		super(context);
	}

	/**
	 * 画面等の破棄時の呼び出し処理となります。
	 * 【使用上の注意】
	 *   onDestroy()で呼び出してください。
	 * @param webView
	 */
	public static void onDestroyActivity(WebView webView) {
		// webView must not be null.
		webView.destroy();
	}

	/**
	 * 破棄済みかどうか
	 */
	private boolean destroyed = false;

	@Override
	public void destroy() {

		// The settings are changed only on the first call, so later calls leave them untouched.
		if( !destroyed ) {
			this.getSettings().setBuiltInZoomControls(true);
		}

		destroyed = true;
		super.destroy();
	}

	/**
	 * 画面等の破棄時の呼び出し処理となります。
	 * 【使用上の注意】
	 *   onDestroy()で呼び出してください。
	 */
	public void onDestroyActivity() {
		this.destroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int points = event.getPointerCount();

		// The zoom settings are rewritten on every touch event, based on the pointer count at that
		// moment.
		if( zoomEnabled && !consumeMultiTouch) {
			if( points > 1 ) {
				// マルチタッチなときのみズームコントロールが働くように設定
				getSettings().setBuiltInZoomControls(true);
				getSettings().setSupportZoom(true);
			}
			else {
				// シングルタッチではズームコントロールは働かないように設定
				getSettings().setBuiltInZoomControls(false);
				getSettings().setSupportZoom(false);
			}
		}

		if( !zoomEnabled && consumeMultiTouch ) {

			// Returning true consumes the event, so the WebView never sees multi-finger gestures.
			if( points > 1 ) {
				// マルチタッチを消す
				return true;
			}
		}
	
		return super.onTouchEvent(event);
	}
}
