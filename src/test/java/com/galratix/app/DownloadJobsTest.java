/*
 * Exercises downloads, the download queue, the downloaded library, storage sizes and resume
 * positions through NativeActivity, against the local server from the base class. Before each
 * test, StatFs sizes are set, all download rows are deleted and a member is set, since rows
 * persist between tests through a static helper. Progress and results come back as UnityPlayer
 * messages read with await; saved files are compared byte for byte with what the server serves
 * through served. Several tests replace the server's answer for one file with a handler that
 * pauses on latches, so a download can be held in progress, cancelled or made to overlap with
 * another.
 */
package com.galratix.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.FileObserver;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galratix.app.common.TextProgressBar;
import com.galratix.app.download.DownloadObserver;
import com.galratix.app.vrplayer.adapter.DownloadAdapter;
import com.galratix.app.vrplayer.connection.params.GetUrlParams;
import com.galratix.app.vrplayer.database.DownloadContentsDao;
import com.galratix.app.vrplayer.download.DownloadClient;
import com.galratix.app.vrplayer.download.DownloadFileObserver;
import com.galratix.app.vrplayer.download.DownloadRequestFactory;
import com.galratix.app.vrplayer.entity.database.DownloadContentEntity;
import com.galratix.app.vrplayer.utility.MyLibraryUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Downloads, the downloaded library, storage and resume positions, through NativeActivity and the stand-in server. */
public class DownloadJobsTest extends ActivityTestBase {
    /**
     * A purchased download request used by most tests; its saved file is named
     * contentId_quality_part.wsdcf, here gtd00005_hd_1.wsdcf.
     */
    static final String PURCHASED = "{\"contentId\":\"gtd00005\",\"productId\":\"gtd00005\",\"shopName\":\"vr\",\"myLibraryId\":\"70005\","
            + "\"quality\":\"hd\",\"partNo\":1,\"partTotal\":1,\"title\":\"t\",\"fileSize\":1}";

    @Before
    public void member() {
        // With Robolectric's 4096-byte blocks this gives 4096 × 1,000,000 = 4,096,000,000 bytes,
        // and 4,096,000,000 − 1,073,741,824 = 3,022,258,176 bytes free to use.
        ShadowStatFs.registerStats("/", 1_000_000, 1_000_000, 1_000_000); // 4 GB free, 3 GB over the reserve
        DownloadContentsDao dao = new DownloadContentsDao(activity); // the DAO's helper is static: rows outlive a test
        // Deleting every row keeps queued, failed or finished entries from another test from
        // changing what this one sees.
        dao.findAll().forEach(e -> dao.delete(e.id));
        activity.setDeviceType("OCULUS_QUEST2");
        activity.setExploitId("m100");
    }

