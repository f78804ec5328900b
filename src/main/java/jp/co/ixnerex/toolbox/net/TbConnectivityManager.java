/*
 * Answers whether the device is online by handing the context to NetworkUtil.isOnline.
 */
package jp.co.ixnerex.toolbox.net;

import android.content.Context;

import com.galratix.app.util.NetworkUtil;

/**
 * ネットワークにつながっているか
 */
public final class TbConnectivityManager {
	private TbConnectivityManager() {}

	public static boolean isConnected(Context context) {
		return NetworkUtil.isOnline(context);
	}
}
