/*
 * Each constant carries one SimpleDateFormat pattern, which DateTimeUtil reads through getFormat
 * both for formatting and for strict parsing. The patterns use HH, a 24-hour clock, and none
 * carries a time zone except RS_SDC_DATE_TIME, whose XXX part holds the offset.
 */
package hr.fenmera.adeoposlib.util;

/**
 * SimpleDateFormat patterns of the dates the program exchanges and prints. A pattern is part of
 * the contract with the other side (cloud, tax services, payment apps), so change it only
 * together with that side.
 */
public enum DateTimeFormat {
    /** Cloud API timestamps, e.g. the activation's current_time_utc. */
    CLOUD_SYSTEM_DATE_TIME("yyyy-MM-dd'T'HH:mm:ss"),
    /** Cloud API date and time of day sent as two fields. */
    CLOUD_DATE("yyyy-MM-dd"),
    /**
     * Paired with CLOUD_DATE, e.g. 14:05:00 for five past two in the afternoon.
     */
    CLOUD_TIME("HH:mm:ss"),
    /** Compact local date (fiscal period "for period", KDS order date). */
    SYSTEM_DATE("yyyyMMdd"),
    /** Date of the HR receipt verification link (datv), e.g. 20240301_1015. */
    SYSTEM_DATE_TIME("yyyyMMdd_HHmm"),
    /** Date field of the signature code check screen. */
    SIGNATURE_CODE_CHECK("dd.MM.yyyy"),
    /** Timestamp of a 7Pay transaction request. */
    SEVEN_PAY_DATE_TIME("yyyy-MM-dd'T'HH:mm:ss"),
    /** Gson date format of the Serbian SDC invoice result (sdcDateTime), ISO 8601 with offset. */
    RS_SDC_DATE_TIME("yyyy-MM-dd'T'HH:mm:ss.SSSXXX"),
    /** SDC time as printed on a Serbian receipt. */
    RS_SDC_DATE_TIME_PRINT("dd.MM.yyyy. HH:mm:ss"),
    /** createDate of the eKasa register-receipt response. */
    EKASA_CREATE_DATE_TIME("dd.MM.yyyy HH:mm:ss");

    private final String format;

    DateTimeFormat(String format) {
        this.format = format;
    }

    public String getFormat() {
        return format;
    }
}
