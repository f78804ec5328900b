/*
 * Loads pages of a member's purchased list and hands each result to a single registered Listener.
 * The constructor fixes the list type. setMemberId and setListener must be called before
 * connectGetData, because createApiParams reads mMemberId and every callback calls mListener. The
 * type selects one of two parameter sets: the _2D type sends the app type as "device" plus extra
 * 2D filters, and any other type sends "device"="vr" with "vr_appli_type". Each connectGetData
 * cancels requests tagged "purchased" before sending a new one under that tag.
 */
package com.galratix.app.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galratix.app.NativeApplication;
import com.galratix.app.connection.DmmApiError;
import com.galratix.app.connection.DmmListener;
import com.galratix.app.controller.PurchasedListController;
import com.galratix.app.player.GetListConnection;
import com.galratix.app.vrplayer.entity.GetListEntity;

import java.util.HashMap;
import java.util.Map;

public class PurchasedListApi {

    /**
     * Stored as a String because it goes straight into the request map; getListPagePerLimit parses
     * it to 10 for page arithmetic.
     */
    private static final String LIST_PAGE_PER_LIMIT = "10";

    /**
     * Every request from this class carries this tag, so cancelAll can drop all of them together.
     */
    private static final String CONN_PURCHASED_TAG = "purchased";

    /**
     * Holds the most recent connection and is null until the first connectGetData;
     * cancelConnectGetList reaches the tag through it.
     */
    private GetListConnection<GetListEntity> purchasedListConn;
    private PurchasedListController.Type mType = PurchasedListController.Type.UNKNOWN;
    private String mMemberId;
    private Listener mListener;

    public PurchasedListApi(PurchasedListController.Type type) {
        mType = type;
    }

    private Map<String, Object> createApiParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("exploit_id", mMemberId);
        params.put("limit", LIST_PAGE_PER_LIMIT);
        // デバイス
        String deviceString = NativeApplication.getInstance().getVrAppliType();

        // Only Type._2D takes this branch; UNKNOWN and every other type get the VR parameters.
        if (is2DApi()) {
            params.put("site", "except_lod");
            params.put("vr_view_flag", 0);
            params.put("device", deviceString);
            params.put("transtype","st");
        } else {
            params.put("device", "vr");
            params.put("vr_appli_type", deviceString);
        }

        return params;
    }

    private boolean is2DApi() {
        return mType == PurchasedListController.Type._2D;
    }

    /**
     * Does nothing before the first request, because no connection exists yet.
     */
    public void cancelConnectGetList() {
        if (null != purchasedListConn) {
            purchasedListConn.cancelAll(CONN_PURCHASED_TAG);
        }
    }

    public void connectGetData(int page, Sort sort) {
        Map<String, Object> params = createApiParams();
        // Page and sort are sent as strings; for example, page 2 with DESC gives "page"="2" and
        // "sort"="desc".
        params.put("page", Integer.toString(page));
        params.put("sort", sort.getString());

        purchasedListConn = new GetListConnection<>(
                NativeApplication.getInstance(),
                params,
                GetListEntity.class,
                new DmmListener<GetListEntity>() {
                    @Override
                    public void onErrorResponse(DmmApiError error) {
                        // The message is passed on as it is and may be null.
                        mListener.onError(error.getErrorMessage());
                    }

                    @Override
                    public void onResponse(GetListEntity response) {
                        synchronized (this) {
                            mListener.onResponse(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mListener.onError(error.getLocalizedMessage());
                    }
                });

        // Cancelling the tag before queuing means a page request still pending from an earlier
        // call is dropped in favor of this one.
        purchasedListConn.cancelAll(CONN_PURCHASED_TAG);
        purchasedListConn.connection(CONN_PURCHASED_TAG);
    }

    public int getListPagePerLimit() {
        return Integer.parseInt(LIST_PAGE_PER_LIMIT);
    }

    public void setMemberId(String memberId) {
        mMemberId = memberId;
    }

    public interface Listener {
        void onError(final String message);

        void onResponse(final GetListEntity entity);
    }

    public void setListener(final Listener listener) {
        mListener = listener;
    }

    /**
     * Maps a numeric id to the "desc" or "asc" string sent as the "sort" parameter.
     */
    public enum Sort {

        DESC(0, "desc"), ASC(1, "asc");

        private final int id;
        private final String value;

        /**
         * Searches both constants in turn; any id other than 0 or 1, for example 5, falls back to
         * DESC.
         */
        public static Sort getOrder(final int id) {
            for (Sort v : values()) {
                if (v.id == id) {
                    return v;
                }
            }
            return DESC;
        }

        Sort(final int id, final String value) {
            this.value = value;
            this.id = id;
        }

        public String getString() {
            return value;
        }
    }
}