    /**
     * Fetches a file straight from the server so the expected bytes never depend on the download
     * code under test.
     */
    byte[] served(String name) throws Exception {
        try (InputStream in = new URL(server.baseUrl() + "files/" + name).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void purchasedDownloadAndLibrary() throws Exception {
        activity.downloadVideoContent(PURCHASED);
        assertTrue(await("DownloadStart")[2].contains("\"contentId\":\"gtd00005\""));
        await("DownloadProgress");
        JsonObject done = JsonParser.parseString(await("DownloadSuccess")[2]).getAsJsonObject();
        String name = done.get("fileName").getAsString();
        assertEquals("gtd00005_hd_1.wsdcf", name);
        assertTrue(activity.getIsDownLoaded("gtd00005", "hd", 1));
        assertFalse(activity.isRunningDownloadTask());
        File file = new File(activity.getExternalFilesDir(null), name);
        assertArrayEquals(served("gtd00005_hd_1.wsdcf"), Files.readAllBytes(file.toPath()));
        assertTrue(activity.getIsExistDownloadFile(file.getPath()));

        // A finished download has status 0, and the row can be looked up by file name or by
        // (content id, quality, part) with the same JSON.
        JsonObject row = JsonParser.parseString(activity.downloadContentJson(name)).getAsJsonObject();
        assertEquals(0, row.get("status").getAsInt());
        assertEquals("2d", row.get("recommendViewType").getAsString());
        assertEquals(activity.downloadContentJson(name), activity.downloadContentJson("gtd00005", "hd", 1));
        assertTrue(activity.downloadContentAllJson().contains(name));
        assertEquals("internal", activity.downloadStorage(name));
        assertEquals("", activity.downloadExpiredString(name));
        assertEquals("認証済", activity.downloadLicense(name));

        activity.saveResumePosition(name, 1234L);
        assertEquals(1234L, activity.getResumePosition(name));

        // Deleting removes both the file and the row, after which the lookups give null and an
        // empty storage string.
        assertTrue(activity.deleteDownload(name));
        assertFalse(file.exists());
        assertEquals(null, activity.downloadContentJson(name));
        assertEquals("", activity.downloadStorage(name));
    }

    /**
     * A monthly request: it has no shopName or myLibraryId, unlike the purchased ones.
     */
    static final String MONTHLY = "{\"contentId\":\"gvr00003\",\"productId\":\"gvr00003\",\"quality\":\"hq\",\"partNo\":1,\"partTotal\":1,\"title\":\"m\",\"fileSize\":2}";
    /**
     * Part 2 of a two-part purchased item.
     */
    static final String PART2 = "{\"contentId\":\"gvr00001\",\"productId\":\"gvr00001\",\"shopName\":\"vr\",\"myLibraryId\":\"70001\","
            + "\"quality\":\"hq\",\"partNo\":2,\"partTotal\":2,\"title\":\"p\",\"fileSize\":2}";

    /**
     * Reads the saved file name out of a download message's JSON payload.
     */
    static String fileName(String[] message) {
        return JsonParser.parseString(message[2]).getAsJsonObject().get("fileName").getAsString();
    }

    @Test
    public void monthlyDownloadThenQueueInOrder() throws Exception {
        activity.queueDownloadVideo("purchased", PURCHASED); // the first argument is the download type, as the callee reads it
        activity.queueDownloadVideo("purchased", PART2);
        assertTrue(activity.getIsQueued("gtd00005", "hd", 1));
        assertEquals(2, activity.getQueuedAndDownloadingFileSize()); // MB: 1 + 2/2
        activity.downloadCallMonthlyVideo(MONTHLY);
        assertEquals("gvr00003_hq_1.wsdcf", fileName(await("DownloadSuccess")));
        assertEquals("gtd00005_hd_1.wsdcf", fileName(await("DownloadSuccess")));
        assertEquals("gvr00001_hq_2.wsdcf", fileName(await("DownloadSuccess")));
        assertFalse(activity.getIsQueued("gtd00005", "hd", 1));
        assertTrue(activity.getIsDownLoaded("gvr00001", "hq", 2));
        // Once all three are done nothing is queued or running, so the reported size drops to 0.
        assertEquals(0, activity.getQueuedAndDownloadingFileSize());
    }

    @Test
    public void twoPartsRequestedBackToBack() throws Exception {
        activity.downloadVideoContent(PART2.replace("\"partNo\":2", "\"partNo\":1"));
        activity.downloadVideoContent(PART2);
        await("DownloadSuccess");
        await("DownloadSuccess");
        for (int part = 1; part <= 2; part++) {
            File file = new File(activity.getExternalFilesDir(null), "gvr00001_hq_" + part + ".wsdcf");
            assertArrayEquals(served("gvr00001_hq_" + part + ".wsdcf"), Files.readAllBytes(file.toPath()));
        }
        assertFalse(activity.isRunningDownloadTask());
    }

    @Test
    public void cancelWhileDownloadingStartsNextQueued() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        server.addHandler("/files/gtd00005_hd_1.wsdcf", ex -> {
            // A HEAD answer with length -1 sends headers only, so the size request sees 100,000
            // bytes without a body.
            ex.getResponseHeaders().set("Content-Length", "100000");
            if (ex.getRequestMethod().equals("HEAD")) {
                ex.sendResponseHeaders(200, -1);
            } else {
                ex.sendResponseHeaders(200, 100000);
                ex.getResponseBody().write(new byte[10000]);
                ex.getResponseBody().flush();
                try {
                    release.await();
                    ex.getResponseBody().write(new byte[90000]);
                } catch (Exception e) {
                    // the app went away
                }
            }
            ex.close();
        });
        activity.queueDownloadVideo("purchased", PART2);
        // downloadVideoContent starts at once while PART2 stays queued, so exactly one task is
        // running when progress arrives.
        activity.downloadVideoContent(PURCHASED);
        await("DownloadProgress");
        assertTrue(activity.getIsDownloading("gtd00005", "hd", 1));
        assertEquals(1, activity.getDownloadTaskSize());
        activity.cancelDownloadVideo("gtd00005", "hd", 1);
        assertTrue(await("DownloadCancel")[2].contains("\"contentId\":\"gtd00005\""));
        // The handler is released only after the cancel, so the cancelled task cannot finish
        // normally first.
        release.countDown();
        // Cancelling lets the next queued item start, and its success arrives while the cancelled
        // file and row are already gone.
        assertEquals("gvr00001_hq_2.wsdcf", fileName(await("DownloadSuccess")));
        assertEquals(null, activity.downloadContentJson("gtd00005_hd_1.wsdcf"));
        assertFalse(new File(activity.getExternalFilesDir(null), "gtd00005_hd_1.wsdcf").exists());
        // The cancelled task ends on its own thread, so the test waits until the task count
        // reaches 0.
        until(() -> activity.getDownloadTaskSize() == 0);
    }

    /** Serves name as a server that ignores Range: 200 and the whole body, paused halfway until rest opens; each HEAD waits up to 2 s for heads to reach 0. */
    void serveWhole(String name, CountDownLatch heads, CountDownLatch rest) throws Exception {
        byte[] bytes = served(name);
        server.addHandler("/files/" + name, ex -> {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            try {
                if (ex.getRequestMethod().equals("HEAD")) {
                    // With heads at 2, the first HEAD waits until a second HEAD counts it down or
                    // 2 s pass; with heads at 1 it goes on at once.
                    heads.countDown();
                    heads.await(2, TimeUnit.SECONDS);
                    ex.sendResponseHeaders(200, -1);
                } else {
                    ex.sendResponseHeaders(200, bytes.length);
                    // Half the body is written and flushed so the client sees progress, then
                    // writing stops until rest reaches 0; a latch made with 0 never stops it.
                    ex.getResponseBody().write(bytes, 0, bytes.length / 2);
                    ex.getResponseBody().flush();
                    rest.await();
                    ex.getResponseBody().write(bytes, bytes.length / 2, bytes.length - bytes.length / 2);
                }
            } catch (InterruptedException e) {
                // the server stops
            }
            ex.close();
        });
    }

    @Test
    public void oversizedOrWholeAnsweredLeftoverEndsAsServedFile() throws Exception {
        File file = new File(activity.getExternalFilesDir(null), "gtd00005_hd_1.wsdcf");
        byte[] bytes = served(file.getName());
        Files.write(file.toPath(), new byte[bytes.length + 1000]); // left over from an over-long run
        activity.downloadVideoContent(PURCHASED);
        await("DownloadSuccess");
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));

