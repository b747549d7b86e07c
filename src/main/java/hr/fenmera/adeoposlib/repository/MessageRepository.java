/*
 * Lists Message rows matching a MessageFilter, turning each non-null flag into an equality
 * condition.
 */
package hr.fenmera.adeoposlib.repository;

import de.greenrobot.dao.query.WhereCondition;

import hr.fenmera.adeoposlib.dao.generated.DaoSession;
import hr.fenmera.adeoposlib.dao.generated.Message;
import hr.fenmera.adeoposlib.dao.generated.MessageDao;
import hr.fenmera.adeoposlib.repository.filter.MessageFilter;

import java.util.ArrayList;
import java.util.List;

public class MessageRepository implements IMessageRepository {

    private final DaoSession daoSession;

    public MessageRepository(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    /**
     * Newest first.
     */
    @Override
    public List<Message> find(MessageFilter filter) {
        // A null flag adds no condition, so with both null every message is returned. Setting
        // isRead and isDeleted to false gives the unread, undeleted messages.
        List<WhereCondition> conditions = new ArrayList<>();
        if (filter.getIsRead() != null) {
            conditions.add(MessageDao.Properties.IsRead.eq(filter.getIsRead()));
        }
        if (filter.getIsDeleted() != null) {
            conditions.add(MessageDao.Properties.IsDeleted.eq(filter.getIsDeleted()));
        }
        // Ordering is added after the conditions; greenDAO builds the SQL only when list() runs.
        return Conditions.where(daoSession.getMessageDao().queryBuilder(), conditions)
                .orderDesc(MessageDao.Properties.DateTime).list();
    }
}
