/*
 * Asks the API for the recommended viewing type of a downloaded product and stores it in that
 * product's local download record. The record is read from DownloadContentsDao before the request
 * is sent, and the request uses the record's productId. On success, the same entity object is
 * changed and written back. Nothing is returned or signalled to a caller: API errors are ignored,
 * transport errors go to Crashlytics, and a null recommended type leaves the record untouched.
 */
package com.galratix.app.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galratix.app.NativeApplication;
import com.galratix.app.connection.DmmApiError;
import com.galratix.app.connection.DmmListener;
import com.galratix.app.vrplayer.connection.GetRecommendedViewingTypeConnection;
import com.galratix.app.vrplayer.database.DownloadContentsDao;
import com.galratix.app.vrplayer.entity.connection.GetRecommendViewTypeEntity;
import com.galratix.app.vrplayer.entity.database.DownloadContentEntity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

public class RecommendViewTypeApi {

    private static final String TAG = RecommendViewTypeApi.class.getSimpleName();

    public RecommendViewTypeApi() {
    }

    public void connectGetData(final String productId) {

        final NativeApplication application = NativeApplication.getInstance();
        DownloadContentsDao dao = new DownloadContentsDao(application);
        // The callback captures this entity, so the write-back updates the same record that was
        // read here.
        final DownloadContentEntity entity = dao.fetch(productId);

        Map<String, Object> params = new HashMap<>();
        params.put("product_id", entity.productId);
        params.put("vr_appli_type", NativeApplication.getInstance().getVrAppliType());
        new GetRecommendedViewingTypeConnection<>(
                application,
                params,
                GetRecommendViewTypeEntity.class,
                new DmmListener<GetRecommendViewTypeEntity>() {
                    @Override
                    public void onErrorResponse(DmmApiError error) {
                    }

                    @Override
                    public void onResponse(GetRecommendViewTypeEntity response) {
                        String recommendViewType = response.data.recommendedViewingType;
                        // The null check keeps any existing stored value when the response has no
                        // recommended type.
                        if (recommendViewType != null) {
                            entity.recommendViewType = recommendViewType;
                            dao.update(entity);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport errors are only recorded to Crashlytics; the record is not
                        // changed.
                        FirebaseCrashlytics.getInstance().recordException(error);
                    }
                }).connection(false);
    }
}