        Files.write(file.toPath(), new byte[1000]); // a partial file, resumed from a server that ignores Range
        // heads at 1 and rest at 0 make this handler answer HEAD at once and send the whole body
        // without pausing.
        serveWhole(file.getName(), new CountDownLatch(1), new CountDownLatch(0));
        activity.downloadVideoContent(PURCHASED);
        await("DownloadSuccess");
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void sameContentTwiceBeforeItsFileExists() throws Exception {
        CountDownLatch heads = new CountDownLatch(2); // the first size request waits for a second task's
        serveWhole("gtd00005_hd_1.wsdcf", heads, new CountDownLatch(0));
        activity.downloadVideoContent(PURCHASED);
        activity.downloadVideoContent(PURCHASED);
        await("DownloadSuccess");
        until(() -> activity.getDownloadTaskSize() == 0);
        // The latch started at 2 and is still at 1, so exactly one HEAD reached the server: the
        // second request made no size request of its own.
        assertEquals(1, heads.getCount());
        assertArrayEquals(served("gtd00005_hd_1.wsdcf"), Files.readAllBytes(new File(activity.getExternalFilesDir(null), "gtd00005_hd_1.wsdcf").toPath()));
    }

    @Test
    public void observerSetsProgressTextOnUiThread() throws Exception {
        CountDownLatch rest = new CountDownLatch(1);
        serveWhole("gtd00005_hd_1.wsdcf", new CountDownLatch(1), rest);
        activity.downloadVideoContent(PURCHASED);
        await("DownloadProgress");
        List<Boolean> onUiThread = new ArrayList<>();
        // The overridden setText records, for each call, whether it ran on the main looper.
        TextProgressBar bar = new TextProgressBar(activity, null) {
            @Override
            public synchronized void setText(String text) {
                onUiThread.add(Looper.myLooper() == Looper.getMainLooper());
                super.setText(text);
            }
        };
        // The bar is added to the activity and the looper idled so the view is attached before it
        // is watched.
        activity.addContentView(bar, new ViewGroup.LayoutParams(100, 20));
        shadowOf(Looper.getMainLooper()).idle();
        DownloadFileObserver observer = new DownloadFileObserver(activity, activity.getExternalFilesDir(null).getPath(), "gtd00005") {
            @Override
            public void closeWrite(DownloadObserver.MonitoringFile file) {
            }
        };
        // The bar is linked to the running task's id, which is looked up from the file name.
        observer.addMonitorFile(DownloadClient.getInstance(activity).findDownloadTaskFromFileName("gtd00005_hd_1.wsdcf").getId(), bar, null);
        Thread watcher = new Thread(() -> observer.onEvent(FileObserver.MODIFY, "gtd00005_hd_1.wsdcf")); // as FileObserver's thread calls it
        watcher.start();
        watcher.join();
        // Idling runs whatever onEvent posted; List.of(true) demands exactly one setText call,
        // made on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true), onUiThread);
        // The paused body is released so the download finishes within this test.
        rest.countDown();
        await("DownloadSuccess");
    }

