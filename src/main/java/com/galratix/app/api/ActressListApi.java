/*
 * Fetches the actress list. The caller fills a Params with initial, type and sort, hands it over
 * with setParams, and calls connectGetData. The request map is built from that Params when
 * connectGetData runs, with fixed device and shop_name values added. The result, or an error
 * message, goes to the Listener given at construction.
 */
package com.galratix.app.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galratix.app.NativeApplication;
import com.galratix.app.connection.DmmApiError;
import com.galratix.app.connection.DmmListener;
import com.galratix.app.vrplayer.connection.GetActressListConnection;
import com.galratix.app.vrplayer.entity.connection.GetActressListEntity;

import java.util.HashMap;
import java.util.Map;

public class ActressListApi {
    public static class Params {
        public String initial; // 検索条件：アルファベット・50音
        public String type; // 検索条件：女優種類
        public String sort; // 検索条件：ソート順

        /** 検索条件をAPIパラムに変換 */
        public Map<String, Object> toMap() {
            // Fields are put even when null, because HashMap accepts null values. Only their
            // values at this moment are sent.
            Map<String, Object> map = new HashMap<>();
            map.put("initial", initial);
            map.put("type", type);
            map.put("sort", sort);
            return map;
        }
    }

    private Listener listener;
    private Params params;

    public ActressListApi(Listener listener) {
        this.listener = listener;
        params = new Params();
    }

    /** APIパラム作成 */
    private Map<String, Object> createApiParams() {
        Map<String, Object> map = params.toMap();

        // These are added after toMap, so these fixed values would replace any same-named keys
        // coming from Params.
        map.put("device", "vr");
        map.put("shop_name", "vr");

        return map;
    }

    /** 通信開始 */
    public void connectGetData() {
        Map<String, Object> map = createApiParams();

        new GetActressListConnection<>(
                NativeApplication.getInstance(),
                map,
                GetActressListEntity.class,
                new DmmListener<GetActressListEntity>() {
                    @Override
                    public void onErrorResponse(DmmApiError error) {
                        // API-level errors and Volley transport errors both end in onError,
                        // carrying only a message string.
                        listener.onError(error.getErrorMessage());
                    }

                    @Override
                    public void onResponse(GetActressListEntity response) {
                        // The lock is this anonymous listener object, which is created anew for
                        // each request.
                        synchronized (this) {
                            listener.onResponse(response);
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
        void onResponse(GetActressListEntity response);

        void onError(String message);
    }

    public void setParams(Params params) {
        this.params = params;
    }
}
