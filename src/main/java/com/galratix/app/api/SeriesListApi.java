/*
 * Requests a page of a series list using the term, sort and page values held in a Params object,
 * and reports the result to the Listener given at construction. The constructor starts with an
 * empty Params, so term and sort are null and page is 0. setParams replaces that object, and each
 * connectGetData reads whatever Params is current at call time and adds fixed "shop_name" and
 * "device" values. API errors and Volley errors both reach listener.onError as a message string.
 */
package com.galratix.app.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galratix.app.NativeApplication;
import com.galratix.app.connection.DmmApiError;
import com.galratix.app.connection.DmmListener;
import com.galratix.app.vrplayer.connection.GetSeriesListConnection;
import com.galratix.app.vrplayer.entity.connection.GetSeriesListEntity;

import java.util.HashMap;
import java.util.Map;

public class SeriesListApi {

    private Params params;
    private Listener listener;

    public SeriesListApi(Listener listener) {
        this.listener = listener;
        this.params = new Params();
    }

    public interface Listener {
        void onResponse(GetSeriesListEntity response);

        void onError(final String message);
    }

    /**
     * Its fields are public and mutable; toMap copies them into a new map, so changing Params
     * later does not alter a request already built.
     */
    public static class Params {
        public String term;
        public String sort;
        public int page;

        /**
         * A null term or sort is put into the map as a null value.
         */
        public Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("page", page);
            map.put("sort", sort);
            map.put("term", term);
            return map;
        }
    }

    private Map<String, Object> createApiParams() {
        // The fixed keys are added to the map returned by toMap on each call, so they sit
        // alongside page, sort and term.
        Map<String, Object> params = this.params.toMap();
        params.put("shop_name", "vr");
        params.put("device", "vr");
        return params;
    }

    public void connectGetData() {
        Map<String, Object> params = createApiParams();

        new GetSeriesListConnection<>(
                NativeApplication.getInstance(),
                params,
                GetSeriesListEntity.class,
                new DmmListener<GetSeriesListEntity>() {
                    @Override
                    public void onErrorResponse(DmmApiError error) {
                        // The message is passed on as it is and may be null.
                        listener.onError(error.getErrorMessage());
                    }

                    @Override
                    public void onResponse(GetSeriesListEntity response) {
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
                }).connection();
    }

    /**
     * Replaces the whole Params object; the next connectGetData uses it, and requests already sent
     * are unaffected.
     */
    public void setParams(Params params) {

        this.params = params;
    }
}
