/*
 * Holds one PurchasedListController for each Type constant, UNKNOWN included, and fans cancel,
 * clear and member-id calls out to all of them. getContentListController looks one up by type.
 */
package com.galratix.app.controller;

import java.util.HashMap;
import java.util.Map;

public class PurchasedListControllerArray {

    private Map<PurchasedListController.Type, PurchasedListController> mContentListControllerMap = new HashMap<>();

    private final PurchasedListController.Type[] kTypes = PurchasedListController.Type.class.getEnumConstants();
    {
        for (PurchasedListController.Type type : kTypes) {
            mContentListControllerMap.put(type, new PurchasedListController(type));
        }
    }


    public PurchasedListController getContentListController(PurchasedListController.Type type) {
        return mContentListControllerMap.get(type);
    }

    public void cancelConnectGetListAll() {
        for (PurchasedListController v : mContentListControllerMap.values()) {
            v.cancelConnectGetList();
        }
    }

    public void clearContentListControllerAll() {
        for (PurchasedListController v : mContentListControllerMap.values()) {
            v.clearContentList();
        }
    }

    public void setMemberId(String memberId) {
        for (PurchasedListController.Type type : kTypes) {
            mContentListControllerMap.get(type).setMemberId(memberId);
        }
    }
}
