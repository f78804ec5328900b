/*
 * Manages the purchased content list for one content type in two caches: a growing list for normal
 * pages and a separately indexed bookmark list. getListData answers normal pages from the cache
 * when it can and otherwise asks the API, while bookmark pages are always fetched. The API calls
 * back onResponse with the page and a bookmark flag. setContentListData then adds the transfer
 * type and expiry data to each item and stores it in the matching cache, and the response is sent
 * to the configured Unity game object as JSON. setIsMarkingList decides which cache getContentList
 * returns.
 */
package com.galratix.app.controller;

import com.galratix.app.api.PurchasedListApiV2;
import com.galratix.app.common.DmmCommonUtil;
import com.galratix.app.common.DmmDate;
import com.galratix.app.vrplayer.entity.GetListEntityV2;
import com.galratix.app.vrplayer.entity.connection.GetListEntityContentsV2;
import com.galratix.app.vrplayer.utility.ContentsUtil;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 購入済みコンテンツ一覧 (V2) を管理する
 */
public class PurchasedListControllerV2 implements PurchasedListApiV2.Listener {

    /**
     * The numeric id links each type to an integer; getType returns UNKNOWN for any value that
     * matches no constant, for example 3 or -1.
     */
    public enum Type {
        VR(1),
        _2D(2),
        UNKNOWN(0);

        private final int id;
        Type(int v) { id = v; }

        public static Type getType(int v) {
            for (Type type: values()) {
                if (type.getId() == v) {
                    return type;
                }
            }
            return UNKNOWN;
        }

        public int getId() { return id; }
    }

    private static final String UNITY_PURCHASED_LIST_CONTROLLER_RESPONSE_VR_CALLBACK = "OnResponseVR";
    private static final String UNITY_PURCHASED_LIST_CONTROLLER_RESPONSE_2D_CALLBACK = "OnResponse2D";
    private static final String UNITY_PURCHASED_LIST_CONTROLLER_ERROR_CALLBACK    = "OnErrorResponse";

    private PurchasedListApiV2 mPurchasedListApi;
    private List<GetListEntityContentsV2> mContentList = new ArrayList<>();

    // ブックマーク済みコンテンツリスト
    private boolean isMarkingList = false;
    /**
     * Null until the first bookmark response arrives. It is then sized to that response's
     * contentTotal with null slots, and each page's items are written into their own range.
     */
    private List<GetListEntityContentsV2> mMarkingContentList = null;

    // コンテンツ数
    private int mCurrentContentTotal;

    // 現在日時
    private String mCurrentTime;

    // ブックマーク済みコンテンツ数
    private int mCurrentMarkingContentTotal;

    // ListController の種類
    private Type mType = Type.UNKNOWN;

    // UnityPlayer.UnitySendMessage の sendTo に指定するゲームオブジェクトの名称
    private String mGameObjectName = "MenuSceneController";

    public PurchasedListControllerV2(Type type) {
        mType = type;
        mPurchasedListApi = new PurchasedListApiV2(type);
        mPurchasedListApi.setListener(this);
    }

    // レスポンスのコールバックを取得
    private String responseCallbackName() {
        // UNKNOWN yields an empty name, so its bookmark responses go to a method named only by the
        // suffix, "Marking".
        String name = "";
        switch (mType) {
            case VR:
                name = UNITY_PURCHASED_LIST_CONTROLLER_RESPONSE_VR_CALLBACK;
                break;
            case _2D:
                name = UNITY_PURCHASED_LIST_CONTROLLER_RESPONSE_2D_CALLBACK;
                break;
            case UNKNOWN:
            default:
                break;
        }
        return name;
    }

    public void cancelConnectGetList() {
        mPurchasedListApi.cancelConnectGetList();
    }

    /**
     * Drops only the bookmark cache, whereas clearContentList drops both. Setting the field to
     * null makes the next bookmark response rebuild the list with a fresh size.
     */
    public void clearBookmarkList() {
        if (mMarkingContentList != null) {
            mMarkingContentList.clear();
            mMarkingContentList = null;
        }
    }

    public void clearContentList() {
        if (mMarkingContentList != null) {
            mMarkingContentList.clear();
            mMarkingContentList = null;
        }
        mContentList.clear();
    }

    public List<GetListEntityContentsV2> getContentList() {
        // With the bookmark flag on, this can be null before any bookmark response and can hold
        // null slots for pages not yet fetched.
        return isMarkingList ? mMarkingContentList : mContentList;
    }

    public List<GetListEntityContentsV2> getDefaultContentList() {
        return mContentList;
    }



