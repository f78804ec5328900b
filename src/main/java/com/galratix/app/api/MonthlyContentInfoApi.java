/*
 * Requests monthly content info for a product at a given bitrate, combining caller-set Params with
 * the member id and fixed vr filters. The expected order is setMemberId and setParams, then
 * connectGetData. The listener receives the response together with the Params object that was
 * current when the call began. Compared with the call-content request, it sends bitrate instead of
 * quality and quality groups, and it sends no shop key.
 */
package com.galratix.app.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galratix.app.NativeApplication;
import com.galratix.app.common.DmmCommonUtil;
import com.galratix.app.connection.DmmApiError;
import com.galratix.app.connection.DmmListener;
import com.galratix.app.vrplayer.connection.GetMonthlyContentInfoConnection;
import com.galratix.app.vrplayer.entity.connection.GetMonthlyContentInfoEntity;

import java.util.HashMap;
import java.util.Map;

public class MonthlyContentInfoApi {
    private Listener listener;
    private String mMemberId;
    private Params params;

    public interface Listener {
        void onResponse(Params params, GetMonthlyContentInfoEntity entity);
        void onError(String errorMessage);
    }

    /**
     * Starts with an empty Params, so an early request sends null product fields and no part key.
     */
    public MonthlyContentInfoApi(Listener listener) {
        this.listener = listener;
        params = new Params();
    }

    /**
     * The map is built fresh on each call from params.toMap, with the fixed keys added afterwards.
     * drm is sent as the number 1, while adult_flag is the string "1".
     */
    private Map<String, Object> createApiParams() {
        Map<String, Object> map = params.toMap();
        map.put("exploit_id", mMemberId);
        map.put("drm", 1);
        map.put("adult_flag", "1");
        map.put("device", "vr");
        map.put("category", "vr");
        map.put("vr_appli_type", NativeApplication.getInstance().getVrAppliType());
        map.put("HTTP_USER_AGENT", getUserAgent());
        return map;
    }

    private String getUserAgent() {
        return DmmCommonUtil.getUserAgent(NativeApplication.getInstance().getUserAgent(), NativeApplication.getInstance());
    }

    public void connectGetData() {
        final Map<String, Object> map = createApiParams();
        // The callbacks answer the listener and params of this request, even if others were set since.
        final Listener listener = this.listener;
        final Params params = this.params;
        GetMonthlyContentInfoConnection<GetMonthlyContentInfoEntity> conn = new GetMonthlyContentInfoConnection(NativeApplication.getInstance(), map, GetMonthlyContentInfoEntity.class, new DmmListener<GetMonthlyContentInfoEntity>() {
            @Override
            public void onResponse(GetMonthlyContentInfoEntity response) {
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
     * Fields of one request; bitrate is put into the map even when it is null.
     */
    public static class Params {
        public String productId;
        public String transferType;
        public int part;
        public String bitrate;

        public Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("product_id", this.productId);
            map.put("transfer_type", this.transferType);
            // Part 0, the default, leaves the part key out, while part 2 adds part=2.
            if (part > 0) {
                map.put("part", part);
            }
            map.put("bitrate", bitrate);
            return map;
        }
    }

    /**
     * Only requests started after this call use the new listener; pending ones keep the listener
     * they captured.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setMemberId(String memberID) {
        mMemberId = memberID;
    }

    /**
     * The stored object is the one later handed to the listener, so changing its fields after a
     * request starts changes what the listener sees.
     */
    public void setParams(Params params) {
        this.params = params;
    }
}
