/*
 * Maps the active network to one of three status strings: none, Wi-Fi or mobile ("3G"). isOnline
 * and is3g compare against those strings.
 */
package com.galratix.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtil {
    // ネットワーク接続状態が取得できなかった場合
    private static final String NETWORK_REACHABLE_NON = "NetworkReachableNon";
    // ネットワーク接続状態がWiFiの場合
    private static final String NETWORK_REACHABLE_WIFI = "NetworkReachableWiFi";
    // ネットワーク接続状態が3Gの場合
    private static final String NETWORK_REACHABLE_3G = "NetworkReachable3G";

    private NetworkUtil() {
    }

    public static boolean isOnline(Context context) {
        // Both Wi-Fi and mobile count as online. Any connected network of another type maps to the
        // none status and so reports offline.
        return !NETWORK_REACHABLE_NON.equals(getNetworkStatus(context));
    }

    public static boolean is3g(Context context) {
        return NETWORK_REACHABLE_3G.equals(getNetworkStatus(context));
    }

    /**
     * ネットワーク接続状態文字列を取得
     *
     * @param context コンテキスト
     * @return ネットワーク接続状態文字列
     */
    public static String getNetworkStatus(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo == null) {
            return NETWORK_REACHABLE_NON;
        }

        if (networkInfo.isConnected()) {
            // WiMAX is grouped with mobile networks under the 3G status.
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE || networkInfo.getType() == ConnectivityManager.TYPE_WIMAX) {
                return NETWORK_REACHABLE_3G;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return NETWORK_REACHABLE_WIFI;
            }
        }
        // Reached when the active network is not connected, or when it is connected but is not
        // mobile, WiMAX or Wi-Fi.
        return NETWORK_REACHABLE_NON;
    }
}
