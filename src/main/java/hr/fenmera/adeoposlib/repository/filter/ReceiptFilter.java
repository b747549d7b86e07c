/*
 * Holds the conditions a receipt query can use: ids, text matches, state, user, payment type and
 * partner links, a time range, flags and document types. Some setters convert richer inputs into
 * what the repository compares: setReceiptStates stores only state ids, setSpecificDate stores a
 * start and an end bound, and the DocumentType setter stores type ids.
 */
package hr.fenmera.adeoposlib.repository.filter;

import hr.fenmera.adeoposlib.dao.generated.ReceiptState;
import hr.fenmera.adeoposlib.model.DocumentType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Conditions for ReceiptRepository queries; a value left null adds no condition. Setters return
 * the filter so they can be chained.
 */
public class ReceiptFilter {

    private Long id;
    private String integrationId;
    private String likeReceiptNumber;
    private String jir;
    private String zk;
    /**
     * setReceiptStateIds and setReceiptStates both write this array, so the later call wins.
     */
    private Long[] receiptStateIds;
    private Long posUserId;
    private Collection<Long> paymentTypeIds;
    private Long canceledByReceiptId;
    private Boolean syncRequired;
    private Long partnerId;
    /**
     * Lower bound of the receipt time range; a receipt at exactly this instant matches.
     */
    private Date startDateTimeInclusive;
    /**
     * Upper bound; it is excluded, so a range built by setSpecificDate does not also take the next
     * day's midnight.
     */
    private Date endDateTimeExclusive;
    private Long orderLocationId;
    private Boolean isReceiptWithTable;
    private Boolean isCanceled;
    private Long correctedByReceiptId;
    /**
     * Both setDocumentTypes overloads write this field, and the later call replaces the earlier
     * one.
     */
    private Collection<Integer> documentTypes;
    private String additionalData;
    private Boolean isPositiveAmount;

    public Long getId() {
        return id;
    }

    public String getIntegrationId() {
        return integrationId;
    }

    public String getLikeReceiptNumber() {
        return likeReceiptNumber;
    }

    public ReceiptFilter setLikeReceiptNumber(String likeReceiptNumber) {
        this.likeReceiptNumber = likeReceiptNumber;
        return this;
    }

    public String getJir() {
        return jir;
    }

    public String getZk() {
        return zk;
    }

    public Long[] getReceiptStateIds() {
        return receiptStateIds;
    }

    /**
     * The varargs array is stored without a copy; calling with no arguments stores an empty array.
     */
    public ReceiptFilter setReceiptStateIds(Long... receiptStateIds) {
        this.receiptStateIds = receiptStateIds;
        return this;
    }

    /**
     * Keeps receipts in any of the states (by their ids); null removes the condition.
     */
    public ReceiptFilter setReceiptStates(List<ReceiptState> receiptStates) {
        // Null clears the condition rather than storing an empty array.
        if (receiptStates == null) {
            this.receiptStateIds = null;
        } else {
            List<Long> ids = new ArrayList<>();
            for (ReceiptState receiptState : receiptStates) {
                // A state that has not been saved yet has a null id, and that null goes into the
                // array as it is.
                ids.add(receiptState.getId());
            }
            // An empty list gives an empty array, not null.
            this.receiptStateIds = ids.toArray(new Long[0]);
        }
        return this;
    }

    public Long getPosUserId() {
        return posUserId;
    }

    public Collection<Long> getPaymentTypeIds() {
        return paymentTypeIds;
    }

    public ReceiptFilter setPaymentTypeIds(Collection<Long> paymentTypeIds) {
        this.paymentTypeIds = paymentTypeIds;
        return this;
    }

    public Long getCanceledByReceiptId() {
        return canceledByReceiptId;
    }

    /**
     * The parameter is a primitive, so this condition cannot be cleared back to null through the
     * setter.
     */
    public ReceiptFilter setCanceledByReceiptId(long canceledByReceiptId) {
        this.canceledByReceiptId = canceledByReceiptId;
        return this;
    }

