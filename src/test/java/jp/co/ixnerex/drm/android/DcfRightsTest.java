/*
 * Robolectric tests of DCF reading and playback rights. Before each test, pack() writes a DCF file
 * with DcfPacker from a seeded key and content, and rights() saves rights for its URI straight
 * into EncryptedRightsStore. open() starts a WsdVideoInteraction facade, and the first callback
 * its sink gets is the outcome: a proxy Uri to fetch byte ranges from, a StartParam asking for
 * rights acquisition, or an exception. Two tests go below the facade, one into the range decoder
 * by reflection and one into the buffer handling of InputBrook and TbChannels.
 */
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
import jp.co.ixnerex.drm.android.proxy.io.InputBrook;
import jp.co.ixnerex.drm.android.pub.WsdAcquireRightsInteraction;
import jp.co.ixnerex.drm.android.pub.WsdVideoInteraction;
import jp.co.ixnerex.drm.android.pub.exceptions.AcquireRightsFailureException;
import jp.co.ixnerex.drm.android.pub.exceptions.HdmiOutputForbiddenException;
import jp.co.ixnerex.toolbox.nio.channels.TbChannels;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/** DCF header, range decryption through the local proxy and the rights rules; rights are put in the store by the test. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NativeApplication.class)
public class DcfRightsTest {
    private static final String URI = "cid:rules@test", ISSUER = "http://127.0.0.1:9/drm/rights";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Both arrays are filled from fixed seeds in pack(), so every run packs the same key and
     * content. DcfPacker draws the IV at random, so the file bytes still differ between runs.
     */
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

    /**
     * Each call saves under URI with the period starting now, and the next open sees the latest
     * save; rightsConstraints replaces a one-play grant with an expired one this way. With a null
     * count and end, rangesDecryptThroughTheProxy opens twice without being refused.
     */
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
        // Waits about 5 s at most (500 rounds of 10 ms) and idles the main looper each round so
        // that callbacks posted there can run. If nothing is heard by then, heard.get(0) throws
        // and the test fails.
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
        // 10000 bytes fill exactly 625 AES blocks, so PKCS#7 adds a whole block and the ciphertext
        // is 10016 bytes. Since the ciphertext ends the file, position is where it starts, just
        // past the 16-byte IV.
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
            // The same checks run on the local file and on the copy the stub server serves under
            // files/.
            for (Uri source : new Uri[] {file, Uri.parse(server.baseUrl() + "files/rules.dcf")}) {
                Uri proxy = (Uri) open(source, null);
                assertArrayEquals(content, get(proxy, "bytes=0-"));
                // 35 lies inside the third block (bytes 32–47), so the output starts partway into
                // a decrypted block; the range end is inclusive, hence 5001 in copyOfRange.
                assertArrayEquals(Arrays.copyOfRange(content, 35, 5001), get(proxy, "bytes=35-5000"));
                assertArrayEquals(Arrays.copyOfRange(content, 4096, 4112), get(proxy, "bytes=4096-4111"));
                // An end past the content is cut to the last byte, giving the final 10 bytes. A
                // start at the content length lies past the end, hence 416.
                assertArrayEquals(Arrays.copyOfRange(content, 9990, 10000), get(proxy, "bytes=9990-20000"));
                assertEquals(416, request(proxy, "bytes=10000-").getResponseCode());
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void aWholeFileAnswerIsNotTakenForTheRange() throws Exception {
        rights(null, null);
        byte[] dcf = Files.readAllBytes(new File(file.getPath()).toPath());
        AtomicInteger requests = new AtomicInteger();
        StubApiServer server = StubApiServer.start();
        // the first content request (after the header's) ignores Range and gets the whole file
        server.addHandler("/whole-once/", ex -> {
            String[] r = ex.getRequestHeaders().getFirst("Range").substring(6).split("-");
            // requests counts every call on this path, the header's first. Only the second call is
            // answered whole with 200, and every other gets its range with 206.
            boolean whole = requests.incrementAndGet() == 2;
            byte[] body = whole ? dcf : Arrays.copyOfRange(dcf, Integer.parseInt(r[0]), Math.min(dcf.length, Integer.parseInt(r[1]) + 1));
            ex.sendResponseHeaders(whole ? 200 : 206, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        try {
            assertArrayEquals(content, get((Uri) open(Uri.parse(server.baseUrl() + "whole-once/rules.dcf"), null), "bytes=0-"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void decoderWaitsForTheWholeIv() throws Exception {
        DcfRawHeader h = new DcfRawHeader(DcfInputStream.from(new File(file.getPath())));
        byte[] dcf = Files.readAllBytes(new File(file.getPath()).toPath());
        Class<?> decoder = Class.forName("jp.co.ixnerex.drm.android.proxy.DcfRangeDecoder");
        Class<?> range = Class.forName(decoder.getName() + "$ByteRange");
        Method create = decoder.getDeclaredMethod("create", DcfRawHeader.class, range);
        Method write = decoder.getDeclaredMethod("writeDecrypted", WritableByteChannel.class, ReadableByteChannel.class, byte[].class);
        Constructor<?> whole = range.getDeclaredConstructor();
        create.setAccessible(true);
        write.setAccessible(true);
        whole.setAccessible(true);
        // the IV block and the content, its first read handing over only 8 bytes, as a network stream may
        InputStream in = new ByteArrayInputStream(dcf, h.position - 16, dcf.length) {
            int reads;
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                // reads++ == 0 caps only the first call, at 8 bytes, half the IV; each later call
                // asks for len as passed.
                return super.read(b, off, reads++ == 0 ? 8 : len);
            }
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // create is static, so it is invoked on null with the header and a ByteRange built by its
        // no-argument constructor; writeDecrypted then writes from in to out under key.
        write.invoke(create.invoke(null, h, whole.newInstance()), TbChannels.newChannel(out), TbChannels.newChannel(in), key);
        assertArrayEquals(content, out.toByteArray());
    }

    @Test
    public void heapBufferSlicesAndStreamEnd() throws Exception {
        byte[] backing = new byte[8];
        // The slice has position 0 but array offset 4, so bytes read into it must land in
        // backing[4..7]. The leading zeros in the check below show that nothing went to the start
        // of the array.
        ByteBuffer window = ByteBuffer.wrap(backing, 4, 4).slice();
        assertEquals(2, InputBrook.readFull(new ByteArrayInputStream(new byte[] {1, 2}), window));
        // An empty stream gives -1 and leaves the window's position at 2, where the read before
        // left it.
        assertEquals(-1, InputBrook.readFull(new ByteArrayInputStream(new byte[0]), window));
        assertEquals(2, window.position());
        assertEquals(2, TbChannels.newChannel(new ByteArrayInputStream(new byte[] {3, 4})).read(window));
        assertArrayEquals(new byte[] {0, 0, 0, 0, 1, 2, 3, 4}, backing);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TbChannels.newChannel(out).write(ByteBuffer.wrap(backing, 4, 4).slice());
        // A read-only buffer has no accessible array (hasArray() is false), so this write takes a
        // different path than the heap slice above; both must give their bytes in order.
        TbChannels.newChannel(out).write(ByteBuffer.wrap(backing).asReadOnlyBuffer());
        assertArrayEquals(new byte[] {1, 2, 3, 4, 0, 0, 0, 0, 1, 2, 3, 4}, out.toByteArray());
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
        // Once the one play is spent, the default params ask for acquisition again, while
        // renew_reacquireRights(false) turns the same case into an AcquireRightsFailureException.
        assertTrue(open(file, null) instanceof WsdAcquireRightsInteraction.StartParam);
        assertTrue(open(file, WsdVideoInteraction.OpenParams.standard.renew_reacquireRights(false)) instanceof AcquireRightsFailureException);
        // expired
        rights(null, new DateTime().minusMinutes(1));
        assertTrue(open(file, WsdVideoInteraction.OpenParams.standard.renew_reacquireRights(false)) instanceof AcquireRightsFailureException);
        // HDMI output is forbidden while plugged in
        rights(null, new DateTime().plusDays(1));
        // The broadcast reaches its receivers only when the main looper runs, hence the idle
        // before opening. The rights saved just before are valid for a day, so only the HDMI state
        // can refuse.
        context.sendBroadcast(new Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(open(file, null) instanceof HdmiOutputForbiddenException);
    }
}
