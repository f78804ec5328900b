/*
 * Loads pages of a member's purchased list and echoes the requested page and marking flag back
 * with each response, so the listener can tell which request a result belongs to. The type chosen
 * at construction selects 2D or VR parameters in createApiParams. setMemberId and setListener must
 * come before connectGetData, and each new request cancels older ones under the "purchasedV2" tag.
 * Volley errors are narrowed: a message ending in one of the listed codes is reported as that bare
 * code, and any other error is recorded to Crashlytics and reported as "".
 */
package com.galratix.app.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galratix.app.NativeApplication;
import com.galratix.app.connection.DmmApiError;
import com.galratix.app.connection.DmmListener;
import com.galratix.app.controller.PurchasedListControllerV2;
import com.galratix.app.player.GetListConnectionV2;
import com.galratix.app.vrplayer.entity.GetListEntityV2;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

public class PurchasedListApiV2 {

    private static final String LIST_PAGE_PER_LIMIT = "10";

    private static final String CONN_PURCHASED_TAG = "purchasedV2";

    private static final String TAG = PurchasedListApiV2.class.getSimpleName();

    /**
     * Each entry is compared against the end of a Volley error message; on a match the listener
     * receives the bare code instead of the full message.
     */
    private static final String[] authErrorCodeList = {
        "E210001", "E210002", "E210004", "E210005", "E210006", "E210007", "E210008", "E210009", "E210010",
        "E210011", "E210012", "E210013", "E210017", "E210018", "E210019"
    };

    /**
     * Null until the first connectGetData; it holds the connection whose tag cancelConnectGetList
     * cancels.
     */
    private GetListConnectionV2<GetListEntityV2> purchasedListConn;
    private PurchasedListControllerV2.Type mType = PurchasedListControllerV2.Type.UNKNOWN;
    private String mMemberId;
    private Listener mListener;

    public PurchasedListApiV2(PurchasedListControllerV2.Type type) {
        mType = type;
    }

    private Map<String, Object> createApiParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("exploit_id", mMemberId);
        params.put("limit", LIST_PAGE_PER_LIMIT);
        params.put("is_return_vm", false);
        params.put("HTTP_SMARTPHONE_APP", "DMM-APP");
        // デバイス
        String deviceString = NativeApplication.getInstance().getVrAppliType();

        // Only Type._2D takes this branch; UNKNOWN and every other type send "device"="vr" plus
        // "vr_appli_type".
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
        return mType == PurchasedListControllerV2.Type._2D;
    }

    public void cancelConnectGetList() {
        if (null != purchasedListConn) {
            purchasedListConn.cancelAll(CONN_PURCHASED_TAG);
        }
    }

    /**
     * page and marking are captured by the callback, and marking is sent as 1 or 0.
     */
    public void connectGetData(int page, boolean marking, Sort sort) {
        Map<String, Object> params = createApiParams();
        params.put("page", Integer.toString(page));
        params.put("marking", marking ? 1 : 0);
        params.put("sort", sort.getValue());

        purchasedListConn = new GetListConnectionV2<>(
            NativeApplication.getInstance(),
            params,
            GetListEntityV2.class,
            new DmmListener<GetListEntityV2>() {
                @Override
                public void onErrorResponse(DmmApiError error) {
                    mListener.onError(error.getErrorMessage());
                }

                @Override
                public void onResponse(GetListEntityV2 response) {
                    synchronized (this) {
                        // Echoing page and marking back lets the listener match the response to
                        // its request, for example when deciding where a page of results goes.
                        mListener.onResponse(response, page, marking);

                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    String errorMessage = error.getMessage();
                    // A null message skips code matching and goes straight to the generic path.
                    if (null != errorMessage) {
                        for (String authErrorCode: authErrorCodeList) {
                            // For example, a message ending in "E210004" produces
                            // onError("E210004"); the first match in array order wins, and the
                            // return skips the Crashlytics report.
                            if (errorMessage.endsWith(authErrorCode)) {
                                mListener.onError(authErrorCode);
                                return;
                            }
                        }
                    }
                    // Errors that match no code are recorded to Crashlytics, and the listener gets
                    // an empty message rather than the raw text.
                    FirebaseCrashlytics.getInstance().recordException(error);
                    mListener.onError("");

                }
            }
        );
        // Dropping requests still pending under the tag means only the newest page request stays
        // queued.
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

        void onResponse(final GetListEntityV2 entity, int page, boolean marking);
    }

    public void setListener(final Listener listener) {
        mListener = listener;
    }

    public enum Sort {

        DESC(0, "desc"), ASC(1, "asc");

        private final int id;
        private final String value;

        /**
         * Searches both constants in turn; any id other than 0 or 1 falls back to DESC.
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

        public String getValue() {
            return value;
        }

    }
}
