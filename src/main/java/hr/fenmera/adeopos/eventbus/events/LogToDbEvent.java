/*
 * Immutable bus message carrying a log level, a key and its data, all fixed once in the
 * constructor.
 */
package hr.fenmera.adeopos.eventbus.events;

/**
 * A message to store in the event log; {@code logLevel} is one of the EventLog LOG_LEVEL_ constants.
 */
public class LogToDbEvent {
    public final int logLevel;
    public final String key;
    public final String data;

    public LogToDbEvent(int logLevel, String key, String data) {
        this.logLevel = logLevel;
        this.key = key;
        this.data = data;
    }
}
