/*
 * Requests monthly content info for playback by quality. It sends the caller's product parameters
 * together with the member id and fixed vr filters. Callers set the member id and a Params object,
 * then call connectGetData. The response is handed back with the Params that were current at the
 * call, so the listener can tell which request it answers. Params.toMap supplies the per-request
 * keys, and createApiParams adds the fixed ones on top.
 */
package com.galratix.app.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galratix.app.NativeApplication;
import com.galratix.app.common.DmmCommonUtil;
import com.galratix.app.connection.DmmApiError;
import com.galratix.app.connection.DmmListener;
import com.galratix.app.vrplayer.connection.GetMonthlyCallContentInfoConnection;
import com.galratix.app.vrplayer.entity.connection.GetMonthlyCallContentInfoEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MonthlyCallContentInfoApi {
    private Listener listener;
    private String mMemberId;
    private Params params;

    public interface Listener {
        void onResponse(Params params, GetMonthlyCallContentInfoEntity entity);
        void onError(String errorMessage);
    }

    /**
     * A default Params lets connectGetData run before setParams. In that case productId,
     * transferType, quality and qualityGroups are null and part is 0.
     */
    public MonthlyCallContentInfoApi(Listener listener) {
        this.listener = listener;
        params = new Params();
    }

    /**
     * exploit_id is null unless setMemberId ran first. vr_appli_type and the user agent are read
     * from the application each time the map is built.
     */
    private Map<String, Object> createApiParams() {
        Map<String, Object> map = params.toMap();
        map.put("exploit_id", mMemberId);
        map.put("drm", 1);
        map.put("adult_flag", "1");
        map.put("device", "vr");
        map.put("shop", "vr");
        map.put("category", "vr");
        map.put("vr_appli_type", NativeApplication.getInstance().getVrAppliType());
        map.put("HTTP_USER_AGENT", getUserAgent());
        return map;
    }

    /**
     * Combines the application's stored user agent with the application context through the shared
     * utility.
     */
    private String getUserAgent() {
        return DmmCommonUtil.getUserAgent(NativeApplication.getInstance().getUserAgent(), NativeApplication.getInstance());
    }

    public void connectGetData() {
        final Map<String, Object> map = createApiParams();
        // The callbacks answer the listener and params of this request, even if others were set since.
        final Listener listener = this.listener;
        final Params params = this.params;
        GetMonthlyCallContentInfoConnection<GetMonthlyCallContentInfoEntity> conn = new GetMonthlyCallContentInfoConnection(NativeApplication.getInstance(), map, GetMonthlyCallContentInfoEntity.class, new DmmListener<GetMonthlyCallContentInfoEntity>() {
            @Override
            public void onResponse(GetMonthlyCallContentInfoEntity response) {
                synchronized (this) {
                    listener.onResponse(params, response);
                }
            }

            @Override
            public void onErrorResponse(DmmApiError error) {
                listener.onError(error.getErrorMessage());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error.getLocalizedMessage());
            }
        });
        conn.connection();
    }

    /**
     * Fields for one request, mapped to API keys by toMap.
     */
    public static class Params {
        public String productId;
        public String transferType;
        public int part;
        public String quality;
        public List<String> qualityGroups;

        public Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("product_id", this.productId);
            map.put("transfer_type", this.transferType);
            // A part of 0 or less leaves the key out: part 0 sends no part, while part 3 sends
            // part=3.
            if (part > 0) {
                map.put("part", part);
            }
            map.put("quality", quality);
            // The list is placed in the map as it is; its encoding is left to the connection.
            map.put("quality_groups", qualityGroups);
            return map;
        }
    }

    /**
     * Affects only requests started afterwards, because connectGetData captures the listener when
     * it is called.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setMemberId(String memberId) {
        mMemberId = memberId;
    }

    /**
     * Replaces the Params used by later requests. The object itself is stored, so changes to its
     * fields are visible to the listener that receives it.
     */
    public void setParams(Params params) {
        this.params = params;
    }
}
