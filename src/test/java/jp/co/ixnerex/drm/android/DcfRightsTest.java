package jp.co.ixnerex.drm.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.galratix.app.NativeApplication;
import com.galratix.stub.drm.DcfPacker;
import com.galratix.stub.server.StubApiServer;

import jp.co.ixnerex.drm.android.dcfpack.DcfInputStream;
import jp.co.ixnerex.drm.android.dcfpack.DcfMetaHeader;
import jp.co.ixnerex.drm.android.dcfpack.DcfRawHeader;
import jp.co.ixnerex.drm.android.pub.WsdAcquireRightsInteraction;
import jp.co.ixnerex.drm.android.pub.WsdVideoInteraction;
import jp.co.ixnerex.drm.android.pub.exceptions.AcquireRightsFailureException;
import jp.co.ixnerex.drm.android.pub.exceptions.HdmiOutputForbiddenException;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** DCF header, range decryption through the local proxy and the rights rules; rights are put in the store by the test. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NativeApplication.class)
public class DcfRightsTest {
    private static final String URI = "cid:rules@test", ISSUER = "http://127.0.0.1:9/drm/rights";
    private final Context context = RuntimeEnvironment.getApplication();
    private final byte[] key = new byte[16], content = new byte[10000];
    private final List<WsdVideoInteraction.Facade> facades = new ArrayList<>();
    private Uri file;

    @Before
    public void pack() throws Exception {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        new Random(7).nextBytes(key);
        new Random(8).nextBytes(content);
        File f = new File(context.getFilesDir(), "rules.dcf");
        Files.write(f.toPath(), DcfPacker.pack(content, key, "video/mp4", URI,
                "Content-Name: rules\r\nRights-Issuer: " + ISSUER + "\r\nX-Packaging-Id: urn:pkg:1\r\n"));
        file = Uri.fromFile(f);
    }

    @After
    public void close() {
        facades.forEach(WsdVideoInteraction.Facade::close);
    }

    private void rights(Integer count, DateTime until) throws Exception {
        EncryptedRightsStore.RightsInfo info = new EncryptedRightsStore.RightsInfo();
        info.setContentKey(key);
        info.setPlayCount(count);
        info.setValidUntil(until);
        info.setPeriodStart(new DateTime());
        new EncryptedRightsStore(context).saveRights(URI, info);
    }

    /** Opens source through a new facade and returns the first thing its sink hears. */
    private Object open(Uri source, WsdVideoInteraction.OpenParams params) throws Exception {
        List<Object> heard = new ArrayList<>();
        WsdVideoInteraction.Facade facade = WsdVideoInteraction.newFacade(context, new WsdVideoInteraction.Sink() {
            public void onAcquireRights(WsdAcquireRightsInteraction.StartParam p) { heard.add(p); }
            public void onError(Exception e) { heard.add(e); }
            public void onRightsChecked(Uri uri) { heard.add(uri); }
        });
        facades.add(facade);
        facade.openAsync(source, params);
        for (int i = 0; i < 500 && heard.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return heard.get(0);
    }

    private HttpURLConnection request(Uri proxy, String range) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(proxy.toString()).openConnection();
        c.setRequestProperty("Range", range);
        return c;
    }

    private byte[] get(Uri proxy, String range) throws Exception {
        HttpURLConnection c = request(proxy, range);
        assertEquals(206, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void headerParsing() throws Exception {
        DcfRawHeader h = new DcfRawHeader(DcfInputStream.from(new File(file.getPath())));
        assertEquals("video/mp4", h.type);
        assertEquals(URI, h.uri);
        assertEquals(content.length, h.length);
        assertEquals(new File(file.getPath()).length() - 10016, h.position);
        assertEquals(ISSUER, h.meta.get(DcfMetaHeader.Key.RightsIssuer));
        assertEquals("urn:pkg:1", h.getPackageUrn());
    }

    @Test
    public void rangesDecryptThroughTheProxy() throws Exception {
        rights(null, null);
        StubApiServer server = StubApiServer.start();
        server.addFile("rules.dcf", Files.readAllBytes(new File(file.getPath()).toPath()));
        try {
            for (Uri source : new Uri[] {file, Uri.parse(server.baseUrl() + "files/rules.dcf")}) {
                Uri proxy = (Uri) open(source, null);
                assertArrayEquals(content, get(proxy, "bytes=0-"));
                assertArrayEquals(Arrays.copyOfRange(content, 35, 5001), get(proxy, "bytes=35-5000"));
                assertArrayEquals(Arrays.copyOfRange(content, 4096, 4112), get(proxy, "bytes=4096-4111"));
                assertArrayEquals(Arrays.copyOfRange(content, 9990, 10000), get(proxy, "bytes=9990-20000"));
                assertEquals(416, request(proxy, "bytes=10000-").getResponseCode());
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void rightsConstraints() throws Exception {
        // no rights: acquisition is asked for, from the DCF's rights issuer
        WsdAcquireRightsInteraction.StartParam asked = (WsdAcquireRightsInteraction.StartParam) open(file, null);
        assertEquals(URI, asked.contentUri);
        assertEquals(ISSUER, asked.rightsIssuer);
        // one play: the first open uses it up
        rights(1, null);
        assertTrue(open(file, null) instanceof Uri);
        assertTrue(open(file, null) instanceof WsdAcquireRightsInteraction.StartParam);
        assertTrue(open(file, WsdVideoInteraction.OpenParams.standard.renew_reacquireRights(false)) instanceof AcquireRightsFailureException);
        // expired
        rights(null, new DateTime().minusMinutes(1));
        assertTrue(open(file, WsdVideoInteraction.OpenParams.standard.renew_reacquireRights(false)) instanceof AcquireRightsFailureException);
        // HDMI output is forbidden while plugged in
        rights(null, new DateTime().plusDays(1));
        context.sendBroadcast(new Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(open(file, null) instanceof HdmiOutputForbiddenException);
    }
}