    @Test
    public void failedDetailGivesDownloadError() throws Exception {
        // Library id 79999 is not on the server, so the detail request fails and no download task
        // is left running.
        activity.downloadVideoContent(PURCHASED.replace("70005", "79999")); // no such library item
        assertTrue(await("DownloadError")[2].contains("\"contentId\":\"gtd00005\""));
        assertFalse(activity.isRunningDownloadTask());
    }

    @Test
    public void shortStorageGivesDownloadError() throws Exception {
        // 262,200 × 4096 = 1,073,971,200 bytes, which leaves 229,376 bytes past the reserve.
        ShadowStatFs.registerStats("/", 262_200, 262_200, 262_200); // under 1 MB above the 1 GiB reserve
        activity.downloadVideoContent(PURCHASED);
        assertTrue(await("DownloadError")[2].contains("\"error\":\"downloadFailed\""));
        assertFalse(activity.isRunningDownloadTask());
        // The failed row stays in the database with one failure counted.
        assertEquals(1, JsonParser.parseString(activity.downloadContentJson("gtd00005_hd_1.wsdcf")).getAsJsonObject().get("failedCount").getAsInt());
    }

    @Test
    public void stalledDownloadRetriedAfterFiveSeconds() throws Exception {
        DownloadContentEntity row = new DownloadContentEntity();
        row.contentId = row.productId = "gtd00005";
        row.bitrate = "hd";
        row.part = row.partTotal = 1;
        row.fileName = "gtd00005_hd_1.wsdcf";
        row.dirPath = activity.getExternalFilesDir(null).getPath();
        row.fileSize = 1;
        row.status = DownloadContentEntity.Status.DOWNLOADING.getInt(); // its task is gone
        new DownloadContentsDao(activity).insert(row);
        // The request JSON is stored in the default preferences under "<contentId>_purchased"
        // before time is moved on.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("gtd00005_purchased", PURCHASED).commit();
        byte[] head = new byte[1000]; // a partial file whose first bytes differ from the server's: only the rest may be fetched
        Files.write(new File(row.dirPath, row.fileName).toPath(), head);
        // Moves the main looper's clock forward 5 s so work the activity delayed by that much runs
        // now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(row.fileName, fileName(await("DownloadSuccess")));
        byte[] expected = served("gtd00005_hd_1.wsdcf");
        // The expected file is the served bytes with the first 1000 replaced by the leftover
        // zeros, which holds only if the download resumed from byte 1000.
        System.arraycopy(head, 0, expected, 0, head.length);
        assertArrayEquals(expected, Files.readAllBytes(new File(row.dirPath, row.fileName).toPath()));
    }

