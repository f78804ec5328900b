package jp.co.ixnerex.toolbox.view;

import android.view.View;

/**
 * View のシステム UI 表示フラグの設定
 */
public class View_SystemUiVisibility {
	/** Marks flags that need API level 16. */
	public interface Lv16 {
	}

	private final View view;

	public View_SystemUiVisibility(View view) {
		this.view = view;
	}

	public void set(int flags) {
		view.setSystemUiVisibility(flags);
	}
}
