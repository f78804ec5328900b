/*
 * Hosts the DRM library's video facade for a Unity player and turns its results into Unity
 * messages. getFacade creates the facade on first use, with MySink as its callback. When the
 * facade asks for rights, MySink clears all WebView cookies, writes the two ID cookies taken from
 * the fragment arguments, and starts AcquireRightsActivityLv8 for a result. onActivityResult gives
 * success back to the facade and turns each failure into a JSON message for the Unity object named
 * by gameObjectName. A successful rights check reaches the subclass through onRightsChecked. Set
 * the file name and game object name before a result arrives, because both are read when messages
 * are built.
 */
package com.galratix.app.player;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import jp.co.ixnerex.drm.android.pub.WsdAcquireRightsInteraction;
import jp.co.ixnerex.drm.android.pub.WsdVideoInteraction;

/**
 * DMM動画プレイヤー用のフラグメント。
 * ライセンス認証やCookieManagerの処理を含む。
 */
public abstract class DrmMediaHostFragment extends Fragment {
    private static final String UNITY_PLAYER_CONTROLLER = "PlayerSceneController";
    /**
     * Unity method names that receive the error JSON. The server-error callback is used only for
     * DRM errors in the DEFAULT case; every other failure goes to the auth-error callback.
     */
    private static final String UNITY_PLAYER_CONTROLLER_AUTH_ERROR_CALLBACK = "OnDrmAuthError";
    private static final String UNITY_PLAYER_CONTROLLER_SERVER_ERROR_CALLBACK = "OnDrmServerError";

    /**
     * Cookie target URLs; each ID cookie is written once for each of the two sites.
     */
    private static final String COM_URL = "https://www.galratix.com/";
    private static final String COJP_URL = "https://www.dmm.co.jp/";

    /**
     * Request code for the rights activity; results that arrive with any other code are only
     * logged.
     */
    protected static final int REQUEST_CODE_AcquireRights = 32101;
    // Cookie用のタグ
    protected static final String COOKIE_SECURE_ID = "secid";
    /**
     * These two keys also name the fragment arguments the cookie values come from, as
     * PlayerFragment.newInstance stores them.
     */
    protected static final String COOKIE_UNIQUE_ID = "dmm_app_uid";

    private static final String LICENSE_ERROR_MESSAGE = "ライセンス認証が失敗しました。\nお手数ですが再度ログインしてください。";

    private final MySink mySink = new MySink();

    /**
     * Created on first use by getFacade, which needs the fragment to be attached to an activity.
     */
    private WsdVideoInteraction.Facade mFacade;
    protected String gameObjectName;
    protected String fileName;

    protected WsdVideoInteraction.Facade getFacade() {
        if (mFacade == null) mFacade = WsdVideoInteraction.newFacade(
                getActivity().getApplicationContext(), mySink);
        return mFacade;
    }

