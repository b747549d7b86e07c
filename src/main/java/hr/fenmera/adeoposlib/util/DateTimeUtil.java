/*
 * Wraps java.util Date, Calendar, SimpleDateFormat and DateFormat behind static calls. Every
 * Calendar starts from Calendar.getInstance(), so the default zone and locale decide where days
 * begin. The private midnight helper clears the time fields before the day-level setters run.
 * Formatting and parsing build a new formatter from the DateTimeFormat pattern on each call, so no
 * formatter instance is shared between callers.
 */
package hr.fenmera.adeoposlib.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Current time, calendar arithmetic, and date text in the fixed DateTimeFormat patterns or in the
 * default locale's own style. Everything is in the device's default time zone unless a zone is
 * passed. A null date gives null text, and text that does not parse gives a null date.
 */
public class DateTimeUtil {

    /**
     * From this moment (local time) Croatian companies outside the VAT system must also send
     * bank-transfer sales to other companies as e-invoices; the database migration uses the same
     * date.
     */
    private static final int E_INVOICING_CUTOFF_YEAR = 2027;

    private DateTimeUtil() {
    }

    public static Date getCurrentDateTime() {
        return new Date();
    }

    public static String getCurrentDateTime(DateTimeFormat format) {
        return getDate(getCurrentDateTime(), format);
    }

    public static String getCurrentDate(DateTimeFormat format) {
        return getDate(getCurrentDateTime(), format);
    }

    /**
     * Now, cut to whole seconds: the form receipt and period times are stored in.
     */
    public static Date getCurrentDateTimeNoMiliseconds() {
        Calendar calendar = Calendar.getInstance();
        // Only the milliseconds are cleared, e.g. 10:15:30.987 becomes 10:15:30.000.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date getCurrentDateMidnight() {
        return midnight(Calendar.getInstance()).getTime();
    }

    public static Date getCurrentYearStart() {
        Calendar calendar = midnight(Calendar.getInstance());
        // Runs after midnight, so the result is 1 January at 00:00:00.000 of the current year.
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        return calendar.getTime();
    }

