/*
 * Exercises NativeActivity's web API jobs against the local server started by the base class. Each
 * job is called directly, and its answer is taken from UnityPlayer's message list with await,
 * which returns the first message whose index 1 is the method name; index 2 holds the payload, a
 * JSON string or an error code such as "101" or "102". Tests that need a member call member()
 * first, and tests that depend on time fetch the server time and wait for UpdatedCurrentTime
 * before asking about reservation or expiry. Private methods and fields are reached by reflection
 * through call or ReflectionHelpers.
 */
package com.galratix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.android.volley.RequestQueue;
import com.galratix.app.api.MonthlyContentInfoApi;
import com.galratix.app.connection.ApiConnection;
import com.galratix.app.vrplayer.entity.GetListEntity;
import com.galratix.app.vrplayer.entity.connection.GetMakerListEntity;
import com.galratix.app.vrplayer.entity.connection.GetMonthlyCallContentInfoEntity;
import com.galratix.app.vrplayer.entity.connection.GetMonthlyContentInfoEntity;
import com.galratix.app.vrplayer.entity.connection.GetMovieDetailEntity;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** The web API jobs, from NativeActivity through the stand-in server (stubs/host/data/api-data.json). */
public class ApiJobsTest extends ActivityTestBase {
    /**
     * Passed as the first argument of every job; the tests check only the method name and payload
     * of the answer, not the receiver.
     */
    private static final String GO = "Menu";

    /**
     * Device type and member id are what turn a caller into a member here: monthlyStatus answers
     * "101" before this runs and a member status after.
     */
    private void member() {
        activity.setDeviceType("OCULUS_QUEST2");
        activity.setExploitId("m100");
    }

    @Test
    public void loginState() {
        activity.setAccessToken("tok");
        activity.setUserId("u1");
        assertTrue(activity.isLogin());
        assertEquals("u1", activity.getUserId_2());
        // A cookie is set first so that null afterwards shows removeAllCookies really cleared it,
        // not that there was none.
        CookieManager.getInstance().setCookie("http://127.0.0.1/", "a=1");
        activity.removeAllCookies();
        assertEquals(null, CookieManager.getInstance().getCookie("http://127.0.0.1/"));
        activity.clearAccessToken();
        assertFalse(activity.isLogin());
    }

