/*
 * Each call builds a new EventLog with the key, the message text and a timestamp, marks it for
 * sync and passes it to the repository. Nothing is buffered, so every message is one repository
 * write.
 */
package hr.fenmera.adeoposlib.manager;

import hr.fenmera.adeoposlib.dao.generated.EventLog;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.repository.IEventLogRepository;
import hr.fenmera.adeoposlib.util.DateTimeUtil;

/**
 * Stores each message as an EVENT_LOG row stamped with the current time and marked for sync.
 */
public class EventLogManager implements IEventLogManager {

    private final IEventLogRepository eventLogRepository;

    /** The settings are not consulted: every level is stored. */
    public EventLogManager(BasicData basicData, IEventLogRepository eventLogRepository) {
        this.eventLogRepository = eventLogRepository;
    }

    @Override
    public void saveEventLogMessage(int logLevel, String key, String message) {
        EventLog eventLog = new EventLog();
        eventLog.setEventKey(key);
        eventLog.setData(message);
        eventLog.setTimestamp(DateTimeUtil.getCurrentDateTime());
        // New rows are always flagged, so each message is queued for the sync.
        eventLog.setSyncRequired(true);
        eventLogRepository.saveOrUpdate(eventLog);
    }
}
