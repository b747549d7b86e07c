package hr.fenmera.adeoposlib.manager;

import hr.fenmera.adeoposlib.dao.generated.Message;
import hr.fenmera.adeoposlib.repository.filter.MessageFilter;

import java.util.List;

/**
 * Messages the cloud sent to the POS.
 */
public interface IMessageManager {

    /** Newest first. */
    List<Message> find(MessageFilter filter);
}