    /** Records whether WebView debugging was switched on (Robolectric's shadow keeps no state). */
    @Implements(WebView.class)
    public static class DebuggingWebView extends ShadowWebView {
        /**
         * Starts false and changes only through the shadowed method, so false after setup means
         * the activity never switched debugging on.
         */
        static boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }
    }

    @Test
    @Config(shadows = DebuggingWebView.class)
    public void releaseBuildKeepsWebViewsUninspectable() {
        // The activity is built in the base class's @Before under this test's shadow config, so
        // any call made while it starts up is recorded.
        assertFalse(DebuggingWebView.debugging);
    }

    @Test
    public void parsedEntitiesSerialize() throws Exception {
        Gson gson = new Gson();
        // Each JSON holds one element or object at every nested level, so the nested entity
        // classes are actually created and reached by serialization.
        Object[] parsed = {
                gson.fromJson("{\"data\":{\"list\":[{}]}}", GetListEntity.class),
                gson.fromJson("{\"data\":{\"makers\":[{\"maker\":\"m\"}]}}", GetMakerListEntity.class),
                gson.fromJson("{\"data\":{\"vr_rate_pattern\":{\"oculusquest2_vr\":{\"stream\":[{}],\"download\":[{}]}},\"content\":{\"detail\":{}},"
                        + "\"oculusquest2_vr_pattern\":{\"DL\":{\"dl\":{\"bitrate\":{\"hd\":{}}}},\"ST\":{\"st\":{}}}}}", GetMovieDetailEntity.class),
                gson.fromJson("{\"data\":{\"content_info\":{\"hd\":{}},\"cookie\":[{}]}}", GetMonthlyCallContentInfoEntity.class)};
        for (Object entity : parsed) {
            new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(entity);
        }
    }

    @Test
    public void serverTimeDrivesReservation() throws Exception {
        // Times are built in the Tokyo zone in the same text form the activity compares, one hour
        // either side of now.
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        LocalDateTime now = LocalDateTime.now(ZoneId.of("Asia/Tokyo"));
        // The reservation check depends on the fetched server time, so the answer must arrive
        // before it is asked.
        activity.updateCurrentTimeFromServer(GO);
        await("UpdatedCurrentTime");
        assertTrue(activity.isVRChContentsReserved(now.plusHours(1).format(f)));
        assertFalse(activity.isVRChContentsReserved(now.minusHours(1).format(f)));
    }

    @Test
    public void maintenanceAndNotices() throws Exception {
        // Only the device type is set: maintenance and notices need no member id.
        activity.setDeviceType("OCULUS_QUEST2");
        activity.checkMaintenance();
        await("OnNoMaintenance");
        activity.checkInformation();
        assertTrue(await("OnInformation")[2].contains("\"title\":\"新機能\""));
    }

    @Test
    public void monthlyStatus() throws Exception {
        // Without member() the job fails with code "101"; after it the same call succeeds.
        activity.getMonthlyStatus(GO);
        assertEquals("101", await("OnMonthlyStatusError")[2]);
        member();
        activity.getMonthlyStatus(GO);
        assertTrue(await("OnMonthlyStatus")[2].contains("\"user_status\":\"member\""));
    }

    @Test
    public void browseLists() throws Exception {
        member();
        activity.getGenreList(GO);
        assertTrue(await("OnGenreList")[2].contains("\"keys\":[\"シチュエーション\",\"ジャンル\"]"));
        activity.getMakerList(GO);
        assertTrue(await("OnMakerList")[2].contains("\"maker_id\":2"));
        activity.getActressList(GO, "か");
        assertTrue(await("OnActressList")[2].startsWith("{\"total\":1,\"actress\":[{\"actress_id\":12,"));
        activity.getSeriesList(GO, 1);
        assertTrue(await("OnSeriesList")[2].contains("\"series_total\":2"));
        // With these arguments the list must hold gvr00002 before gvr00003 and leave out gvr00001,
        // so both filtering and order are checked.
        activity.getMonthlyList(GO, 1, "ACTRESS", "12", 2);
        String list = await("OnMonthlyList")[2];
        assertTrue(list.indexOf("gvr00002") < list.indexOf("gvr00003") && !list.contains("gvr00001"));
        // A second list request is started and then cancelled before the looper runs its answer.
        activity.getMonthlyList(GO, 1, "NONE", null, 0);
        // the cancelled request still finishes (discarded or not delivered); nothing may reach Unity by then
        AtomicBoolean finished = new AtomicBoolean();
        // The Volley queue is a private static field, read by reflection; the listener is added
        // before the cancel so a finish that follows at once is not missed.
        RequestQueue queue = ReflectionHelpers.getStaticField(ApiConnection.class, "sQueue");
        RequestQueue.RequestFinishedListener<Object> listener = r -> {
            if ("monthly_list".equals(r.getTag())) finished.set(true);
        };
        queue.addRequestFinishedListener(listener);
        activity.getMonthlyListCancel();
        // Volley reports a request as finished whether it was answered or cancelled, so this waits
        // until the cancelled request is done.
        until(finished::get);
        // The queue is static and outlives this test, so the listener is taken off again.
        queue.removeRequestFinishedListener(listener);
        // The looper has run everything up to the finish, so an OnMonthlyList delivered for the
        // cancelled request would already be in the list.
        assertTrue(UnityPlayer.messages.stream().noneMatch(m -> m[1].equals("OnMonthlyList")));
    }

    @Test
    public void movieDetails() throws Exception {
        member();
        activity.getMovieDetail(GO, "gvr00001");
        assertTrue(await("OnMovieDetail")[2].contains("\"oculusquest2_vr\":{\"stream\":[{\"height\":1920,"));
        // An unknown product answers with error code "102" rather than a detail.
        activity.getMovieDetail(GO, "nope");
        assertEquals("102", await("OnMovieDetailError")[2]);
        // the callee reads (gameObject, shop, product, library id)
        activity.getPurchasedMovieDetail(GO, "vr", "gvr00001", "70001", false);
        assertTrue(await("OnMovieDetail")[2].contains("\"parent_product_id\":\"gvr00001\""));
    }

    @Test
    public void purchasedLibraryExpiryAndMarking() throws Exception {
        member();
        activity.updateCurrentTimeFromServer(GO);
        await("UpdatedCurrentTime");
        // getPurchasedList is private, so it is reached through call; in these calls the third
        // argument 0 answers OnResponseVR, 1 answers OnResponse2D, and the last flag true asks for
        // the marked list.
        call("getPurchasedList", GO, 1, 0, 1, false);
        assertTrue(await("OnResponseVR")[2].contains("\"content_total\":3"));
        // newest purchase first: gvr00004 (reserved), gvr00002 (expired), gvr00001
        assertEquals("2099年1月1日　20時～配信予定", activity.isContentsReserved(false, 0));
        // Index 2 (gvr00001) is neither reserved nor expired, so its expiry text is empty, while
        // index 1 (gvr00002) gives a non-empty text.
        assertEquals("", activity.isContentsExpired(false, false, 2));
        assertFalse(activity.isContentsExpired(false, false, 1).isEmpty());
        // Marking gvr00002 answers the JSON string "1"; the marked list fetched next then holds 2
        // items including it.
        activity.updateMarkingPurchased(GO, 70002, "gvr00002", 1);
        assertEquals("\"1\"", await("OnUpdateMarking")[2]);
        call("getPurchasedList", GO, 1, 0, 1, true);
        String marked = await("OnResponseVRMarking")[2];
        assertTrue(marked.contains("gvr00002") && marked.contains("\"content_total\":2"));
        call("getPurchasedList", GO, 1, 1, 2, false);
        assertTrue(await("OnResponse2D")[2].contains("gtd00005"));
    }

    @Test
    public void purchasedListCachesShortLastPage() throws Exception {
        member();
        call("getPurchasedList", GO, 1, 0, 1, false);
        await("OnResponseVR");
        call("getPurchasedList", GO, 1, 0, 1, false);
        // The test takes a missing current_time field as the sign that this answer came from the
        // kept copy.
        assertFalse(await("OnResponseVR")[2].contains("current_time"));
        // The list holds 3 items at indexes 0 to 2, so index 3 is past the end and gives an empty
        // string.
        assertEquals("", call("getPurchasedVideoDataFromIndex", 3, 1));
        // Page 0 is out of range: after one idle no answer may have been posted.
        call("getPurchasedList", GO, 0, 0, 1, false); // pages count from 1
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UnityPlayer.messages.stream().noneMatch(m -> m[1].equals("OnResponseVR")));
    }

    @Test
    public void bookmarks() throws Exception {
        // Each step depends on the server state left by the one before, so the order matters:
        // post, check, list (2 items), delete, check again.
        member();
        activity.postBookmark(GO, "gvr00001");
        assertTrue(await("OnBookmarkPost")[2].contains("\"already_exists\":false"));
        activity.isExistBookmark(GO, "gvr00001");
        assertTrue(await("OnBookmarkIsExist")[2].contains("\"is_exist\":true"));
        activity.getBookmarkList(GO, 1);
        assertTrue(await("OnBookmarkList")[2].startsWith("{\"bookmark_total\":2,"));
        activity.deleteBookmark(GO, "gvr00001");
        assertTrue(await("OnBookmarkDelete")[2].contains("\"result\":true"));
        activity.isExistBookmark(GO, "gvr00001");
        assertTrue(await("OnBookmarkIsExist")[2].contains("\"is_exist\":false"));
        // Posting an unknown product fails with code "102", reported through the list error
        // method.
        activity.postBookmark(GO, "nope");
        assertEquals("102", await("OnBookmarkListError")[2]);
    }

    @Test
    public void playHistory() throws Exception {
        member();
        // the callee reads (gameObject, page)
        activity.getPlayHistory(GO, 1);
        assertTrue(await("OnPlayHistory")[2].startsWith("{\"history_total\":2,"));
    }

    @Test
    public void monthlyContent() throws Exception {
        member();
        // Call variant with "std" answers the sq file of part 1; the plain variant with bitrate
        // "8000" answers the hq file with its partNo.
        activity.monthlyCallVideoContent(GO, "gvr00001", "stream", "std", 1);
        assertTrue(await("OnMonthlyStreamingContent")[2].contains("/files/gvr00001_sq_1.mp4"));
        activity.monthlyVideoContent(GO, "gvr00001", "stream", "8000", 2);
        assertTrue(await("OnMonthlyStreamingContent")[2].contains("/files/gvr00001_hq_2.mp4\",\"partNo\":2"));
        // gtd00005 is not offered as monthly content, so the answer is code "102".
        activity.monthlyVideoContent(GO, "gtd00005", "stream", "4000", 1);
        assertEquals("102", await("OnMonthlyContentError")[2]);
        // one API, two parts requested back to back: each answer comes with the params it was sent with
        List<String> answers = new ArrayList<>();
        MonthlyContentInfoApi api = new MonthlyContentInfoApi(new MonthlyContentInfoApi.Listener() {
            @Override
            public void onResponse(MonthlyContentInfoApi.Params params, GetMonthlyContentInfoEntity entity) {
                answers.add(params.part + " " + entity.data.redirect);
            }

            @Override
            public void onError(String errorMessage) {
                answers.add(errorMessage);
            }
        });
        api.setMemberId("m100");
        // Both parts are sent on one API object before either answer arrives; setParams replaces
        // the params each time.
        for (int part = 1; part <= 2; part++) {
            MonthlyContentInfoApi.Params params = new MonthlyContentInfoApi.Params();
            params.productId = "gvr00001";
            params.transferType = "stream";
            params.bitrate = "8000";
            params.part = part;
            api.setParams(params);
            api.connectGetData();
        }
        until(() -> answers.size() == 2);
        for (String answer : answers) {
            // Each answer starts with its part number, so "2 …/gvr00001_hq_2.mp4" passes, while an
            // answer for part 1 paired with the part 2 URL would fail.
            assertTrue(answer, answer.endsWith("_" + answer.charAt(0) + ".mp4"));
        }
    }

    @Test
    public void nativeAlertDialogs() {
        activity.showAlertViewSingle(activity, "title", "message", "OK");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        activity.showAlertViewDefaultCancel(activity, "t", "m", "Yes", "No");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText());
    }
}
