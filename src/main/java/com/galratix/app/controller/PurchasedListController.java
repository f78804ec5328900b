/*
 * Fetches the purchased content list for one content type, keeps every received item in a growing
 * in-memory cache, and passes results to the Unity object MenuSceneController. getListData first
 * tries to answer a page from the cache and otherwise asks the API, which calls back onResponse or
 * onError on this controller. onResponse enriches each item with its transfer type and expiry view
 * through setContentListData before sending the whole response as JSON, so the cache and the JSON
 * carry the same added fields. The type given at construction selects both the Unity callback name
 * and the API variant.
 */
package com.galratix.app.controller;

import com.galratix.app.api.PurchasedListApi;
import com.galratix.app.common.DmmDate;
import com.galratix.app.vrplayer.entity.GetListEntity;
import com.galratix.app.vrplayer.entity.connection.GetListEntityContents;
import com.galratix.app.vrplayer.utility.ContentsUtil;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PurchasedListController implements PurchasedListApi.Listener {

    /**
     * UNKNOWN has no Unity callback of its own; responseCallbackName returns an empty name for it.
     */
    public enum Type {
        VR,
        _2D,
        UNKNOWN
    }

    private static final String UNITY_PURCHASED_LIST_CONTROLLER_NAME              = "MenuSceneController";
    private static final String UNITY_PURCHASED_LIST_CONTROLLER_RESPONSE_VR_CALLBACK = "OnResponseVR";
    private static final String UNITY_PURCHASED_LIST_CONTROLLER_RESPONSE_2D_CALLBACK = "OnResponse2D";
    private static final String UNITY_PURCHASED_LIST_CONTROLLER_ERROR_CALLBACK    = "OnErrorResponse";

    private PurchasedListApi mPurchasedListApi;
    /**
     * Items from every response are appended in arrival order, and getListData reads page N
     * starting at position (N - 1) * limit.
     */
    private List<GetListEntityContents> mContentList = new ArrayList<>();

    // コンテンツ数
    private int mCurrentContentTotal;

    // 現在日時
    private String mCurrentTime;

    // ListController の種類
    private Type mType = Type.UNKNOWN;

    /**
     * The listener is registered right after the API object is built, so its responses reach
     * onResponse and onError here.
     */
    public PurchasedListController(Type type) {
        mType = type;
        mPurchasedListApi = new PurchasedListApi(type);
        mPurchasedListApi.setListener(this);
    }

    // レスポンスのコールバックを取得
    private String responseCallbackName() {
        String name = "";
        switch (mType) {
            case VR:
                name = UNITY_PURCHASED_LIST_CONTROLLER_RESPONSE_VR_CALLBACK;
                break;
            case _2D:
                name = UNITY_PURCHASED_LIST_CONTROLLER_RESPONSE_2D_CALLBACK;
                break;
            case UNKNOWN:
                break;
        }
        return name;
    }

    public void cancelConnectGetList() {
        mPurchasedListApi.cancelConnectGetList();
    }

    public void clearContentList() {
        mContentList.clear();
    }

    public List<GetListEntityContents> getContentList() {
        return mContentList;
    }

    // コンテンツをセット
    private void setContentListData(GetListEntity entity) {
        // currentTime and contentTotal are kept from each response, and the total bounds the cache
        // lookup in getListData. calCurrentTime is written into the entity itself, so it appears
        // in the JSON that onResponse sends.
        String currentTime = entity.data.currentTime;
        int contentTotal = entity.data.contentTotal;
        mCurrentTime = currentTime;
        mCurrentContentTotal = contentTotal;
        entity.data.calCurrentTime = DmmDate.convertDate(currentTime);

        for (GetListEntityContents getListEntityContents: entity.data.list) {

            // Null entries are skipped and are not cached.
            if (getListEntityContents == null) {
                continue;
            }

            // transType
            GetListEntityContents.Contents contents = getListEntityContents.contents;
            contents.targetTransType = ContentsUtil.getTransType(contents);

            // ExpireScreenView
            GetListEntityContents getListEntityContentsInner = new GetListEntityContents();
            GetListEntityContents.Contents contentsInner = getListEntityContentsInner.new Contents();
            GetListEntityContents.Contents.ExpireScreenView expireScreenView = contentsInner.new ExpireScreenView();

            // Expiry values are computed against the server time of this response, stored just
            // above in mCurrentTime; each flag is true only when its string equals "true".
            Map<String, String> expireInfo = ContentsUtil.getExpireInfo(getListEntityContents, DmmDate.convertDate(mCurrentTime));
            expireScreenView.download_expire = expireInfo.get("download_expire");
            expireScreenView.stream_expire = expireInfo.get("stream_expire");
            expireScreenView.unproduct_flag = expireInfo.get("unproduct_flag").equals("true");
            expireScreenView.watchable_flag = expireInfo.get("watchable_flag").equals("true");

            getListEntityContents.contents.expireScreenView = expireScreenView;

            mContentList.add(getListEntityContents);
        }
    }

    // 一覧データを取得
    public void getListData(int page, PurchasedListApi.Sort sort) {
        // Pages are 1-based; page 0 or below returns with no callback.
        if (page < 1) {
            return;
        }

        // 取得済みのコンテンツで足りる場合はそこから返す
        int listPagePerLimit = mPurchasedListApi.getListPagePerLimit();
        // A short last page is complete once the cache holds every content.
        int top = Math.min((page) * (listPagePerLimit), mCurrentContentTotal);
        // Example with a limit of 20 and a total of 45: page 3 gives top = 45, so a cache of 45
        // items answers with items 40 to 44. Page 4 starts at 60, which is not below 45, so the
        // request goes to the API. Before any response the total is 0, top is 0 and the start test
        // fails, which forces a fetch.
        if (mContentList.size() >= top && (page - 1) * listPagePerLimit < top) {
            List<GetListEntityContents> getListEntityContents = mContentList.subList(
                    (page - 1) * listPagePerLimit,
                    top
            );

            GetListEntity getListEntity = new GetListEntity();
            // Data is an inner class, so the second entity exists only as its enclosing instance;
            // this cached reply fills in just the list and the total, not currentTime.
            GetListEntity getListEntityInner = new GetListEntity();
            GetListEntity.Data data = getListEntityInner.new Data();
            getListEntity.data = data;
            getListEntity.data.list = getListEntityContents;
            getListEntity.data.contentTotal = mCurrentContentTotal;

            Gson gson = new Gson();
            UnityPlayer.UnitySendMessage(
                    UNITY_PURCHASED_LIST_CONTROLLER_NAME, responseCallbackName(), gson.toJson(getListEntity));

        } else {
            // The API reports back through onResponse, which appends the new page to the cache.
            mPurchasedListApi.connectGetData(page, sort);
        }
    }

    public String getCurrentTime() {
        return mCurrentTime;
    }

    public void setMemberId(String memberId) {
        mPurchasedListApi.setMemberId(memberId);
    }

    @Override
    public void onResponse(GetListEntity entity) {
        // entity.data is read without a null check; a null list returns without updating the cache
        // or notifying Unity.
        if (entity.data.list == null) {
            return;
        }
        setContentListData(entity);
        Gson gson = new Gson();
        UnityPlayer.UnitySendMessage(UNITY_PURCHASED_LIST_CONTROLLER_NAME, responseCallbackName(), gson.toJson(entity));
    }

    @Override
    public void onError(String message) {
        UnityPlayer.UnitySendMessage(UNITY_PURCHASED_LIST_CONTROLLER_NAME, UNITY_PURCHASED_LIST_CONTROLLER_ERROR_CALLBACK, message != null ? message : "");
    }
}
