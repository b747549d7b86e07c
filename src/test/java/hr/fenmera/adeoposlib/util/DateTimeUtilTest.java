/*
 * Tests DateTimeUtil's parse and format between the fiscal date texts. An eKasa create date
 * becomes the compact system text, which drops its seconds. A cloud UTC time is read in the zone
 * passed in, not the device's. Text that names no real day, text in another pattern, and null must
 * all give null.
 */
package hr.fenmera.adeoposlib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.TimeZone;

import org.junit.Test;

// Fiscal date texts, and the parse that must give null rather than a wrong date.
public class DateTimeUtilTest {

    @Test
    public void formatsFiscalDatesAndRefusesBadText() {
        // eKasa createDate as the receipt time, then as datv of the HR verification link
        assertEquals("20240301_1015", DateTimeUtil.getDate(
                DateTimeUtil.parseDateTime("01.03.2024 10:15:30", DateTimeFormat.EKASA_CREATE_DATE_TIME),
                DateTimeFormat.SYSTEM_DATE_TIME));
        // the cloud's current_time_utc is read in UTC whatever the device zone
        assertEquals(1709284530000L, DateTimeUtil.parseDateTime("2024-03-01T09:15:30",
                DateTimeFormat.CLOUD_SYSTEM_DATE_TIME, TimeZone.getTimeZone("UTC")).getTime());

        // 31 February must not roll over into 2 March.
        assertNull(DateTimeUtil.parseDateTime("31.02.2024 10:15:30", DateTimeFormat.EKASA_CREATE_DATE_TIME));
        assertNull(DateTimeUtil.parseDateTime("2024-03-01", DateTimeFormat.EKASA_CREATE_DATE_TIME));
        assertNull(DateTimeUtil.parseDateTime(null, DateTimeFormat.CLOUD_DATE));
        assertNull(DateTimeUtil.getDate(null, DateTimeFormat.CLOUD_DATE));
    }
}
