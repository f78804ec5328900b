/*
 * Loads one page of the monthly vr content list, optionally filtered by an article such as a maker
 * or actress and ordered by a chosen sort. connectGetData merges fixed paging and flag parameters
 * with the caller's Params and stores the new connection. It then asks that connection to cancel
 * the list tag before issuing the request under the same tag. cancelConnectGetList cancels through
 * the most recently stored connection.
 */
package com.galratix.app.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galratix.app.NativeApplication;
import com.galratix.app.connection.DmmApiError;
import com.galratix.app.connection.DmmListener;
import com.galratix.app.vrplayer.connection.GetMonthlyListConnection;
import com.galratix.app.vrplayer.entity.connection.GetMonthlyListEntity;

import java.util.HashMap;
import java.util.Map;

public class MonthlyListApi {
    public interface Listener {
        void onResponse(GetMonthlyListEntity entity);
        void onError(String errorMessage);
    }

    /**
     * Each sort pairs a numeric id, used by getOrder, with the string sent as the sort key.
     */
    public enum Sort {
        DATE(0, "date"),
        RANKING(1, "ranking"),
        REVIEW_RANK(2, "review_rank");

        private final int id;
        private final String value;
        Sort(int id, String value) {
            this.id = id;
            this.value = value;
        }
        /**
         * Finds a sort by id and falls back to DATE for an unknown id: getOrder(1) gives RANKING,
         * while getOrder(7) gives DATE.
         */
        public static Sort getOrder(int id) {
            for (Sort s : Sort.values()) {
                if (s.id == id) {
                    return s;
                }
            }
            return DATE;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * NONE means no filter; any other value is sent as the article key along with
     * Params.articleId.
     */
    public enum Article {
        KEYWORD("keyword"), SERIES("series"), MAKER("maker"), ACTRESS("actress"), NONE("none");
        private final String name;

        Article(String name) {
            this.name = name;
        }

        public String getString() {
            return name;
        }
    }

    /**
     * By default the request asks for page 1 of the unfiltered list sorted by date. article and
     * sort must stay non-null, because connectGetData dereferences both.
     */
    public static class Params {
        public Article article;
        public String articleId;
        public Sort sort;
        public int page;

        public Params() {
            this.article = Article.NONE;
            this.articleId = null;
            this.sort = Sort.DATE;
            this.page = 1;
        }
    }

    private static final String CONN_MONTHLY_LIST_TAG = "monthly_list";
    /**
     * The number of items requested per page, sent as limit with every request.
     */
    private static final int LIST_PAGE_PER_LIMIT = 10;
    private Listener mListener;
    /**
     * Holds the connection of the latest request, replaced on each connectGetData call.
     */
    private GetMonthlyListConnection<GetMonthlyListEntity> monthlyListConn;

    public MonthlyListApi(Listener listener) {
        mListener = listener;
    }

    private Map<String, Object> createApiParams() {
        Map<String, Object> map = new HashMap<>();
        map.put("navi1", "monthly");
        map.put("navi2", "vr");
        map.put("limit", LIST_PAGE_PER_LIMIT);
        map.put("device", "vr");
        map.put("vr_appli_type", NativeApplication.getInstance().getVrAppliType());
        map.put("enable_flag", true);
        map.put("adult_flag", true);
        map.put("list_flag", true);
        map.put("site", "android");
        return map;
    }

    /**
     * Does nothing before the first connectGetData call. After that, it cancels under the list tag
     * through the last connection created.
     */
    public void cancelConnectGetList() {
        if (monthlyListConn != null) {
            monthlyListConn.cancelAll(CONN_MONTHLY_LIST_TAG);
        }
    }

    public void connectGetData(Params params) {
        final Map<String, Object> map = createApiParams();

        Article article = params.article;
        // article_id is sent only with a real article. A NONE params therefore carries neither
        // key, even if articleId is set.
        if (article != Article.NONE) {
            map.put("article", article.getString());
            map.put("article_id", params.articleId);
        }

        map.put("page", params.page);
        // The enum's string is sent, not its id; for example, RANKING sends sort=ranking.
        map.put("sort", params.sort.getValue());

        monthlyListConn = new GetMonthlyListConnection(NativeApplication.getInstance(), map, GetMonthlyListEntity.class, new DmmListener<GetMonthlyListEntity>() {
            @Override
            public void onResponse(GetMonthlyListEntity response) {
                synchronized (this) {
                    mListener.onResponse(response);
                }
            }

            @Override
            public void onErrorResponse(DmmApiError error) {
                mListener.onError(error.getErrorMessage());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mListener.onError(error.getLocalizedMessage());
            }
        });
        // Cancelling the list tag before connecting under that same tag targets any earlier list
        // requests still pending.
        monthlyListConn.cancelAll(CONN_MONTHLY_LIST_TAG);
        monthlyListConn.connection(CONN_MONTHLY_LIST_TAG);
    }
}
