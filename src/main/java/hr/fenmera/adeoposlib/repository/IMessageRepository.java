/*
 * Read-only access to Message rows: one filtered query, with no save or delete.
 */
package hr.fenmera.adeoposlib.repository;

import hr.fenmera.adeoposlib.dao.generated.Message;
import hr.fenmera.adeoposlib.repository.filter.MessageFilter;

import java.util.List;

public interface IMessageRepository {
    List<Message> find(MessageFilter filter);
}
