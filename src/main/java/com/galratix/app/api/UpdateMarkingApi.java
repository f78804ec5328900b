/*
 * Sends an update-marking request for one library entry and passes the result to the Listener
 * given at construction. setMemberId should run before connectGetData, because createApiParams
 * reads the member ID at request time and otherwise stores null as exploit_id. API errors reach
 * onError with their error message, and transport failures reach it with the localized Volley
 * message.
 */
package com.galratix.app.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galratix.app.NativeApplication;
import com.galratix.app.connection.DmmApiError;
import com.galratix.app.connection.DmmListener;
import com.galratix.app.vrplayer.connection.UpdateMarkingConnection;
import com.galratix.app.vrplayer.entity.connection.UpdateMarkingEntity;

import java.util.HashMap;
import java.util.Map;

public class UpdateMarkingApi {
	public interface Listener{
		void onError(String error);
		void onResponse(UpdateMarkingEntity entity);
	}

	/**
	 * Read only when createApiParams builds a request, so changing it affects later requests only.
	 */
	private String mMemberId;
	private Listener listener;

	public UpdateMarkingApi(Listener listener){
		this.listener = listener;
	}

	/**
	 * APIへのリクエストパラメータを生成
	 *
	 * @return 生成したリクエストパラメータ
	 */
	private Map<String, Object> createApiParams(){

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("exploit_id", this.mMemberId);
		return params;
	}

	/**
	 * コネクションを生成して接続します。
	 */
	public void connectGetData(int mylibraryId, String contentId) {
		// The base map holds exploit_id; the entry ID, the product ID and a true get_result_status
		// flag are added on top of it.
		Map<String, Object> requestData = this.createApiParams();
		requestData.put("mylibrary_id", mylibraryId);
		requestData.put("product_id", contentId);
		requestData.put("get_result_status", Boolean.TRUE);

		UpdateMarkingConnection<UpdateMarkingEntity> api = new UpdateMarkingConnection<UpdateMarkingEntity>(
				NativeApplication.getInstance(),
				requestData,
				UpdateMarkingEntity.class,
				new DmmListener<UpdateMarkingEntity>() {
					@Override
					public void onErrorResponse(DmmApiError error) {
						UpdateMarkingApi.this.listener.onError(error.getErrorMessage());
					}

					@Override
					public void onResponse(final UpdateMarkingEntity response) {
						// The lock is the anonymous DmmListener, a new object per request, so it
						// serialises only calls made through this one request.
						synchronized (this) {
							UpdateMarkingApi.this.listener.onResponse(response);
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listener.onError(error.getLocalizedMessage());
					}
				}
		);
		api.connection();
	}

	public void setMemberId(String memberId){
		mMemberId = memberId;
	}
}
