/*
 * Checks the date comparisons behind download licence state and content expiry, plus how server
 * times and anchor links are turned into text. The licence helper builds a DownloadContentEntity,
 * runs DownloadLicenseApi.checkLicenseExpired against a given "now", and flattens three fields of
 * the JSON answer into one string. Each case therefore reads as authenticated, isFixedExpired,
 * expired.
 */
package com.galratix.app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galratix.app.vrplayer.entity.database.DownloadContentEntity;
import com.galratix.app.vrplayer.utility.ContentsUtil;
import com.galratix.app.vrplayer.utility.StringUtil;
import com.galratix.app.vrplayer.utility.TimeUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

/** The date rules that the download licence state and the content expiry texts rest on, and the utilities' date and link texts. */
@RunWith(RobolectricTestRunner.class)
public class ExpiryRulesTest {

    private String licence(String expire, String fileType, String now) {
        DownloadContentEntity e = new DownloadContentEntity();
        e.expire = expire;
        e.fileType = fileType;
        e.dirPath = "/nowhere";
        e.fileName = "x.wsdcf";
        // checkLicenseExpired returns its JSON text directly, so the test parses that string.
        JsonObject o = JsonParser.parseString(new DownloadLicenseApi(RuntimeEnvironment.getApplication(), null)
                .checkLicenseExpired(now, e)).getAsJsonObject();
        // For example, a plain mp4 with no expiry yields "true false false".
        return o.get("authenticated").getAsString() + " " + o.get("isFixedExpired").getAsString() + " " + o.get("expired").getAsString();
    }

    @Test
    public void downloadLicenceDates() {
        // a fixed expiry date holds through the end of that day; an unreadable clock counts as expired
        assertEquals("false true false", licence("2026-12-17", "mp4", "2026-12-17 23:59:59"));
        // Midnight of the next day flips expired to true while isFixedExpired stays true.
        assertEquals("false true true", licence("2026-12-17", "mp4", "2026-12-18 00:00:00"));
        assertEquals("false true true", licence("2026-12-17", "mp4", ""));
        // no expiry: a plain file never expires, a DCF file without rights in the store does
        assertEquals("true false false", licence(null, "mp4", "2026-12-17 10:00:00"));
        assertEquals("true false true", licence(null, "wsdcf", "2026-12-17 10:00:00"));
    }

    @Test
    public void contentExpiryDates() {
        // Of the two non-date expiry inputs, "999" is not expired while an empty string counts as
        // expired.
        assertFalse(ContentsUtil.isExpire("999", "2026-12-17 10:00:00"));
        // Expiry compares to the second: one second before still passes, and midnight after fails.
        assertFalse(ContentsUtil.isExpire("2026-12-17 23:59:59", "2026-12-17 23:59:58"));
        assertTrue(ContentsUtil.isExpire("2026-12-17 23:59:59", "2026-12-18 00:00:00"));
        assertTrue(ContentsUtil.isExpire("", "2026-12-17 10:00:00"));
        // Distribution expiry is strict: an equal time is not expired, and one second later is.
        assertTrue(ContentsUtil.isDistributionExpire("2026-12-17 10:00:00", "2026-12-17 10:00:01"));
        assertFalse(ContentsUtil.isDistributionExpire("2026-12-17 10:00:00", "2026-12-17 10:00:00"));
    }

    @Test
    public void serverTimesShownInJapanTimeOnAnyDevice() {
        TimeZone device = TimeZone.getDefault();
        // The device zone is forced to UTC and restored in finally, so a failing assertion cannot
        // leave later tests in UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // The shown clock time matches the server string even with the device in UTC.
            assertEquals("2026/12/17 10:20", TimeUtil.dateConvertSlashFormat("2026-12-17 10:20:00"));
            // The "start" kind appends its label after the formatted time.
            assertEquals("2026/12/17 10:20 配信開始", StringUtil.getScheduleDateString("2026-12-17 10:20:00", "start"));
        } finally {
            TimeZone.setDefault(device);
        }
    }

    @Test
    public void anchorUrl() {
        // Spaces around = are accepted and the & in the query is kept as written; an a tag without
        // href gives an empty string.
        assertEquals("https://example.com/p?a=1&b=2", StringUtil.getAtagUrl("<p><a href = \"https://example.com/p?a=1&b=2\">x</a></p>"));
        assertEquals("", StringUtil.getAtagUrl("<a>x</a>"));
    }
}