    /**
     * コンテンツをセット
     *
     * @param entity API から取得した一覧データ
     * @param page ページ数
     * @param isMarkingData ブックマーク判定
     */
    private void setContentListData(GetListEntityV2 entity, int page, boolean isMarkingData) {
        // Only normal responses update the time and the total, so bookmark items are evaluated
        // against the time of the last normal response and never change the bounds of the normal
        // cache.
        int contentTotal = entity.data.contentTotal;
        if (!isMarkingData) {
            mCurrentTime = entity.data.currentTime;
            mCurrentContentTotal = contentTotal;
        } else {
            if (mMarkingContentList == null) {
                // The list is pre-filled with contentTotal nulls so that set() can place a page at
                // any offset, and its size stays fixed until the list is cleared. With a limit of
                // 20 and a total of 45, a page 2 response fills slots 20 to 39.
                mMarkingContentList = new ArrayList<>(contentTotal);
                for (int i = 0; i < contentTotal; ++i) {
                    mMarkingContentList.add(null);
                }
            }
        }

        // The conversion is skipped while no time has been stored yet, for example when a bookmark
        // page arrives before any normal page.
        if (!DmmCommonUtil.isEmpty(mCurrentTime)) {
            entity.data.calCurrentTime = DmmDate.convertDate(mCurrentTime);
        }

        List<GetListEntityContentsV2> list = entity.data.list;

        // 1ページ当りのコンテンツ数
        int limit = mPurchasedListApi.getListPagePerLimit();

        // ブックマーク一覧のときのページ内の位置
        int currentIndex = 0;
        for (GetListEntityContentsV2 item : list) {
            // Null entries are skipped and do not advance currentIndex, so later items in the same
            // page move up one slot.
            if (item == null) {
                continue;
            }

            // transType
            GetListEntityContentsV2.Contents contents = item.contents;
            contents.targetTransType = ContentsUtil.getTransType(contents);

            // ExpireScreenView
            GetListEntityContentsV2.Contents contentsInner = (new GetListEntityContentsV2()).new Contents();
            GetListEntityContentsV2.Contents.ExpireScreenView expireScreenView = contentsInner.new ExpireScreenView();
            Map<String, String> expireInfo = ContentsUtil.getExpireInfo(item.transGetListEntityContents(), DmmDate.convertDate(mCurrentTime));

            expireScreenView.download_expire = expireInfo.get("download_expire");
            expireScreenView.stream_expire = expireInfo.get("stream_expire");
            // Objects.equals makes a missing flag key read as false rather than throwing.
            expireScreenView.unproduct_flag = Objects.equals(expireInfo.get("unproduct_flag"), "true");
            expireScreenView.watchable_flag = Objects.equals(expireInfo.get("watchable_flag"), "true");

            item.contents.expireScreenView = expireScreenView;

            if (!isMarkingData) {
                mContentList.add(item);
            } else {
                // Bookmark items go to their absolute position: (page - 1) * limit plus the count
                // of non-null items already placed from this page.
                mMarkingContentList.set((page - 1) * limit + currentIndex, item);
                ++currentIndex;
            }
        }
    }

    /**
     * 購入済み作品一覧データを取得
     *
     * @param page 表示したいページ数
     * @param isMarkingData ブックマークページの判定結果
     * @param sort 並び替え順
     */
    public void getListData(int page, boolean isMarkingData, PurchasedListApiV2.Sort sort) {
        // Pages are 1-based; anything below 1 returns with no callback.
        if (page < 1) {
            return;
        }

        int limit = mPurchasedListApi.getListPagePerLimit();
        // A short last page is complete once the cache holds every content.
        int index = Math.min(page * limit, mCurrentContentTotal);

        // ブックマーク済みコンテンツ取得のとき
        if (isMarkingData) {
            // キャッシュを利用せずコンテンツ取得処理を呼び出す
            mPurchasedListApi.connectGetData(page, true, sort);
        } else {  // 通常のコンテンツ取得のとき
            // 取得済みのコンテンツで足りる場合はそこから返す
            if (mContentList.size() >= index && (page - 1) * limit < index) {
                // Example with a limit of 20 and a total of 45: page 3 returns items 40 to 44 from
                // a cache of 45. Before any normal response the total is 0, so the start test
                // fails and the API is asked. index is also computed for bookmark requests but is
                // only used here.
                List<GetListEntityContentsV2> list = mContentList.subList(
                        (page - 1) * limit,
                        index
                );

                GetListEntityV2 entity = new GetListEntityV2();
                GetListEntityV2 entityReplacement = new GetListEntityV2();
                // Data is an inner class, hence the extra entity used only as its enclosing
                // instance; only the list and the total are filled in.
                GetListEntityV2.Data data = entityReplacement.new Data();
                entity.data = data;
                entity.data.list = list;
                entity.data.contentTotal = mCurrentContentTotal;

                Gson gson = new Gson();
                String cbName = responseCallbackName();  // isMarkingData=false
                UnityPlayer.UnitySendMessage(mGameObjectName, cbName, gson.toJson(entity));
            } else {
                // 取得済みのコンテンツで足りないので取得処理を呼び出す
                mPurchasedListApi.connectGetData(page, false, sort);
            }
        }
    }

    public String getCurrentTime() {
        return mCurrentTime;
    }

    public void setMemberId(String memberId) {
        mPurchasedListApi.setMemberId(memberId);
    }

    public void setGameObjectName(String gameObject) {
        mGameObjectName = gameObject;
    }

    // API 側からの応答コールバック
    @Override
    public void onResponse(GetListEntityV2 entity, int page, boolean isMarkingData) {
        Gson gson = new Gson();
        // entity.data is read without a check; a null list returns before caching, and Unity
        // receives no message.
        if (entity.data.list == null) {
            return;
        }

        setContentListData(entity, page, isMarkingData);

        String cbNameSuffix = isMarkingData ? "Marking" : "";  // 例: OnResponse2DMarking
        // A bookmark response for VR goes to OnResponseVRMarking, and a normal one goes to
        // OnResponseVR.
        String cbName = responseCallbackName() + cbNameSuffix;
        UnityPlayer.UnitySendMessage(mGameObjectName, cbName, gson.toJson(entity));
    }

    // API 側からのエラーコールバック
    @Override
    public void onError(String message) {
        String msg = (message != null) ? message : "";
        UnityPlayer.UnitySendMessage(mGameObjectName, UNITY_PURCHASED_LIST_CONTROLLER_ERROR_CALLBACK, msg);
    }

    /**
     * Only changes which cache getContentList returns; the stored items are not touched.
     */
    public void setIsMarkingList(boolean isMarkingList) {
        this.isMarkingList = isMarkingList;
    }
}
