/*
 * Downloads a packed DCF through the activity from the stub server that ActivityTestBase provides.
 * It then follows the file's licence label and expiry string from before any rights exist, through
 * rights saved straight into EncryptedRightsStore, to a server time update and an indefinite
 * expiry.
 */
package jp.co.ixnerex.drm.android;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;

import com.galratix.app.ActivityTestBase;
import com.galratix.stub.drm.DcfPacker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

/** The licence of a downloaded DCF file; the rights are put in the store by the test (the licence server always refuses). */
public class DownloadLicenceTest extends ActivityTestBase {

    @Test
    public void licenceOfDownloadedDcf() throws Exception {
        // Registers 1,000,000 blocks total, free and available for "/", so storage queries made
        // during the download see room.
        ShadowStatFs.registerStats("/", 1_000_000, 1_000_000, 1_000_000);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        activity.setDeviceType("OCULUS_QUEST2");
        activity.setExploitId("m100");
        byte[] key = new byte[16];
        // The name follows the product_quality_part.wsdcf form of the stub's download URLs, so
        // this file is served in place of a generated one. The same key array is stored as the
        // content key below.
        server.addFile("gtd00005_hd_1.wsdcf", DcfPacker.pack(new byte[5000], key, "video/mp4", "cid:dl@test", "Content-Name: dl\r\n"));
        activity.downloadVideoContent("{\"contentId\":\"gtd00005\",\"productId\":\"gtd00005\",\"shopName\":\"vr\",\"myLibraryId\":\"70005\","
                + "\"quality\":\"hd\",\"partNo\":1,\"partTotal\":1,\"title\":\"t\",\"fileSize\":1,\"expire\":\"2026-12-31\"}");
        // The third value of the DownloadSuccess event is JSON whose fileName names the download
        // for the calls that follow.
        String name = JsonParser.parseString(await("DownloadSuccess")[2]).getAsJsonObject().get("fileName").getAsString();
        assertEquals("2026/12/31", activity.downloadExpiredString(name));
        assertEquals("認証前", activity.downloadLicense(name));

        EncryptedRightsStore.RightsInfo rights = new EncryptedRightsStore.RightsInfo();
        rights.setContentKey(key);
        rights.setPeriodStart(new DateTime());
        rights.setValidUntil(new DateTime(2027, 1, 10, 3, 0, DateTimeZone.UTC));
        new EncryptedRightsStore(activity).saveRights("cid:dl@test", rights);
        assertEquals("認証済", activity.downloadLicense(name));
        // After this call the expiry string follows the stored rights rather than the expire value
        // sent with the download.
        activity.updateDownloadLicenseExpired("gtd00005");
        assertEquals("2027/01/10", activity.downloadExpiredString(name)); // an hour before the rights end

        activity.updateCurrentTimeFromServer("Menu");
        await("UpdatedCurrentTime");
        JsonObject state = JsonParser.parseString(activity.downloadLicenseExpired(name)).getAsJsonObject();
        assertEquals("true", state.get("authenticated").getAsString());
        assertEquals("true", state.get("isFixedExpired").getAsString());
        assertEquals("false", state.get("expired").getAsString());
        activity.updateIndefiniteExpire("gtd00005");
        assertEquals("", activity.downloadExpiredString(name));
    }
}