    /**
     * Builds the JSON that Unity receives. For example, fileName "a.mp4" and message "x" give an
     * object with "fileName":"a.mp4" and "message":"x"; HashMap does not fix the key order.
     */
    protected String getSendMessage(String fileName, String message) {
        Gson gson = new Gson();
        Map<String, String> messageMap = new HashMap<>();
        messageMap.put("fileName", fileName);
        messageMap.put("message", message);
        return gson.toJson(messageMap);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores what onSaveInstanceState stored, so the facade state survives when the activity
        // is recreated.
        getFacade().restoreInstanceState(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_AcquireRights) {
            final WsdAcquireRightsInteraction.ResultCode code =
                    WsdAcquireRightsInteraction.ResultCode.from(resultCode);

            // ライセンス取得成功の場合
            if (code == WsdAcquireRightsInteraction.ResultCode.ACQUIRED) {
                // Facadeが結果を処理しなかった場合は現在の画面を終了する
                if (!getFacade().onAcquireRightsResult(resultCode, data))
                    getActivity().finish();
                // Success returns here without any Unity message, and the facade is not closed on
                // this path. If the facade says it did not handle the result, the host activity is
                // finished.
                return;
            }

            // ライセンス取得失敗の場合
            getFacade().closeSilently();

            // ライセンス認証失敗時の挙動をresultCodeごとに設定
            switch (code) {
                // DRMやサーバー周りの要因か最大期間を終えていて、アウトな場合
                case DEFAULT:
                    // ライセンス取得失敗でもDRMエラーかのフラグが返ってきたかを判別
                    boolean isDrmError = false;
                    // With no intent the failure counts as non-DRM, so a null intent produces the
                    // expiry message. With an intent that lacks the extra, the default true treats
                    // it as a DRM error. For example, webFormError("x") sets false, so the page
                    // text is dropped and the expiry text goes to OnDrmAuthError.
                    if (data != null) {
                        isDrmError = data.getBooleanExtra("isDrmError", true);
                    }
                    // エラーメッセージの取得
                    String errorMessage = data != null ? data.getStringExtra("errorMessage") : "";

                    // DRMエラーなら
                    if (isDrmError) {
                        // A null or empty message, such as the one onReceivedError sends, is
                        // replaced by a generic communication-failure text before it goes to
                        // OnDrmServerError.
                        if (errorMessage == null || errorMessage.length() == 0) {
                            errorMessage = "サーバーとの通信に失敗しました。";
                        }
                        String message = getSendMessage(fileName, errorMessage);
                        FirebaseCrashlytics.getInstance().log("[DrmMediaHostFragment]drm error: " + errorMessage);
                        // 動画上のエラーメッセージ表示に必要な処理を投げる
                        UnityPlayer.UnitySendMessage(gameObjectName, UNITY_PLAYER_CONTROLLER_SERVER_ERROR_CALLBACK, message);
                    } else {
                        // 認証切れとか
                        String errorMsg = "ページの有効期限が切れました。再度ログインしてください。";
                        String message = getSendMessage(fileName, errorMsg);
                        FirebaseCrashlytics.getInstance().log("[DrmMediaHostFragment]expired: " + errorMsg);
                        // 動画上のエラーメッセージ表示に必要な処理を投げる
                        UnityPlayer.UnitySendMessage(gameObjectName, UNITY_PLAYER_CONTROLLER_AUTH_ERROR_CALLBACK, message);
                    }

                    break;

                // ライセンス取得しなかった場合
                case REJECTED:
                    // REJECTED, ESCAPING and the default branch each send a fixed text to the
                    // auth-error callback and log it to Crashlytics. Only the default branch also
                    // logs the raw result code and the intent.
                    String rejectedMsg = "ライセンス取得に失敗しました。";
                    String m1 = getSendMessage(fileName, rejectedMsg);
                    FirebaseCrashlytics.getInstance().log("[DrmMediaHostFragment]rejected: " + rejectedMsg);
                    // 動画上のエラーメッセージ表示に必要な処理を投げる
                    UnityPlayer.UnitySendMessage(gameObjectName, UNITY_PLAYER_CONTROLLER_AUTH_ERROR_CALLBACK, m1);
                    break;

                // 途中で抜けた場合
                case ESCAPING:
                    String escapeMsg = "ライセンス確認が中断されました。";
                    String m2 = getSendMessage(fileName, escapeMsg);
                    FirebaseCrashlytics.getInstance().log("[DrmMediaHostFragment]escaping: " + escapeMsg);
                    // 動画上のエラーメッセージ表示に必要な処理を投げる
                    UnityPlayer.UnitySendMessage(gameObjectName, UNITY_PLAYER_CONTROLLER_AUTH_ERROR_CALLBACK, m2);
                    break;

                // それ以外のエラー
                default:
                    String defaultMsg = "ライセンス確認に失敗しました。";
                    String m3 = getSendMessage(fileName, defaultMsg);
                    String dataString = "null";
                    if (data != null) {
                        dataString = data.toString();
                    }
                    FirebaseCrashlytics.getInstance().log("[DrmMediaHostFragment]unknown resultCode: " + resultCode + ", intent: " + dataString);
                    // 動画上のエラーメッセージ表示に必要な処理を投げる
                    UnityPlayer.UnitySendMessage(gameObjectName, UNITY_PLAYER_CONTROLLER_AUTH_ERROR_CALLBACK, m3);
                    break;
            }
        } else {
            // Results for other request codes are logged to Crashlytics and otherwise ignored.
            String dataString = "null";
            if (data != null) {
                dataString = data.toString();
            }
            FirebaseCrashlytics.getInstance().log("[DrmMediaHostFragment]unknown requestCode: " + requestCode + ", resultCode: " + resultCode + ", intent: " + dataString);
        }
    }

