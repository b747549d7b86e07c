/*
 * Builds one LocalDateTime from a six-digit date text and a six-digit time text.
 */
package com.evroza.core.tools

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeFormatterBuilder
import java.time.temporal.ChronoField

private val TIME_FORMATTER = DateTimeFormatter.ofPattern("HHmmss")
/**
 * Because the year is read as two digits on base 2000, the year falls in 2000 to 2099, so "240315"
 * parses as 15 March 2024.
 */
private val DATE_FORMATTER = DateTimeFormatterBuilder()
    .appendValueReduced(ChronoField.YEAR_OF_ERA, 2, 2, 2000)
    .appendPattern("MMdd")
    .toFormatter()

/**
 * Both parse calls throw DateTimeParseException on malformed input, for example "240231".
 */
fun toDateTime(dateText: String, timeText: String): LocalDateTime {
    return LocalDateTime.of(
        LocalDate.parse(dateText, DATE_FORMATTER),
        LocalTime.parse(timeText, TIME_FORMATTER),
    );
}
