/*
 * Keeps process-wide state. onCreate stores the running instance in a static field, which other
 * classes read through getInstance and use as their Context, and it registers the HDMI receiver.
 * getInstance returns null until onCreate has run. The selected DeviceType starts as OCULUS_GEAR
 * and drives three getters, each mapping the device to a fixed identifier string that the request
 * classes send. setDeviceType takes the constant name, such as OCULUS_GO, not the getString text,
 * and Enum.valueOf throws for any other string.
 */
package com.galratix.app;

import android.app.Application;
import android.os.Build;

import jp.co.ixnerex.drm.android.os.hdmi.HdmiBroadcastReceiver;

// アプリケーション全体で必要となる変数などを保持するクラス
public class NativeApplication extends Application {

    /** 自身のインスタンス */
    private static NativeApplication instance;
    public static NativeApplication getInstance() { return instance; }

    /** デバイス種別 */
    public enum DeviceType {
        OCULUS_GEAR("oculus_gear"),
        OCULUS_GO("oculus_go"),
        OCULUS_QUEST("oculus_quest"),
        OCULUS_QUEST2("oculus_quest2"),
        XPERIA_VR("xperiavr");

        private final String text;

        DeviceType(final String text) {
            this.text = text;
        }

        public String getString() {
            return text;
        }
    }

    /** デバイス種別 */
    private DeviceType mDeviceType = DeviceType.OCULUS_GEAR;

    /** デバイス種別取得 */
    public DeviceType getDeviceType() { return this.mDeviceType; }

    /** デバイス種別設定 (列挙名から変換) */
    public void setDeviceType(String value) { this.mDeviceType = DeviceType.valueOf(value); }

    /**
     * ユーザーエージェント種別
     */
    public String getUserAgent() {
        switch (getDeviceType()) {
            case OCULUS_GEAR:
                return "OCULUSGEAR_DMMVRPLAY";
            case OCULUS_GO:
                return "OCULUSGO_DMMVRPLAY";
            case OCULUS_QUEST:
                return "OCULUSQUEST_DMMVRPLAY";
            case OCULUS_QUEST2:
                return "OCULUSQUEST2_DMMVRPLAY";
            case XPERIA_VR:
                return "XPERIAVR_DMMVRPLAY";
        }
        // This return is needed because Java does not count a switch over an enum as covering
        // every constant. It repeats the OCULUS_GEAR value.
        return "OCULUSGEAR_DMMVRPLAY";
    }

    /**
     * VRアプリ種別
     */
    public String getVrAppliType() {
        // These values drop the underscore used in getString, so OCULUS_GO gives oculusgo rather
        // than oculus_go.
        switch (getDeviceType()) {
            case OCULUS_GEAR:
                return "oculusgear";
            case OCULUS_GO:
                return "oculusgo";
            case OCULUS_QUEST:
                return "oculusquest";
            case OCULUS_QUEST2:
                return "oculusquest2";
            case XPERIA_VR:
                return "xperiavr";
        }
        return "oculusgear";
    }

    /**
     * アプリ種別
     */
    public String getAppType() {
        switch (getDeviceType()) {
            case OCULUS_GEAR:
                return "DMMVRPLAYER_OCULUSGEAR";
            case OCULUS_GO:
                return "DMMVRPLAYER_OCULUSGO";
            case OCULUS_QUEST:
                return "DMMVRPLAYER_OCULUSQUEST";
            case OCULUS_QUEST2:
                return "DMMVRPLAYER_OCULUSQUEST2";
            case XPERIA_VR:
                return "DMMVRPLAYER_XPERIAVR";
        }
        return "DMMVRPLAYER_OCULUSGEAR";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // HDMI の状態を HdmiRegistry に書くのはこのレシーバーだけ (DRM 再生の HDMI 出力禁止が読む)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // RECEIVER_EXPORTED and this three-argument overload exist only from API 33
            // (TIRAMISU), so older versions use the two-argument form. Nothing here unregisters
            // the receiver.
            registerReceiver(new HdmiBroadcastReceiver(), HdmiBroadcastReceiver.newIntentFilter(), RECEIVER_EXPORTED);
        } else {
            registerReceiver(new HdmiBroadcastReceiver(), HdmiBroadcastReceiver.newIntentFilter());
        }
    }
}
