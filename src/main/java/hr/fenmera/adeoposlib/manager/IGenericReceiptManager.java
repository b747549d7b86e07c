/*
 * Declares the receipt-manager contract implemented by GenericReceiptManager: receipt lookups and
 * filtered queries, validated saving and deletion, sync and order-number helpers, state and
 * auto-fiscalization checks, payment copying, and a getter and setter for an optional
 * fiscalization provider.
 */
package hr.fenmera.adeoposlib.manager;

import hr.fenmera.adeopos.integration.payment.card.ICardPaymentClient;
import hr.fenmera.adeoposlib.dao.generated.Payment;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.ReceiptState;
import hr.fenmera.adeoposlib.exception.AdeoPOSException;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.model.DocumentType;
import hr.fenmera.adeoposlib.provider.IFiscalizationProvider;
import hr.fenmera.adeoposlib.repository.filter.ReceiptFilter;

import java.util.Date;
import java.util.List;

public interface IGenericReceiptManager
{
    public Receipt getReceiptById(long id);
    public Receipt getReceiptByIntegrationId(String id);
    public Receipt getReceiptCorrectedByReceiptId(long id);
    public Receipt getReceiptCanceledByReceiptId(long id);
    public List<Receipt> getReceiptsCanceledByReceiptId(long id);
    public Receipt getReceiptReferencedByReceiptId(long id);
    public List<Receipt> getFilteredDocuments(ReceiptFilter filter);
    public List<Receipt> getFilteredDocuments(ReceiptFilter filter, Integer limit, boolean descending);
    public List<Receipt> getFilteredDocumentsDescending(ReceiptFilter filter, int offset, int limit);
    public List<Receipt> getFilteredReceipts(Date startDate, Date endDate);
    public List<Receipt> getFilteredReceipts(List<ReceiptState> receiptStates, Date date);
    public List<Receipt> getFilteredDocuments(List<ReceiptState> allowedReceiptStates, Date startDate, Date endDate, Boolean syncRequired);
    public List<Receipt> getFilteredReceipts(List<ReceiptState> allowedReceiptStates);
    public List<Receipt> getFilteredReceipts(List<ReceiptState> allowedReceiptStates, long departmentLocationId);
    public Receipt getLastTipForReceipt(String receiptId);
    public Receipt getLastReceiptWithCardTx(ICardPaymentClient paymentClient);

    /**
     * GenericReceiptManager passes the second flag on as updateSyncTimestamp and the third as
     * allowOnly1Insert, and throws AdeoPOSException when validation fails.
     */
    public Receipt saveOrUpdate(Receipt receipt, boolean updateSyncFlag, boolean allowInsert) throws AdeoPOSException;
    /**
     * In GenericReceiptManager the second argument is passed on as whether to update the sync
     * timestamp and the third as the flag value to set.
     */
    public void updateReceiptSyncFlag(long receiptId, boolean isTipForReceipt, boolean updateSyncFlag);
    /**
     * Takes any number of receipts; with forceDelete true, GenericReceiptManager deletes them all
     * without validation.
     */
    public void delete(boolean forceDelete, Receipt... receipts) throws AdeoPOSException;
    public int count(ReceiptFilter filter);
    public Receipt getReceiptCanceledByThisReceipt(Receipt receipt);
    public List<Receipt> getDocumentsForSync(Integer limit, boolean descending, boolean invoiceOnly);
    public Receipt getLastCurrentYearReceiptWithOrderNumber();
    public Receipt getLastCurrentMonthReceiptWithOrderNumber();
    public Receipt getLastReceiptWithOrderNumber();
    public Receipt increaseCopyNumber(Receipt receipt);
    public int getReceiptItemAddedOrderMax(Receipt receipt);
    public boolean fiscalizationProviderInitialized();
    public IFiscalizationProvider getFiscalizationProvider();
    public void setFiscalizationProvider(IFiscalizationProvider fiscalizationProvider);
    public boolean receiptIsInChangeForbiddenState(Receipt receipt);
    public boolean receiptInFullFinalState(Receipt receipt);
    public boolean receiptIsInState(Receipt receipt, String state);
    /**
     * In GenericReceiptManager the maximum age is read from this basicData argument rather than
     * the stored settings.
     */
    public boolean receiptValidForAutofiscalization(Receipt receipt, BasicData basicData);
    public List<Payment> getCopyOfReceiptPaymentList(List<Payment> oldPayments, String integrationId, boolean negative);
    /**
     * Returns the order number for the next receipt: last in the current period plus one, or a
     * starting value when the period has none.
     */
    public int getReceiptOrderNext();
    public List<Receipt> searchAdvances(String advNumSearch, DocumentType documentType);
}
