/*
 * Holds the read and deleted flags a message query can filter on. Each starts null, the setters
 * accept null to clear a flag, and they return the filter for chaining.
 */
package hr.fenmera.adeoposlib.repository.filter;

/**
 * Conditions for message queries.
 */
public class MessageFilter {

    private Boolean isRead;
    private Boolean isDeleted;

    public Boolean getIsRead() {
        return isRead;
    }

    public MessageFilter setIsRead(Boolean isRead) {
        this.isRead = isRead;
        return this;
    }

    public Boolean getIsDeleted() {
        return isDeleted;
    }

    public MessageFilter setIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
        return this;
    }
}
