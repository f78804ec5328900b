package com.galratix.app.vrplayer.connection.params;

import android.content.Context;

import com.galratix.app.common.DmmCommonUtil;
import com.galratix.app.entity.UserInfo;
import com.galratix.app.vrplayer.entity.connection.GetListEntityContents;

import java.util.HashMap;
import java.util.Map;

/**
 * 動画再生URL取得APIにリクエスト投げるパラメータを生成するクラス.
 */
public final class GetUrlParams {

	/**
	 * Holds static builders only, so it is never instantiated.
	 */
	private GetUrlParams() {}

	public static final String LIVE_RANGE_KEY = "live_range";
	public static final String PRODUCT_KEY = "product_id";
	public static final String PART_KEY = "part";
	public static final String RATE_KEY = "rate";

	/**
	 * 動画プロキシAPI用リクエストのパラメータを生成します.
	 * @param context コンテキスト
	 * @param shopName 店舗名
	 * @param partTotal 分割数
	 * @param productInfo 商品情報
	 * @param isApplication アプリ版
	 * @param isBeingReceiveAnalytics アナリティクス連携するか
	 * @param deviceType デバイスタイプ情報
	 * @param isStream ストリームか否か
	 * @param userAgent ユーザーエージェント文字列
	 * @return リクエストのパラメータ
	 */
	public static Map<String, Object> getProxyParameter(Context context, String shopName, int partTotal, Map<String, String> productInfo, boolean isStream, boolean isApplication, String deviceType, boolean isBeingReceiveAnalytics, String userAgent) {
		Map<String, Object> params = new HashMap<>();

		UserInfo userInfo = new UserInfo(context);

		params.put("HTTP_USER_AGENT", DmmCommonUtil.getUserAgent(userAgent, context));
		params.put("HTTP_SMARTPHONE_APP", "DMM-APP");
		params.put("smartphone_access", "1");
		params.put("exploit_id", userInfo.getExploitID());
		params.put("licenseUID", userInfo.getUserId());
		params.put("service", "digital");

		// For the application build, "device" carries deviceType itself. Otherwise "device" is fixed to
		// "vr" and deviceType moves to vr_appli_type.
		if (isApplication) {
			params.put("device", deviceType);
		} else {
			params.put("device", API_VR_DEVICE_VALUE);
			params.put("vr_appli_type", deviceType);
		}

		params.put("product_id", productInfo.get(PRODUCT_KEY));
		params.put("shop", shopName);
		params.put("bitrate", productInfo.get(RATE_KEY));

		// productInfo must hold a numeric "part". A null or non-numeric value makes
		// Integer.valueOf throw NumberFormatException. "part" is sent only when the product has
		// more than one part, and its value is the partTotal argument, not productInfo's count.
		if (1 < Integer.valueOf(productInfo.get(PART_KEY))) {
			params.put("part", String.valueOf(partTotal));
		}

		// The download variant sends android_drm "0" and builds drm from true. The stream variant
		// builds both from false.
		params.put("transfer_type", "download");
		params.put("android_drm", "0");
		params.put("drm", String.valueOf(DmmCommonUtil.convertBoolToInt(true)));

		return params;
	}

	/**
	 * ライブストリーム動画再生URL取得用のパラメータを生成します.
	 * @param context コンテキスト
	 * @param contents コンテンツ情報
	 * @param partTotal 分割数
	 * @param productInfo 商品情報
	 * @param deviceType デバイスタイプ情報
	 * @param isApplication Application版か否か
	 * @param userAgent ユーザーエージェント
	 * @return リクエスト用パラメータ
	 */
	public static Map<String, Object> getStreamProxyParameter(Context context, GetListEntityContents contents, int partTotal, Map<String, String> productInfo, String deviceType, boolean isApplication, String userAgent) {
		Map<String, Object> params = new HashMap<>();

		UserInfo userInfo = new UserInfo(context);

		params.put("HTTP_USER_AGENT", DmmCommonUtil.getUserAgent(userAgent, context));
		params.put("HTTP_SMARTPHONE_APP", "DMM-APP");
		params.put("smartphone_access", "1");
		params.put("isTablet", String.valueOf(DmmCommonUtil.convertBoolToInt(false)));
		params.put("exploit_id", userInfo.getExploitID());
		params.put("licenseUID", userInfo.getUserId());
		params.put("service", "digital");

		// Like getProxyParameter, this branches on isApplication.
		if (isApplication) {
			params.put("device", deviceType);
		} else {
			params.put("device", API_VR_DEVICE_VALUE);
			params.put("vr_appli_type", deviceType);
		}

		// contents.contents must be non-null. Here the shop comes from the contents, not from an
		// argument.
		params.put("parent_product_id", contents.contents.parentProductId);
		params.put("product_id", productInfo.get(PRODUCT_KEY));
		params.put("shop", contents.contents.shopName);
		params.put("bitrate", productInfo.get(RATE_KEY));

		// Same rule as the download variant: "part" is sent only when productInfo's part exceeds
		// 1.
		if (1 < Integer.valueOf(productInfo.get(PART_KEY))) {
			params.put("part", String.valueOf(partTotal));
		}

		params.put("transfer_type", "stream");
		params.put("android_drm", String.valueOf(DmmCommonUtil.convertBoolToInt(false)));
		params.put("drm", String.valueOf(DmmCommonUtil.convertBoolToInt(false)));

		return params;
	}

	public static final String API_VR_DEVICE_VALUE = "vr";

}
