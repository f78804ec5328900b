// Stand-in for what Android and its WebView do on the rights-acquisition path, which Robolectric leaves undone: start
// the activity the app started for a result, load its WebView's page (a non-HTML answer goes to the WebView's
// DownloadListener, as a browser hands on a download; a page to its WebViewClient), and hand the result back.
package com.galratix.stub.drm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;

public final class HostActivities {
    private HostActivities() {
    }

    /**
     * On the main thread: runs the next activity that host started for a result until it finishes (20 s at most),
     * then delivers its result to host. Returns false when host started none (a plain start is the system's part).
     */
    public static boolean runNextStartedForResult(Activity host) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        if (started == null || started.requestCode < 0) {
            return false;
        }
        Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, started.intent).setup();
        Activity activity = controller.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content.getChildCount() > 0 && content.getChildAt(0) instanceof WebView) {
            load((WebView) content.getChildAt(0));
        }
        for (int i = 0; i < 1000 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        ShadowActivity finished = shadowOf(activity);
        controller.pause().stop().destroy();
        shadowOf(host).receiveResult(started.intent, finished.getResultCode(), finished.getResultIntent());
        return true;
    }

    private static void load(WebView web) throws Exception {
        ShadowWebView shadow = shadowOf(web);
        String url = shadow.getLastLoadedUrl(), agent = web.getSettings().getUserAgentString();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("User-Agent", agent);
        connection.getResponseCode();
        String type = connection.getContentType() == null ? "text/html" : connection.getContentType().split(";")[0].trim();
        String disposition = connection.getHeaderField("Content-Disposition");
        long length = connection.getContentLengthLong();
        connection.disconnect();
        if (!type.equals("text/html") && shadow.getDownloadListener() != null) {
            shadow.getDownloadListener().onDownloadStart(url, agent, disposition, type, length);
        } else {
            shadow.getWebViewClient().onPageStarted(web, url, null);
            shadow.getWebViewClient().onPageFinished(web, url);
        }
    }
}
