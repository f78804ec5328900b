/*
 * Relays an SD card mount broadcast to the Unity object SettingPanel by calling its MountedSDCard
 * method with an empty message. The intent's contents are ignored.
 */
package com.galratix.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

public class SDCardMountReceiver extends BroadcastReceiver {

    private static final String UNITY_SETTINGS_PANEL_NAME = "SettingPanel";
    private static final String UNITY_SETTINGS_PANEL_SDCARD_MOUNTED = "MountedSDCard";

    @Override
    public void onReceive(Context context, Intent intent) {
        UnityPlayer.UnitySendMessage(UNITY_SETTINGS_PANEL_NAME, UNITY_SETTINGS_PANEL_SDCARD_MOUNTED, "");
    }

}
