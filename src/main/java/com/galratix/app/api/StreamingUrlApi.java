/*
 * Asks a proxy API for the streaming URL of a content part and reports the outcome to a Unity game
 * object through UnitySendMessage. connectGetData first picks a bitrate table with
 * getStreamingBitrates and stops with an error message if there is none. It then builds the
 * request parameters and chooses the API method from the past-streaming flag. Success goes to
 * OnStreamingList as JSON; a missing table, an error response, a transport failure or error code
 * 104 goes to OnStreamingListError as a plain message.
 */
package com.galratix.app.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galratix.app.NativeApplication;
import com.galratix.app.connection.DmmApiError;
import com.galratix.app.connection.DmmListener;
import com.galratix.app.contents.connection.GetUrlConnection;
import com.galratix.app.contents.connection.entity.GetUrlEntity;
import com.galratix.app.vrplayer.connection.params.GetUrlParams;
import com.galratix.app.vrplayer.entity.connection.GetListEntityContents;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class StreamingUrlApi {

	private static final String UNITY_PURCHASED_VIEW_STREAMING_LIST = "OnStreamingList";
	private static final String UNITY_PURCHASED_VIEW_STREAMING_LIST_ERROR = "OnStreamingListError";

	/**
	 * With DRM the DRM pattern is used, falling back to the plain Android pattern; without DRM
	 * only the VR pattern is tried. The dl7 tier is chosen only when the product ID ends in "dl7";
	 * otherwise the first non-null tier among dl6, dl and st is taken. A chosen tier whose st is
	 * null returns null instead of trying the next tier: for product "x_dl7" with dl7 present but
	 * dl7.st null, the result is null even if dl6 is filled.
	 */
	private Map<String, Map<String, String>> getStreamingBitrates(boolean useDrm, GetListEntityContents getListEntity) {
		GetListEntityContents.Contents.RatePattern ratePattern = getListEntity.contents.ratePattern;
		if (ratePattern == null){
			return null;
		}

		GetListEntityContents.Contents.RatePattern.Pattern pattern;
		if (useDrm){
			pattern = ratePattern.androidDrmPattern;
			if (pattern == null){
				pattern = ratePattern.androidPattern;
			}
		} else {
			pattern = ratePattern.androidVrPattern;
		}
		if (pattern == null){
			return null;
		}
		if (pattern.dl7 != null && getListEntity.contents.productId.endsWith("dl7")){
			if (pattern.dl7.st != null) {
				return pattern.dl7.st.bitrate;
			}
		} else {
			if (pattern.dl6 != null){
				if (pattern.dl6.st != null) {
					return pattern.dl6.st.bitrate;
				}
			} else if (pattern.dl != null){
				if (pattern.dl.st != null) {
					return pattern.dl.st.bitrate;
				}
			} else if (pattern.st != null){
				if (pattern.st.st != null) {
					return pattern.st.st.bitrate;
				}
			}
		}
		return null;
	}

	public void connectGetData(
			final String gameObjectName,
			final GetListEntityContents getListEntity,
			final int partNo,
			final String sampleId,
			final String displaySize,
			final boolean useDrm
	) {
		final NativeApplication context = NativeApplication.getInstance();
		Map<String, Map<String, String>> bitrates = getStreamingBitrates(useDrm, getListEntity);
		// Without a rate pattern for this mode there is no stream to ask for.
		if (bitrates == null) {
			UnityPlayer.UnitySendMessage(gameObjectName, UNITY_PURCHASED_VIEW_STREAMING_LIST_ERROR, "No streaming rate pattern.");
			return;
		}
		// The inner map is looked up by displaySize, so a size that is not a key of the table
		// passes null here.
		Map<String, Object> requestData = GetUrlParams.getStreamProxyParameter(
				context,
				getListEntity,
				partNo,
				bitrates.get(displaySize),
				sampleId,
				useDrm,
				NativeApplication.getInstance().getUserAgent()
		);

		final String apiName;
		// The past-streaming flag switches the request to the getURLPast proxy method.
		if (getListEntity.contents.pastStFlag) {
			apiName = "Digital_Api_Proxy.getURLPast";
		} else {
			apiName = "Digital_Api_Proxy.getURL";
		}

		DmmListener<GetUrlEntity> listener = new DmmListener<GetUrlEntity>() {
			@Override
			public void onErrorResponse(DmmApiError error) {
				UnityPlayer.UnitySendMessage(gameObjectName, UNITY_PURCHASED_VIEW_STREAMING_LIST_ERROR, error.getErrorMessage());
			}

			@Override
			public void onResponse(GetUrlEntity response) {
				// Code 104 arrives as a normal response but is sent to Unity as an error about
				// delayed contents.
				if (response.getError() == 104){
					UnityPlayer.UnitySendMessage(gameObjectName, UNITY_PURCHASED_VIEW_STREAMING_LIST_ERROR, "This is delayed contents.");
				} else {
					// The part number and content ID are added next to the response so the Unity
					// side can tell which request this answer belongs to.
					Map resp = new HashMap();
					resp.put("response", response);
					resp.put("partNo", partNo);
					resp.put("contentId", getListEntity.contents.contentId);
					UnityPlayer.UnitySendMessage(gameObjectName, UNITY_PURCHASED_VIEW_STREAMING_LIST, new Gson().toJson(resp));
				}
			}
		};
		GetUrlConnection<GetUrlEntity> connection = new GetUrlConnection<GetUrlEntity>(context, apiName, requestData, GetUrlEntity.class, listener);
		// The default error listener is captured before being replaced, so a transport failure
		// both reaches Unity and still runs the connection's own error handling.
		Response.ErrorListener errorListener = connection.getErrorListener();
		connection.setErrorListener(new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				UnityPlayer.UnitySendMessage(gameObjectName, UNITY_PURCHASED_VIEW_STREAMING_LIST_ERROR, error.getMessage());
				errorListener.onErrorResponse(error);
			}
		});
		// Results come back only through the two listeners set above.
		connection.connection();
	}

}
