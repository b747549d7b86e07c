/*
 * Receipt persistence: lookups by id, by integration id and by the id of a receipt that cancels,
 * corrects or references another. It also offers filtered lists with optional limit, offset and
 * ordering, counts, saves, deletes and sync-flag updates. The countReceiptItemsWith... and
 * countReceiptsWithPaymentType methods take the id of a resource, unit, tax or payment type and
 * return a row count, and each findLast... method returns a single Receipt.
 */
package hr.fenmera.adeoposlib.repository;

import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.repository.filter.QueryOrder;
import hr.fenmera.adeoposlib.repository.filter.ReceiptFilter;

import java.util.List;

public interface IReceiptRepository {

    Receipt find(long id);

    /**
     * Returns one receipt; findReceiptsByCanceledByReceiptId takes the same id and returns every
     * match.
     */
    Receipt findByCanceledByReceiptId(long canceledByReceiptId);

    List<Receipt> findReceiptsByCanceledByReceiptId(long canceledByReceiptId);

    Receipt findByCorrectedByReceiptId(long correctedByReceiptId);

    Receipt findByReferencedByReceiptId(long referencedByReceiptId);

    Receipt find(String integrationId);

    List<Receipt> find(ReceiptFilter receiptFilter);

    List<Receipt> find(ReceiptFilter receiptFilter, Integer limit, boolean orderByDescending);

    /**
     * Takes an offset, a limit and any number of QueryOrder values, where the other finds take an
     * optional Integer limit and one direction flag.
     */
    List<Receipt> find(ReceiptFilter filter, int offset, int limit, QueryOrder... orderBy);

    Receipt saveOrUpdate(Receipt receipt, boolean syncRequired, boolean headOnly);

    void delete(Receipt... receipts);

    int count();

    int count(ReceiptFilter filter);

    long countReceiptItemsWithResource(long resourceId);

    long countReceiptItemsWithMeasurementUnit(long unitId);

    long countReceiptItemsWithVatTax(long vatTaxId);

    long countReceiptItemsWithConsumptionTax(long consumptionTaxId);

    long countReceiptItemsWithOtherTax(long otherTaxId);

    long countReceiptsWithPaymentType(long paymentTypeId);

    /**
     * Takes a string identifier, unlike the long ids taken by the other count methods.
     */
    long countReceiptItemsWithTaxInTaxesField(String identifier);

    void updateReceiptSyncFlag(long receiptId, boolean syncRequired, boolean syncPaymentsRequired);

    Receipt findLastCurrentYearReceiptWithOrderNumber();

    Receipt findLastCurrentMonthReceiptWithOrderNumber();

    Receipt findLastReceiptWithOrderNumber();

    Receipt findLastReceiptWithMyPosTx();

    Receipt findLastReceiptWithZenrivelTx();

    Receipt findLastReceiptWithUnibridgeTx();

    Receipt findLastReceiptWithPaytenTx();

    Receipt findLastReceiptWithWorldlineTx();

    Receipt findLastReceiptWithAphroditeTx();

    Receipt findLastReceiptWithSevenPayTx();

    Receipt findLastReceiptWithGalmeliaXPosTx();

    Receipt findLastReceiptWithNexiSmartPOSTx();
}
