/*
 * Holds one PurchasedListControllerV2 per Type constant, UNKNOWN included, and forwards cancel,
 * the member id and the game object name to every controller. Bookmark-list selection and clearing
 * act on a single type.
 */
package com.galratix.app.controller;

import java.util.HashMap;
import java.util.Map;

public class PurchasedListControllerV2Array {

    private Map<PurchasedListControllerV2.Type, PurchasedListControllerV2> mContentListControllerMap = new HashMap<>();

    private final PurchasedListControllerV2.Type[] kTypes = PurchasedListControllerV2.Type.class.getEnumConstants();
    {
        for (PurchasedListControllerV2.Type type : kTypes) {
            mContentListControllerMap.put(type, new PurchasedListControllerV2(type));
        }
    }


    public PurchasedListControllerV2 getContentListController(PurchasedListControllerV2.Type type) {
        return mContentListControllerMap.get(type);
    }

    public void cancelConnectGetListAll() {
        for (PurchasedListControllerV2 v : mContentListControllerMap.values()) {
            v.cancelConnectGetList();
        }
    }

    public void setMemberId(String memberId) {
        for (PurchasedListControllerV2.Type type : kTypes) {
            mContentListControllerMap.get(type).setMemberId(memberId);
        }
    }

    public void setGameObjectName(String gameObject) {
        for (PurchasedListControllerV2.Type type : kTypes) {
            mContentListControllerMap.get(type).setGameObjectName(gameObject);
        }
    }

    public void useMarkingContentList(boolean isUseMarkingList, PurchasedListControllerV2.Type type) {
        // Switches only which cache getContentList returns for that one type.
        mContentListControllerMap.get(type).setIsMarkingList(isUseMarkingList);
    }

    public void clearContentListController(PurchasedListControllerV2.Type type) {
        // Clears both the normal and the bookmark caches for that type; the other types are left
        // as they are.
        mContentListControllerMap.get(type).clearContentList();
    }
}
