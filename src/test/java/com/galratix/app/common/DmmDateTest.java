package com.galratix.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;

/** The server's date texts as DmmDate reads them (JST). */
public class DmmDateTest {
    private static String text(Calendar c) {
        return String.format("%tF %<tT %<tZ", c);
    }

    @Test
    public void convertDateReadsDateTimeDateOnlyAndUnpadded() {
        assertEquals("2026-01-02 03:04:05 JST", text(DmmDate.convertDate("2026-01-02 03:04:05")));
        assertEquals("2038-01-01 00:00:00 JST", text(DmmDate.convertDate("2038-01-01")));
        assertEquals("2030-05-01 12:00:00 JST", text(DmmDate.convertDate("2030-5-1 12:0:0")));
        assertNotNull(DmmDate.convertDate(null));
        assertEquals("20時", DmmDate.getHour("2099-01-01 20:00:00"));
    }

    @Test
    public void chkFormatAcceptsOnlyRealDates() {
        assertTrue(DmmDate.chkFormat("2024-5-1", "-"));
        assertFalse(DmmDate.chkFormat("2024-02-30", "-"));
        assertFalse(DmmDate.chkFormat("2024/05/01", "-"));
    }
}
