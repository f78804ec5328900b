/*
 * Exercises the streaming requests and DRM URL resolution through the activity and the test server
 * that ActivityTestBase supplies. Each test starts a request, then blocks on await for a named
 * message and checks the third field of what arrives. The first test depends on call order:
 * getPurchasedList must be answered before getStreamingContentInfo and getStreaming can resolve
 * list index 2. The last test exercises the system-bar helper on its own.
 */
package com.galratix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.galratix.app.api.ContentInfoApi;
import com.galratix.app.api.StreamingUrlApi;
import com.galratix.app.controller.ContentInfoController;
import com.galratix.app.player.PlayerFragment;
import com.galratix.app.vrplayer.entity.connection.GetContentInfoEntity;
import com.galratix.app.vrplayer.entity.connection.GetListEntityContents;
import com.galratix.stub.drm.HostActivities;
import com.galratix.stub.drm.LicenceServerStub;

import jp.co.ixnerex.drm.android.video.view.SystemBarOperation;
import jp.co.ixnerex.drm.android.video.view.SystemBarStockOperation;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicBoolean;

/** Streaming jobs: content info and URL from the web API, and the DRM proxy URL through the player fragment. */
public class DrmStreamingTest extends ActivityTestBase {
    /**
     * Receiver name passed as the first argument to the requests in this class.
     */
    private static final String GO = "PlayerSceneController";

    @Test
    public void streamingContentInfoAndUrl() throws Exception {
        // Device type and member id go in before the first request, because the later calls in
        // this test run under them.
        activity.setDeviceType("OCULUS_QUEST2");
        activity.setExploitId("m100");
        // Waiting for OnResponseVR ensures the list that index 2 refers to is loaded before the
        // content-info call.
        call("getPurchasedList", GO, 1, 0, 1, false);
        await("OnResponseVR");
        // list item 2 is gvr00001; the content info also fills the detail cache getStreaming reads
        activity.getStreamingContentInfo(GO, 2, "hq", "high", 2, false);
        // The expected path joins the item id, the quality "hq" and the last numeric argument 2,
        // giving gvr00001_hq_2; part 1 gives _hq_1 in the next test.
        assertTrue(await("OnContentInfo")[2].contains("/files/gvr00001_hq_2.mp4"));
        // getStreaming is given no "hq" quality, yet it returns the hq file, which it can only
        // take from the step above.
        activity.getStreaming(GO, 2, "high", 2, false);
        assertTrue(await("OnStreamingList")[2].contains("/files/gvr00001_hq_2.mp4"));
    }

    @Test
    public void contentInfoReachesUnityAfterAListenerRequest() throws Exception {
        // The controller first runs with a Java listener, then repeats the same params with GO so
        // the answer goes out as OnContentInfo.
        ContentInfoController controller = new ContentInfoController();
        controller.setMemberId("m100");
        ContentInfoApi.Params params = new ContentInfoApi.Params();
        params.productId = params.parentProductId = "gvr00001";
        params.transferType = "stream";
        params.quality = "hq";
        params.part = 1;
        params.shop = "vr";
        // Both callbacks set this flag, so a failed first request still ends the wait at until.
        AtomicBoolean answered = new AtomicBoolean();
        controller.connectGetData(params, false, new ContentInfoApi.Listener() {
            @Override
            public void onResponse(ContentInfoApi.Params param, GetContentInfoEntity response) {
                answered.set(true);
            }

            @Override
            public void onError(String message) {
                answered.set(true);
            }
        });
        until(answered::get);
        // The receiver-name overload is called after the listener call, which shows that the first
        // request leaves the controller usable.
        controller.connectGetData(GO, false, params);
        assertTrue(await("OnContentInfo")[2].contains("/files/gvr00001_hq_1.mp4"));
    }

    @Test
    public void missingRatePatternIsAStreamingError() throws Exception {
        // The item carries only a product id, so it has no rate pattern, and the API reports
        // OnStreamingListError with the message checked below.
        GetListEntityContents item = new GetListEntityContents();
        item.contents = item.new Contents();
        item.contents.productId = "gvr00001";
        new StreamingUrlApi().connectGetData(GO, item, 1, "oculusquest2", "high", false);
        assertEquals("No streaming rate pattern.", await("OnStreamingListError")[2]);
    }

    @Test
    public void nonDrmFileComesBackAsItIs() throws Exception {
        server.addFile("plain.mp4", new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        String url = server.baseUrl() + "files/plain.mp4";
        // For a file without DRM, the DrmUrl message holds the original URL unchanged in its
        // message field.
        activity.requestStreamingUrlFromDrmUrl(GO, "plain.mp4", url, "uid", "secid");
        assertTrue(await("DrmUrl")[2].contains("\"message\":\"" + url + "\""));
        activity.destroyDrmStreamingServer();
        // Idling the main looper lets the pending fragment removal run, so the lookup sees the
        // fragment gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag(PlayerFragment.class.getName()));
    }

    @Test
    public void dcfWithoutRightsIsRefusedByTheLicenceServer() throws Exception {
        // This registers the licence endpoints on the same test server; its DCF file is the one
        // requested below.
        LicenceServerStub.register(server);
        activity.requestStreamingUrlFromDrmUrl(GO, "sample.dcf", server.baseUrl() + "files/" + LicenceServerStub.DCF_NAME, "uid", "secid");
        // The loop runs up to 500 rounds of 20 ms, about 10 s, and stops once an activity started
        // for result has been run; otherwise it idles the looper so that activity can be started.
        for (int i = 0; i < 500 && !HostActivities.runNextStartedForResult(activity); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(await("OnDrmAuthError")[2].contains("ライセンス取得に失敗しました。"));
    }

    @Test
    public void windowSystemBarShowsAgainAfterHide() {
        // the window-flag operation that API levels below 16 use
        SystemBarOperation bars = new SystemBarStockOperation() {
            @Override
            public SystemBarOperation create(View anchor) {
                return new Tradition(anchor);
            }
        }.create(new View(activity));
        bars.hide();
        // Masking with FLAG_FULLSCREEN isolates that one bit: hide sets it and show clears it,
        // whatever other window flags hold.
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        bars.show();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
