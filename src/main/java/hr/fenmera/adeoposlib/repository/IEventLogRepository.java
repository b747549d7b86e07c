/*
 * Write-only store for EventLog entries; a save returns the saved entry.
 */
package hr.fenmera.adeoposlib.repository;

import hr.fenmera.adeoposlib.dao.generated.EventLog;

public interface IEventLogRepository {
    EventLog saveOrUpdate(EventLog eventLog);
}