    public Boolean isSyncRequired() {
        return syncRequired;
    }

    /**
     * The parameter is boxed here, so passing null clears the sync condition.
     */
    public ReceiptFilter setSyncRequired(Boolean syncRequired) {
        this.syncRequired = syncRequired;
        return this;
    }

    public Long getPartnerId() {
        return partnerId;
    }

    public Date getStartDateTimeInclusive() {
        return startDateTimeInclusive;
    }

    public ReceiptFilter setStartDateTimeInclusive(Date startDateTimeInclusive) {
        this.startDateTimeInclusive = startDateTimeInclusive;
        return this;
    }

    public Date getEndDateTimeExclusive() {
        return endDateTimeExclusive;
    }

    public ReceiptFilter setEndDateTimeExclusive(Date endDateTimeExclusive) {
        this.endDateTimeExclusive = endDateTimeExclusive;
        return this;
    }

    /**
     * The whole day of the date: from its midnight to the next one (the repository has only the
     * start/end range).
     */
    public ReceiptFilter setSpecificDate(Date specificDate) {
        // Null clears both bounds, which also drops a range set through the start and end setters.
        if (specificDate == null) {
            startDateTimeInclusive = null;
            endDateTimeExclusive = null;
        } else {
            // Calendar.getInstance uses the default time zone, so the day boundaries are local
            // midnights.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(specificDate);
            // Clearing the hour, minute, second and millisecond turns a time of 14:30:05.250 into
            // 00:00:00.000 of the same day.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            startDateTimeInclusive = calendar.getTime();
            // Adding one day keeps the local wall time, so across a daylight saving change the
            // range is 23 or 25 hours long and still ends at the next midnight.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            endDateTimeExclusive = calendar.getTime();
        }
        return this;
    }

    public Long getOrderLocationId() {
        return orderLocationId;
    }

    /**
     * The parameter is a primitive, so once set the location condition cannot be removed.
     */
    public ReceiptFilter setOrderLocationId(long orderLocationId) {
        this.orderLocationId = orderLocationId;
        return this;
    }

    public Boolean getIsReceiptWithTable() {
        return isReceiptWithTable;
    }

    /**
     * The parameter is a primitive, so the table condition cannot be cleared once set.
     */
    public ReceiptFilter setIsReceiptWithTable(boolean isReceiptWithTable) {
        this.isReceiptWithTable = isReceiptWithTable;
        return this;
    }

    public Boolean getIsCanceled() {
        return isCanceled;
    }

    public Long getCorrectedByReceiptId() {
        return correctedByReceiptId;
    }

    /**
     * Document type ids (DocumentType.getId()) the receipts may have.
     */
    public Collection<Integer> getDocumentTypes() {
        return documentTypes;
    }

    /**
     * The collection is stored by reference and is not copied.
     */
    public ReceiptFilter setDocumentTypes(Collection<Integer> documentTypeIds) {
        this.documentTypes = documentTypeIds;
        return this;
    }

    public ReceiptFilter setDocumentTypes(DocumentType... documentTypes) {
        // One id per element, in the given order, with duplicates kept. Passing no arguments
        // stores an empty list; passing a null array throws NullPointerException in the loop.
        List<Integer> ids = new ArrayList<>();
        for (DocumentType documentType : documentTypes) {
            ids.add(documentType.getId());
        }
        this.documentTypes = ids;
        return this;
    }

    public String getAdditionalData() {
        return additionalData;
    }

    public ReceiptFilter setAdditionalData(String additionalData) {
        this.additionalData = additionalData;
        return this;
    }

    public Boolean getIsPositiveAmount() {
        return isPositiveAmount;
    }

    /**
     * The parameter is a primitive, so once set the sign condition cannot be removed.
     */
    public ReceiptFilter setIsPositiveAmount(boolean isPositiveAmount) {
        this.isPositiveAmount = isPositiveAmount;
        return this;
    }
}
