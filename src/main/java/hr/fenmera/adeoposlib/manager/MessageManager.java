/*
 * Passes a MessageFilter unchanged to the message repository and returns its list. The manager
 * applies no filtering, sorting or caching of its own.
 */
package hr.fenmera.adeoposlib.manager;

import hr.fenmera.adeoposlib.dao.generated.Message;
import hr.fenmera.adeoposlib.repository.IMessageRepository;
import hr.fenmera.adeoposlib.repository.filter.MessageFilter;

import java.util.List;

public class MessageManager implements IMessageManager {

    private final IMessageRepository messageRepository;

    public MessageManager(IMessageRepository messageRepository) {
        this.messageRepository = messageRepository;
    }

    @Override
    public List<Message> find(MessageFilter filter) {
        return messageRepository.find(filter);
    }
}
