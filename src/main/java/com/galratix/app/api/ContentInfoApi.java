/*
 * Builds the content-info request for playback from a Params object plus the member id, device
 * type and user-agent entries. Each connectGetData call sends it through one new connection.
 * Callers set the member id, listener and Params first; the map takes the values present when
 * connectGetData runs. Success passes back the Params together with the response, and either kind
 * of error passes back only a message.
 */
package com.galratix.app.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galratix.app.NativeApplication;
import com.galratix.app.common.DmmCommonUtil;
import com.galratix.app.connection.DmmApiError;
import com.galratix.app.connection.DmmListener;
import com.galratix.app.vrplayer.connection.GetContentInfoConnection;
import com.galratix.app.vrplayer.entity.connection.GetContentInfoEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Requests content info for playback. On success each request's own listener gets the Params it was
 * sent with.
 */
public class ContentInfoApi {
    public static class Params {
        public int part;
        public String productId;
        public String parentProductId;
        public String quality;
        public String shop;
        public String transferType;
        public boolean isPast;
        public List<String> qualityGroups;

        public Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();

            // Product ids ending in dl, dl6, dl7 or rp get no stream_product_id; any other id is
            // also sent as stream_product_id. For example, abc001dl sends only product_id, while
            // abc001 sends both. productId must be non-null, because Pattern.matcher throws on
            // null.
            final Pattern pattern = Pattern.compile("(dl|dl6|dl7|rp)$");
            Matcher matcher = pattern.matcher(productId);
            map.put("product_id", productId);
            if (!matcher.find()) {
                map.put("stream_product_id", productId);
            }
            map.put("parent_product_id", parentProductId);
            map.put("transfer_type", transferType);
            // A part of 0 or below leaves the key out entirely rather than sending 0.
            if (part > 0) {
                map.put("part", part);
            }
            map.put("quality", quality);
            map.put("shop", shop);
            map.put("is_past", isPast);
            // The other fields are put even when null, and the list is put as the same List
            // reference.
            map.put("quality_groups", qualityGroups);

            return map;
        }
    }

    private Listener listener;
    private Params params;
    private String mMemberId;

    public ContentInfoApi(Listener listener) {
        this.listener = listener;
        params = new Params();
    }

    /** APIパラム作成 */
    private Map<String, Object> createApiParams(final boolean bIsVrAppli) {
        Map<String, Object> map = params.toMap();

        // device depends on the flag, while vr_appli_type below is always the device's own value.
        // With false the two always differ, because no device maps to vr.
        if (bIsVrAppli) {
            map.put("device", NativeApplication.getInstance().getVrAppliType());

        } else {
            map.put("device", "vr");
        }
        map.put("exploit_id", mMemberId);
        map.put("vr_appli_type", NativeApplication.getInstance().getVrAppliType());

        // User-agent values are plain map entries named after HTTP headers. The user agent is
        // built from NativeApplication.getUserAgent, so it follows the selected DeviceType.
        map.put("HTTP_USER_AGENT", getUserAgent());
        map.put("HTTP_SMARTPHONE_APP", "DMM-APP");
        return map;
    }
    
    /** ユーザーエージェント取得 */
    private String getUserAgent() {
        return DmmCommonUtil.getUserAgent(NativeApplication.getInstance().getUserAgent(), NativeApplication.getInstance());
    }

    /** 通信開始 */
    public void connectGetData(final boolean bIsVrAppli) {
        Map<String, Object> map = createApiParams(bIsVrAppli);
        // The callbacks answer the listener and params of this request, even if others were set since.
        final Listener listener = this.listener;
        final Params params = this.params;
        new GetContentInfoConnection<>(
                NativeApplication.getInstance(),
                map,
                GetContentInfoEntity.class,
                new DmmListener<GetContentInfoEntity>() {
                    @Override
                    public void onErrorResponse(DmmApiError error) {
                        // Errors do not include the Params, so when several requests are in
                        // flight, onError alone does not show which one failed.
                        listener.onError(error.getErrorMessage());
                    }

                    @Override
                    public void onResponse(GetContentInfoEntity response) {
                        // The lock is this request's anonymous listener object.
                        synchronized (this) {
                            listener.onResponse(params, response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(error.getLocalizedMessage());
                    }
                }
        ).connection();
    }

    public interface Listener {
        void onResponse(Params param, GetContentInfoEntity response);

        void onError(String message);
    }

    public void setMemberId(String memberId) {
        this.mMemberId = memberId;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Changing the fields of a Params that was already sent also changes what that request's
     * listener later receives, because the callback holds the same object.
     */
    public void setParams(Params params) {
        this.params = params;
    }
}