    public static Date getCurrentMonthStart() {
        Calendar calendar = midnight(Calendar.getInstance());
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    /**
     * Midnight of the given day; month counts from 0 as in Calendar and the date pickers.
     */
    public static Date instantiateDate(int year, int month, int day) {
        Calendar calendar = midnight(Calendar.getInstance());
        // set(year, month, day) keeps the hour fields that midnight cleared. The calendar is
        // lenient, so instantiateDate(2024, 1, 30) gives 1 March 2024.
        calendar.set(year, month, day);
        return calendar.getTime();
    }

    /**
     * Today at the given hour and minute, seconds cleared; values out of range roll over (minute
     * 60 is the next hour).
     */
    public static Date getTodayWithTimeSet(int hourOfDay, int minute) {
        Calendar calendar = midnight(Calendar.getInstance());
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTime();
    }

    /**
     * The day of the first date at the time of day of the second; null if either is null.
     */
    public static Date mergeDateTime(Date date, Date time) {
        if (date == null || time == null) {
            return null;
        }
        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTime(time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Only these four fields come from time; the year, month and day stay those of date. E.g.
        // 1 March at 00:00 merged with 14:30:15.250 of any day gives 1 March 14:30:15.250.
        for (int field : new int[]{Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND}) {
            calendar.set(field, timeCalendar.get(field));
        }
        return calendar.getTime();
    }

    public static Date addSecondsToDate(Date date, int seconds) {
        // Plain millisecond arithmetic: a negative count moves back in time, and a null date
        // throws NullPointerException.
        return new Date(date.getTime() + TimeUnit.SECONDS.toMillis(seconds));
    }

    /**
     * True when the two moments are less than the given number of minutes apart, in either
     * order; false when either is null.
     */
    public static boolean dateTimeDiffIsLessThan(Date first, Date second, int minutes) {
        if (first == null || second == null) {
            return false;
        }
        // The comparison is strict. With minutes 5, 10:00:00 and 10:05:00 are exactly 300000 ms
        // apart and give false, while 10:04:59 gives true.
        return Math.abs(first.getTime() - second.getTime()) < TimeUnit.MINUTES.toMillis(minutes);
    }

    /**
     * Whole days from the second date to the first (negative when the first is earlier).
     */
    public static long getDayDifference(Date first, Date second) {
        // toDays truncates toward zero, so 36 hours gives 1 and minus 36 hours gives -1. A null
        // date throws.
        return TimeUnit.MILLISECONDS.toDays(first.getTime() - second.getTime());
    }

    public static int getYearFromDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    }

    public static boolean isDateFromCurrentYear(Date date) {
        // A null date counts as not this year instead of throwing.
        return date != null && getYearFromDate(date) == getYearFromDate(getCurrentDateTime());
    }

    public static boolean isAfterEInvoicingCutoff() {
        // The cutoff is 1 January of E_INVOICING_CUTOFF_YEAR at 00:00 local time, and "not before"
        // lets that moment itself count. So 31 December 23:59 of the year before gives false, and
        // 1 January 00:00 gives true.
        Calendar cutoff = midnight(Calendar.getInstance());
        cutoff.set(E_INVOICING_CUTOFF_YEAR, Calendar.JANUARY, 1);
        return !getCurrentDateTime().before(cutoff.getTime());
    }

    /**
     * Checks the company's time zone (an id such as "Europe/Zagreb") against the device's.
     * Returns true when the zone has the same rules as the device's default zone, and false when
     * they differ or the id is unknown; the activation warns when it is false.
     */
    public static boolean timeZoneRulesSameAsDefault(String timeZoneId) {
        if (timeZoneId == null) {
            return false;
        }
        // hasSameRules compares the raw offset and daylight-saving rules, not ids, so a different
        // id with identical rules also gives true.
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
        // An unknown id comes back as GMT under another id.
        return timeZone.getID().equals(timeZoneId) && timeZone.hasSameRules(TimeZone.getDefault());
    }

    public static String getDate(Date date, DateTimeFormat format) {
        if (date == null) {
            return null;
        }
        // Formats in the default zone, so the same Date gives different text on devices set to
        // different zones.
        return new SimpleDateFormat(format.getFormat()).format(date);
    }

    public static Date parseDateTime(String text, DateTimeFormat format) {
        return parseDateTime(text, format, TimeZone.getDefault());
    }

    /**
     * Strict parse (31.02. is refused) of text written in the given zone; null when the text is
     * null or does not match the pattern.
     */
    public static Date parseDateTime(String text, DateTimeFormat format, TimeZone timeZone) {
        if (text == null) {
            return null;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(format.getFormat());
        dateFormat.setLenient(false);
        // The zone is used only for text without an offset. In RS_SDC_DATE_TIME the XXX part (e.g.
        // +01:00) fixes the moment itself.
        dateFormat.setTimeZone(timeZone);
        try {
            return dateFormat.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Date and time with seconds in the default locale's style, or null for a null date.
     */
    public static String getLocalizedDateTime(Date date) {
        if (date == null) {
            return null;
        }
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(date);
    }

    public static String getLocalizedDateTime(Date date, String ifNull) {
        // Lets a caller show its own text, such as "", in place of null.
        return date == null ? ifNull : getLocalizedDateTime(date);
    }

    /**
     * Date in the default locale's style: medium (month by name, full year) or short (numbers).
     */
    public static String getLocalizedDate(Date date, boolean mediumStyle) {
        if (date == null) {
            return null;
        }
        return DateFormat.getDateInstance(mediumStyle ? DateFormat.MEDIUM : DateFormat.SHORT).format(date);
    }

    /**
     * Hours and minutes in the default locale's style.
     */
    public static String getLocalizedTime(Date date) {
        if (date == null) {
            return null;
        }
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
    }

    public static String getLocalizedCurrentDate(boolean mediumStyle) {
        return getLocalizedDate(getCurrentDateTime(), mediumStyle);
    }

    public static String getLocalizedCurrentTime() {
        return getLocalizedTime(getCurrentDateTime());
    }

    public static String getLocalizedCurrentDateTime() {
        return getLocalizedDateTime(getCurrentDateTime());
    }

    /**
     * Changes the given calendar in place and returns it so that calls chain. The year, month and
     * day stay as they were.
     */
    private static Calendar midnight(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
