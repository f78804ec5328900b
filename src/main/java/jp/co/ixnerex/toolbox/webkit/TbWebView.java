/*
 * Keeps each WebView's state in its own nested Bundle under a caller-chosen key, so several views
 * can share one saved state.
 */
package jp.co.ixnerex.toolbox.webkit;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * WebView の状態を Bundle の中の名前付き Bundle に保存/復元する
 */
public final class TbWebView {
	private TbWebView() {}

	public static void saveInstanceState(WebView view, Bundle outState, String key) {
		Bundle state = new Bundle();
		view.saveState(state);
		outState.putBundle(key, state);
	}

	public static void restoreInstanceState(WebView view, Bundle savedInstanceState, String key) {
		// On first start savedInstanceState is null, and a key never saved gives null; in both
		// cases the view is left unchanged.
		Bundle state = savedInstanceState != null ? savedInstanceState.getBundle(key) : null;
		if (state != null) {
			view.restoreState(state);
		}
	}
}
