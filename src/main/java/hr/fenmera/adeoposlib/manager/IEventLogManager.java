/*
 * A single write operation: the caller gives the level, key and message, and the implementation
 * stamps the time.
 */
package hr.fenmera.adeoposlib.manager;

/**
 * The event log in the database (sent to the cloud by the sync); logLevel is one of the EventLog
 * LOG_LEVEL_ constants.
 */
public interface IEventLogManager {

    void saveEventLogMessage(int logLevel, String key, String message);
}
