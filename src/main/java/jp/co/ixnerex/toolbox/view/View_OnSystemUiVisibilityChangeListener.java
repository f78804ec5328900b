/*
 * Callback that receives the new system UI visibility flags as an int.
 */
package jp.co.ixnerex.toolbox.view;

/**
 * OnSystemUiVisibilityChangeListener の代わり (View_setOnSystemUiVisibilityChangeListener が仲介する)
 */
public interface View_OnSystemUiVisibilityChangeListener {
	void onSystemUiVisibilityChange(int visibility);
}
