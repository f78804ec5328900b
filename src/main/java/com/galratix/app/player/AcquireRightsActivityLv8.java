/*
 * Extends the DRM library's rights screen so that failures end the activity with a result the host
 * fragment can read. setupWebView adds a JavaScript bridge and an error-reporting WebViewClient,
 * and builds a runnable that injects a page-scanning script. onCreate schedules that runnable, and
 * each run schedules itself again every 100 ms until onDestroy clears the handler. Every failure
 * path goes through finishWithError, which returns result code DEFAULT with the extras isDrmError
 * and errorMessage that DrmMediaHostFragment.onActivityResult reads.
 */
package com.galratix.app.player;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import jp.co.ixnerex.drm.android.browser.AcquireRightsActivity;
import jp.co.ixnerex.drm.android.pub.WsdAcquireRightsInteraction;

/**
 * ライセンス取得で使う
 */
public class AcquireRightsActivityLv8 extends AcquireRightsActivity {
    private static final String LICENSE_ERROR_MESSAGE = "ライセンス認証が失敗しました。\nお手数ですが再度ログインしてください。";
    /**
     * Delay in milliseconds between page scans.
     */
    private static final int WEB_FORM_CHECKER_INTERVAL = 100;

    private WebView webView;
    /**
     * Created on the thread that constructs the activity, so posted runnables run on that thread's
     * looper.
     */
    private Handler webFormHandler = new Handler();
    private Runnable webFormRunnable;

    /**
     * The isFinishing guard matters because the polling and the WebViewClient callbacks can report
     * several errors before the activity is gone; only the first one sets the result. A null
     * errorMessage with isDrmError true makes the fragment use its own server-failure text
     * instead.
     */
    private void finishWithError(String errorMessage, boolean isDrmError) {
        if (!isFinishing()) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isDrmError", isDrmError);
            bundle.putString("errorMessage", errorMessage);
            intent.putExtras(bundle);
            setResult(WsdAcquireRightsInteraction.ResultCode.DEFAULT.toInt(), intent);
            finish();
        }
    }

    private void startWebFormChecker() {
        webFormHandler.postDelayed(webFormRunnable, WEB_FORM_CHECKER_INTERVAL);
    }

    private  void stopWebFormChecker() {
        // Passing null removes every pending callback and message of this handler, which ends the
        // self-rescheduling loop.
        webFormHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startWebFormChecker();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopWebFormChecker();
    }

    @Override
    protected WebView setupWebView() {
        // デバッグビルドではWebViewのデバッグを可能にする
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // Reached only when both conditions hold; the method exists only from API 19, hence
            // the version test.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webView = super.setupWebView();
        // WebViewのエラーメッセージとかを取得するためブリッジ設置
        webView.addJavascriptInterface(new JavascriptWebForm(), "androidWebForm");
        // WebView読み込み時に JavaScriptを許可する
        webView.getSettings().setJavaScriptEnabled(true);
        // WebViewClientを更新する
        webView.setWebViewClient(new MyWebViewClient());
        // WebView上のエラーを取得したりするrunnable
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webFormRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // 画面のエラー周りを探して上記にあるfinishWithErrorを呼び出す
                        webView.loadUrl("javascript:" +
                                "if(document.body.innerHTML.search(\"ErrorCode\") > 0) {" +
                                    "var errorText = document.getElementsByClassName(\"main\")[0].getElementsByTagName(\"p\")[0].textContent;" +
                                    "androidWebForm.drmFormError(errorText);" +
                                "}" +
                                "else if(document.getElementsByClassName(\"dm-error\").length > 0) {" +
                                    "var errorText = document.getElementsByClassName(\"dm-error\")[0].getElementsByTagName(\"em\")[0].textContent;" +
                                    "androidWebForm.webFormError(errorText);" +
                                "}");

                        // Scheduling again from inside run keeps the scan going at the fixed
                        // interval; only stopWebFormChecker ends it.
                        startWebFormChecker();
                    }
                };
            }
        });
        return webView;
    }

    private class MyWebViewClient extends AcquireRightsActivity.InnerWebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            finishWithError(null, true);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error ends the screen as a DRM error with the fixed re-login text, which the
            // fragment forwards to the Unity server-error callback.
            finishWithError(LICENSE_ERROR_MESSAGE, true);
        }
    }

    /**
     * drmFormError reports the page's ErrorCode text as a DRM error, which the fragment sends to
     * OnDrmServerError. webFormError marks the error as non-DRM, so the fragment drops the text
     * and sends its own expiry message.
     */
    private class JavascriptWebForm {
        @JavascriptInterface
        public void drmFormError(String errorMessage) {
            finishWithError(errorMessage, true);
        }

        @JavascriptInterface
        public void webFormError(String errorMessage) {
            finishWithError(errorMessage, false);
        }
    }
}