    @Test
    public void storageChoiceAndSdCard() throws Exception {
        long gib = 1024L * 1024 * 1024;
        assertEquals(4096L * 1_000_000, activity.getInternalTotalSize());
        assertEquals(4096L * 1_000_000 - gib, activity.getInternalAvailableSize()); // the 1 GiB reserve is kept back
        File dir = activity.getExternalFilesDir(null); // Robolectric offers this one volume only
        assertFalse(activity.isMountedExternalStorage());
        ShadowEnvironment.setExternalStorageRemovable(dir, true);
        ShadowStatFs.registerStats(dir, 500_000, 400_000, 300_000);
        // After marking the files dir removable and giving it sizes, it counts as mounted external
        // storage: total 4096 × 500,000 = 2,048,000,000 and available 1,228,800,000 −
        // 1,073,741,824 = 155,058,176 bytes.
        assertTrue(activity.isMountedExternalStorage());
        assertEquals(4096L * 500_000, activity.getExternalTotalSize());
        assertEquals(4096L * 300_000 - gib, activity.getExternalAvailableSize());
        // Selects external storage for downloads before this download starts.
        activity.putDownloadPathState(true);
        assertTrue(activity.getDownloadPathState());
        activity.downloadVideoContent(PURCHASED);
        assertTrue(new File(dir, fileName(await("DownloadSuccess"))).exists());

        // Robolectric registers the manifest receivers with their actions only, so the file: data is left off here
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED));
        // Index 0 of a message is its receiver; both media broadcasts are answered to
        // SettingPanel.
        assertEquals("SettingPanel", await("UnmountedSDCard")[0]);
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED));
        assertEquals("SettingPanel", await("MountedSDCard")[0]);
    }

    /**
     * Builds a row for part 1 of a purchased "vr" item saved as id_quality_1.wsdcf in the files
     * dir; callers choose status and file type.
     */
    DownloadContentEntity row(String id, String quality, int status, String type) {
        DownloadContentEntity e = new DownloadContentEntity();
        e.contentId = e.productId = id;
        e.bitrate = quality;
        e.part = 1;
        e.fileName = id + "_" + quality + "_1.wsdcf";
        e.fileType = type;
        e.dirPath = activity.getExternalFilesDir(null).getPath();
        e.status = status;
        e.shopName = "vr";
        e.downloadType = "purchased";
        return e;
    }

    @Test
    public void startUpRepairAndEntityFix() throws Exception {
        DownloadContentsDao dao = new DownloadContentsDao(activity);
        dao.insert(row("gvr00002", "sq", -1, "wsdcf")); // a row from before the status column
        DownloadContentEntity stopped = row("gvr00001", "hq", DownloadContentEntity.Status.DOWNLOADING.getInt(), "wsdcf");
        stopped.myLibraryId = "70001";
        stopped.failedCount = 2;
        dao.insert(stopped);
        DownloadContentEntity mp4 = row("gtd00005", "hd", 0, "mp4");
        dao.insert(mp4);
        // An empty file is created at the row's path so startup finds a file for it.
        new File(mp4.getFullPath()).createNewFile();
        DownloadContentEntity dotless = row("gvr00003", "hq", 0, "wsdcf");
        dotless.fileName = "gvr00003_hq_1";
        dao.insert(dotless);
        new File(dotless.getFullPath()).createNewFile();

        // Building this activity runs its startup against the rows above: status -1 becomes 0, the
        // downloading row is queued again with failedCount 0 and fileSize -1, the mp4 row is kept,
        // and the extensionless file gets ".wsdcf".
        NativeActivity next = Robolectric.buildActivity(NativeActivity.class).setup().get();
        assertEquals(0, dao.fetch("gvr00002_sq_1.wsdcf").status);
        DownloadContentEntity queued = dao.fetch("gvr00001_hq_1.wsdcf");
        assertEquals(DownloadContentEntity.Status.QUEUED.getInt(), queued.status);
        assertEquals(0, queued.failedCount);
        assertEquals(-1, queued.fileSize);
        assertTrue(new File(mp4.dirPath, "gtd00005_hd_1.mp4").exists());
        assertEquals("gtd00005", dao.fetch("gtd00005_hd_1.mp4").contentId);
        assertTrue(new File(dotless.dirPath, "gvr00003_hq_1.wsdcf").exists());

        next.setDeviceType("OCULUS_QUEST2");
        next.setExploitId("m100");
        // File size, part total and recommended view type are filled in from the server only after
        // device type and member id are set, so the test waits for them.
        until(() -> dao.fetch("gvr00001_hq_1.wsdcf").fileSize == 2 && "vr180_sbs".equals(dao.fetch("gvr00002_sq_1.wsdcf").recommendViewType));
        assertEquals(2, dao.fetch("gvr00001_hq_1.wsdcf").partTotal);
    }

    @Test
    public void streamingResumePositions() throws Exception {
        // NativeActivity names these (shopName, productId, myLibraryId, …); they are passed as the callee reads them: (contentId, productId, title, …)
        activity.saveResumePosition("gvr00001", "gvr00001", "t", 1, 5678L);
        assertEquals(5678L, activity.getResumePosition("gvr00001", 1));
        // Part 2 was never saved, so it reads 0.
        assertEquals(0L, activity.getResumePosition("gvr00001", 2));
        // Loading the purchased list first lets a position be saved by list index below.
        call("getPurchasedList", "Menu", 1, 0, 1, false);
        await("OnResponseVR");
        activity.saveResumePosition(false, 2, 1, 4321L); // item 2 of the VR list is gvr00001
        assertEquals(4321L, activity.getResumePosition("gvr00001", 1));
    }

    @Test
    public void libraryFolderRenameAndList() throws Exception {
        File parent = new File(activity.getExternalFilesDir(null), "movies");
        File dir = new File(parent, "mov"); // its name is also part of its parent's
        assertTrue(dir.mkdirs());
        DownloadContentsDao dao = new DownloadContentsDao(activity);
        DownloadContentEntity e = row("gtd00005", "hd", 0, "wsdcf");
        e.dirPath = dir.getAbsolutePath();
        dao.insert(e);
        MyLibraryUtil util = new MyLibraryUtil();
        assertTrue(util.modifyDirectory(activity, dir, "new"));
        assertTrue(new File(parent, "new").isDirectory());
        // The expected path keeps the parent "movies" unchanged even though "mov" also appears in
        // its name.
        assertEquals(new File(parent, "new").getAbsolutePath(), dao.fetch(e.fileName).dirPath);
        File file = new File(parent, "a.txt"); // a file, not a folder: no subfolders
        assertTrue(file.createNewFile());
        assertTrue(util.getSubFolder(file.getPath()).isEmpty());
    }

    @Test
    public void downloadAdapterRow() throws Exception {
        DownloadAdapter adapter = new DownloadAdapter(activity, R.layout.download_list_item,
                DownloadRequestFactory.requestParamsFromDownloadContentEntity(row("gtd00005", "hd", 0, "wsdcf")), "ua");
        adapter.reloadAdapter(Map.of("hd", Map.of("rate", "hd", "size", "1234567")));
        View view = adapter.getView(0, null, null);
        // The row shows the size 1234567 grouped as 1,234,567 after the quality text.
        assertEquals("高画質 hd / 1,234,567", ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.download_button).getVisibility());
        // Stops the adapter's file watching at the end of the test.
        adapter.stopObserverWatching();
    }

    @Test
    public void proxyParametersFollowTheBuild() {
        Map<String, String> product = Map.of("product_id", "gtd00005", "rate", "hd", "part", "1");
        Map<String, Object> app = GetUrlParams.getProxyParameter(activity, "vr", 1, product, false, true, "oculusquest2", false, "ua");
        assertEquals("oculusquest2", app.get("device"));
        assertFalse(app.containsKey("vr_appli_type"));
        Map<String, Object> other = GetUrlParams.getProxyParameter(activity, "vr", 1, product, false, false, "oculusquest2", true, "ua");
        assertEquals("vr", other.get("device"));
        assertEquals("oculusquest2", other.get("vr_appli_type"));
    }
}