    @Override
    public void onDestroyView() {
        // If no facade exists yet, getFacade creates one here only so that it can be closed.
        getFacade().closeSilently();
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the facade state that onActivityCreated restores.
        getFacade().saveInstanceState(outState);
    }

    /**
     * Called through MySink when the facade reports a successful rights check, with the URI the
     * facade supplies.
     */
    public abstract void onRightsChecked(Uri urlWithTicket);

    public void setFileName(String name) {
        fileName = name;
    }

    public void setGameObjectName(String name) {
        gameObjectName = name;
    }

    /**
     * Receives the facade's callbacks; it is handed to the facade when getFacade creates it.
     */
    private class MySink implements WsdVideoInteraction.Sink {
        /**
         * Cookie削除の完了後に呼ばれ、IDをCookieに設定してライセンス認証Activityを開く
         * @param param    ライセンス取得の開始パラメータ
         * @param hasCookie CookieManagerのremoveAllCookiesの結果
         */
        private void startAcquireRights(WsdAcquireRightsInteraction.StartParam param, Boolean hasCookie) {
            Intent intent = new Intent(getActivity(), AcquireRightsActivityLv8.class);

            // CookieにIDを設定
            setCookieId(COOKIE_SECURE_ID, getParam(COOKIE_SECURE_ID));
            // If an argument is missing, getParam returns null, and string concatenation then
            // writes a cookie such as "secid=null".
            setCookieId(COOKIE_UNIQUE_ID, getParam(COOKIE_UNIQUE_ID));

            // ライセンス認証を開始する
            intent = param.putExtra(intent);
            // The StartParam extras are added to the intent so the library's activity can run the
            // acquisition; its outcome returns through onActivityResult under
            // REQUEST_CODE_AcquireRights.
            startActivityForResult(intent, REQUEST_CODE_AcquireRights);
        }

        private String getParam(String key) {
            Bundle arguments = getArguments();
            if (arguments == null) {
                return null;
            }
            return arguments.getString(key);
        }

        /**
         * Cookieを設定
         */
        private void setCookie(String cookieValueDmmCom, String cookieValueDmmCoJp)
        {
            CookieManager cookieManager = CookieManager.getInstance();
            // Cookieを受け付ける
            cookieManager.setAcceptCookie(true);
            // Example: setCookieId("secid", "abc") writes "secid=abc; path=/; domain=.galratix.com",
            // plus the same value for .dmm.co.jp.
            cookieManager.setCookie(COM_URL, cookieValueDmmCom + "; path=/; domain=.galratix.com");
            // The leading dot in the domain attribute makes each cookie apply to that site's
            // subdomains as well.
            cookieManager.setCookie(COJP_URL, cookieValueDmmCoJp + "; path=/; domain=.dmm.co.jp");
            // Cookieを保存する
            cookieManager.flush();
        }

        /**
         * CookieのIDを設定
         */
        private void setCookieId(String key, String secureID)
        {
            // Both sites receive the same key=value pair.
            setCookie(key + "=" + secureID, key + "=" + secureID);
        }

        @Override
        public void onAcquireRights(final WsdAcquireRightsInteraction.StartParam param) {
            CookieManager cookieManager = CookieManager.getInstance();
            // removeAllCookies runs asynchronously, so the ID cookies are set inside its callback;
            // setting them earlier would let the removal wipe them.
            MySink sink = this;
            // 既存のCookieを全て削除してからライセンス認証を開始する
            cookieManager.removeAllCookies(b -> sink.startAcquireRights(param, b));
        }

        @Override
        public void onError(final Exception e) {
            // Facade errors are recorded to Crashlytics and the facade is closed; no Unity message
            // is sent on this path.
            FirebaseCrashlytics.getInstance().recordException(e);
            getFacade().closeSilently();
        }

        @Override
        public void onRightsChecked(Uri result) {
            // Passes the result to the outer fragment's abstract hook, which subclasses such as
            // PlayerFragment implement.
            DrmMediaHostFragment.this.onRightsChecked(result);
        }
    }
}
