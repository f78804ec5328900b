/*
 * Shows the rights issuer's page in a WebView that stays hidden until the first page finishes
 * loading. When the page starts a download whose mimetype is WSDRM rights, the activity starts an
 * AcquireResultTask with the content URI and the download URL. That task sets the result and
 * finishes the activity. A loading dialog covers page loads, and a license-acquisition dialog is
 * posted after creation. The destroyed flag stops dialog work after onDestroy.
 */
package jp.co.ixnerex.drm.android.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.ixnerex.drm.android.AcquireRightsAsyncTask;
import jp.co.ixnerex.drm.android.AcquireRightsTask;
import jp.co.ixnerex.drm.android.pub.WsdAcquireRightsInteraction;
import jp.co.ixnerex.toolbox.util.TbLog;
import jp.co.ixnerex.toolbox.webkit.TbWebView;
import jp.co.ixnerex.toolbox.webkit.ZoomWebView;

/**
 * ライセンス発行元のページをWebViewで表示し, 遵守事項のダウンロードを受けて取得処理を行う.
 */
@SuppressLint("SetJavaScriptEnabled")
public class AcquireRightsActivity extends Activity {
	/**
	 * Created on the main thread in onCreate, so posted dialog tasks run on the UI thread.
	 */
	Handler handler;
	/**
	 * The live acquisition task. AcquireResultTask compares itself to this field to decide whether
	 * its result still counts.
	 */
	AcquireRightsAsyncTask rightsTask;
	private WsdAcquireRightsInteraction.StartParam startParam;
	final TbLog log = TbLog.from(this);
	private WebView webView;
	private final String webViewStateKey = "webViewState";
	/**
	 * Set in onDestroy and checked before any dialog is shown or removed.
	 */
	boolean destroyed = false;

	@Override
	public void onBackPressed() {
		// Back steps through WebView history first. At the first page it leaves with ESCAPING.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			setResult(WsdAcquireRightsInteraction.ResultCode.ESCAPING.toInt());
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		startParam = WsdAcquireRightsInteraction.StartParam.from(getIntent());
		webView = setupWebView();
		setContentView(webView);
		webView.loadUrl(startParam.rightsIssuer);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// These are managed dialogs. removeDialog discards the instance, so the next showDialog
		// builds it again.
		switch (id) {
			case DialogId.WEB_PAGE_LOADING: {
				ProgressDialog dialog = new ProgressDialog(this);
				dialog.setMessage("ライセンス要求を処理中です…");
				// Only the loading dialog can be cancelled into an ESCAPING exit. The acquisition
				// dialog has no cancel listener.
				dialog.setOnCancelListener(new CancelListener(this));
				return dialog;
			}
			case DialogId.LICENSE_ACQUISITION: {
				ProgressDialog dialog = new ProgressDialog(this);
				dialog.setMessage("ライセンスを取得しています…");
				return dialog;
			}
			default:
				return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onDestroy() {
		destroyed = true;

		if (rightsTask != null) {
			// cancel(false) lets running work finish, but AsyncTask delivers onCancelled rather
			// than onPostExecute for a cancelled task. Nulling the field also makes
			// AcquireResultTask ignore any result.
			rightsTask.cancel(false);
			rightsTask = null;
		}
		ZoomWebView.onDestroyActivity(webView);
		super.onDestroy();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		if (destroyed) {
			return;
		}
		// Posted so the acquisition dialog is shown after creation completes, not during it.
		handler.post(new ShowDialogTask(this));
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Uses the same key as onSaveInstanceState so the WebView's history survives re-creation.
		TbWebView.restoreInstanceState(webView, savedInstanceState, webViewStateKey);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		TbWebView.saveInstanceState(webView, outState, webViewStateKey);
		super.onSaveInstanceState(outState);
	}

	protected WebView setupWebView() {

		WebView view = new ZoomWebView(this);
		WebSettings settings = view.getSettings();
		// The user agent is extended before any page loads, so the issuer sees it on the first
		// request.
		String ua = AcquireRightsTask.appendUserAgent(this, settings.getUserAgentString());
		settings.setUserAgentString(ua);
		log.d("UserAgentString: " + ua);

		view.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		view.setWebViewClient(new InnerWebViewClient());
		view.setDownloadListener(new InnerDownloadListener());
		view.getSettings().setJavaScriptEnabled(true);
		// The view stays hidden until onPageFinished makes it visible.
		view.setVisibility(View.GONE);

		return view;
	}

	/**
	 * 遵守事項のダウンロードを受け付ける
	 */
	protected class InnerDownloadListener implements DownloadListener {
		final AcquireRightsActivity activity = AcquireRightsActivity.this;

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength) {

			log.d("onDownloadStart: mimetype=" + mimetype);

			if (destroyed) {
				log.d("Inner Activity destroyed!!");
				return;
			}
			// 遵守事項の場合
			if (AcquireRightsTask.isMimetypeWsdrmRights(mimetype)) {
				// 遵守事項用AsyncTask
				rightsTask = new AcquireResultTask(this, getApplicationContext());
				// 遵守事項要求
				log.d("WsdrmIssuer.execute");
				rightsTask.execute(new AcquireRightsTask.Entry(startParam.contentUri, url));

			} else {
				if (destroyed) {
					return;
				}
				// A download that is not rights only dismisses the acquisition dialog.
				handler.post(new DismissDialogTask(AcquireRightsActivity.this));
			}
		}
	}

	/**
	 * ページの読み込みに合わせてダイアログを切り替える
	 */
	public class InnerWebViewClient extends WebViewClient {
		protected InnerWebViewClient() {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			log.d("WebViewClient.onPageFinished: " + url);
			webView.setVisibility(View.VISIBLE);
			webView.requestFocus();
			if (!destroyed) {
				removeDialog(DialogId.WEB_PAGE_LOADING);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			log.d("WebViewClient.onPageStarted: " + url);

			if (!destroyed) {
				// A new page load swaps the acquisition dialog for the loading dialog.
				removeDialog(DialogId.LICENSE_ACQUISITION);
				showDialog(DialogId.WEB_PAGE_LOADING);
			}
		}

		/**
		 * 一部のエラーを除き, エラーダイアログを表示する.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			log.d("WebViewClient.onReceivedError: " + failingUrl);
			
			// 以下のエラーではダイアログを出さない
			switch (errorCode) {
			// These connection and URL errors return without an alert.
			case WebViewClient.ERROR_HOST_LOOKUP:
			case WebViewClient.ERROR_CONNECT:
			case WebViewClient.ERROR_BAD_URL:
			case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
			case WebViewClient.ERROR_FILE:
				return;
			}
				
			// その他のエラー
			if (destroyed) {
				return;
			}
				
			String title = "データアクセスエラー";
			// File-not-found gets its own title; every other error keeps the data-access title.
			if (errorCode == WebViewClient.ERROR_FILE_NOT_FOUND) {
				title = "ファイルに問題があります";
			}

			new AlertDialog.Builder(AcquireRightsActivity.this)
			.setTitle(title)
			.setMessage(description)
			.setPositiveButton(android.R.string.ok, null)
			.create()
			.show();
		}
	}
}
