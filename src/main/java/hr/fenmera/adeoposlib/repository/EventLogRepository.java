/*
 * Stores EventLog entries through the DaoSession. Insert-or-replace by primary key is its only
 * operation, and the same object is handed back.
 */
package hr.fenmera.adeoposlib.repository;

import hr.fenmera.adeoposlib.dao.generated.DaoSession;
import hr.fenmera.adeoposlib.dao.generated.EventLog;

public class EventLogRepository implements IEventLogRepository {

    private final DaoSession daoSession;

    public EventLogRepository(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    @Override
    public EventLog saveOrUpdate(EventLog eventLog) {
        daoSession.getEventLogDao().insertOrReplace(eventLog);
        return eventLog;
    }
}
