/*
 * Gives receipt operations on top of an IReceiptRepository: lookups by id, integration id and
 * cancel, correct or reference links, filtered queries built from ReceiptFilter, validated save
 * and delete, order-number sequencing, auto-fiscalization checks and storno copies. Every read and
 * write goes to the repository taken from the IRepositoryProvider at construction. Non-forced
 * writes first pass through a ReceiptValidator that holds this manager. State checks are delegated
 * to the IReceiptStateManager, and BasicData supplies company settings such as rounding, VAT mode
 * and auto-fiscalization limits. The fiscalization provider is optional and set after
 * construction, so fiscalizationProviderInitialized guards its use.
 */
package hr.fenmera.adeoposlib.manager;

import android.database.sqlite.SQLiteDatabase;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.Res;
import hr.fenmera.adeopos.helper.ReceiptValidator;
import hr.fenmera.adeopos.integration.payment.card.ICardPaymentClient;
import hr.fenmera.adeopos.integration.payment.card.aphrodite.CardPaymentClientAphroditeImpl;
import hr.fenmera.adeopos.integration.payment.card.mypossmart.CardPaymentClientMyPosSmartImpl;
import hr.fenmera.adeopos.integration.payment.card.nexi.CardPaymentClientNexiSmartPOSImpl;
import hr.fenmera.adeopos.integration.payment.card.payten.CardPaymentClientPaytenImpl;
import hr.fenmera.adeopos.integration.payment.card.sevenpay.CardPaymentClientSevenPayImpl;
import hr.fenmera.adeopos.integration.payment.card.unibridge.CardPaymentClientUnibridgeImpl;
import hr.fenmera.adeopos.integration.payment.card.zenrivel.CardPaymentClientZenrivelImpl;
import hr.fenmera.adeopos.integration.payment.card.wordline.CardPaymentClientWorldlineImpl;
import hr.fenmera.adeopos.integration.payment.card.xpos.CardPaymentClientXPosImpl;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.dao.generated.Payment;
import hr.fenmera.adeoposlib.dao.generated.PosUser;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.ReceiptDao;
import hr.fenmera.adeoposlib.dao.generated.ReceiptItem;
import hr.fenmera.adeoposlib.dao.generated.ReceiptState;
import hr.fenmera.adeoposlib.exception.AdeoPOSException;
import hr.fenmera.adeoposlib.exception.ReceiptInvalidException;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.model.DocumentType;
import hr.fenmera.adeoposlib.provider.IFiscalizationProvider;
import hr.fenmera.adeoposlib.provider.IReceiptNumberProvider;
import hr.fenmera.adeoposlib.provider.IRepositoryProvider;
import hr.fenmera.adeoposlib.provider.receiptnumber.ReceiptNumberProviderFactory;
import hr.fenmera.adeoposlib.repository.IReceiptRepository;
import hr.fenmera.adeoposlib.repository.filter.QueryOrder;
import hr.fenmera.adeoposlib.repository.filter.ReceiptFilter;
import hr.fenmera.adeoposlib.util.DateTimeUtil;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Abstract, so the protected collaborators, database and settings below are open to subclasses,
 * while the repository stays private to this class.
 */
public abstract class GenericReceiptManager implements IGenericReceiptManager
{
    private static final String LOG_TAG = "GenericReceiptManager";

    /**
     * Two sort keys, receipt date-time first and receipt number as tie-break, each with the
     * QueryOrder flag set to true; shared by getFilteredDocumentsDescending and searchAdvances so
     * both page in the same order.
     */
    private final QueryOrder[] qOrderDescendingDateTimeAndOrdNum = new QueryOrder[]{new QueryOrder(ReceiptDao.Properties.DateTime, true), new QueryOrder(ReceiptDao.Properties.ReceiptNumber, true)};

    //objekt koji barata s raznim vezanim odlukama za stanje računa
    protected final IReceiptStateManager receiptStateManager;

    protected final IPaymentTypeManager paymentTypeManager;

    protected final ITaxManager taxManager;
    //postavke
    protected final IParamManager paramManager;
    //korisnici
    protected final UserManager userManager;

    /**
     * Private and taken once from the provider in the constructor, so subclasses reach receipt
     * storage only through the methods here.
     */
    private final IReceiptRepository receiptRepository;
    //data access objekt
    protected final SQLiteDatabase db;

    protected final BasicData basicData;
    //generator broja računa
    protected final IReceiptNumberProvider receiptNumberProvider;

    //provider za fiskalizaciju, može i ne mora postojati
    protected IFiscalizationProvider fiscalizationProvider;

    /**
     * Created last in the constructor with a reference to this manager; saveOrUpdate and each
     * non-forced delete route through it.
     */
    protected final ReceiptValidator receiptValidator;

    /**
     * Only stores collaborators: the repository is pulled from the provider and the receipt number
     * provider is picked from basicData once. The validator is built after every field is
     * assigned, so all fields are already set when it receives this manager.
     */
    public GenericReceiptManager(IReceiptStateManager receiptStateManager, IPaymentTypeManager paymentTypeManager, IParamManager paramManager, UserManager userManager,
                                 ITaxManager taxManager, BasicData basicData, IRepositoryProvider repositoryProvider, SQLiteDatabase db)
    {
        this.receiptStateManager = receiptStateManager;
        this.paymentTypeManager = paymentTypeManager;
        this.taxManager = taxManager;
        this.paramManager = paramManager;
        this.userManager = userManager;
        this.receiptRepository = repositoryProvider.getReceiptRepository();
        this.db = db;
        this.basicData = basicData;
        this.receiptNumberProvider = ReceiptNumberProviderFactory.getReceiptNumberProvider(basicData);
        this.receiptValidator = new ReceiptValidator(this);
    }

    @Override
    public Receipt getReceiptById(long id)
    {
        return this.receiptRepository.find(id);
    }

    /**
     * Same repository method name as getReceiptById but with a String argument, so this resolves
     * to the integration-id lookup.
     */
    @Override
    public Receipt getReceiptByIntegrationId(String id)
    {
        return this.receiptRepository.find(id);
    }

    @Override
    public Receipt getReceiptCorrectedByReceiptId(long id)
    {
        return this.receiptRepository.findByCorrectedByReceiptId(id);
    }

    @Override
    public Receipt getReceiptCanceledByReceiptId(long id)
    {
        return this.receiptRepository.findByCanceledByReceiptId(id);
    }

    @Override
    public List<Receipt> getReceiptsCanceledByReceiptId(long id)
    {
        return this.receiptRepository.findReceiptsByCanceledByReceiptId(id);
    }

    @Override
    public Receipt getReceiptReferencedByReceiptId(long id)
    {
        return this.receiptRepository.findByReferencedByReceiptId(id);
    }

    @Override
    public List<Receipt> getFilteredDocuments(ReceiptFilter filter)
    {
        return this.receiptRepository.find(filter);
    }

    @Override
    public List<Receipt> getFilteredDocuments(ReceiptFilter filter, Integer limit, boolean descending)
    {
        return this.receiptRepository.find(filter, limit, descending);
    }

    /**
     * Pages with offset and limit, ordered by qOrderDescendingDateTimeAndOrdNum.
     */
    @Override
    public List<Receipt> getFilteredDocumentsDescending(ReceiptFilter filter, int offset, int limit)
    {
        return this.receiptRepository.find(filter, offset, limit, qOrderDescendingDateTimeAndOrdNum);
    }

    @Override
    public List<Receipt> getFilteredReceipts(Date startDate, Date endDate)
    {
        ReceiptFilter filter = new ReceiptFilter();
        // Only INVOICE and E_RACUN documents count as receipts here; TIP, ADVANCE and other types
        // are left out.
        filter.setDocumentTypes(DocumentType.INVOICE, DocumentType.E_RACUN);
        filter.setStartDateTimeInclusive(startDate);
        // The end bound is exclusive, so adding one second keeps a receipt stamped exactly at
        // endDate: for an endDate of 23:59:59 the filter stops before 00:00:00 of the next day.
        filter.setEndDateTimeExclusive(DateTimeUtil.addSecondsToDate(endDate, 1));
        return receiptRepository.find(filter);
    }

    @Override
    public List<Receipt> getFilteredReceipts(List<ReceiptState> receiptStates, Date date)
    {
        ReceiptFilter filter = new ReceiptFilter();
        filter.setDocumentTypes(DocumentType.INVOICE, DocumentType.E_RACUN);
        filter.setSpecificDate(date);
        filter.setReceiptStates(receiptStates);
        return receiptRepository.find(filter);
    }

    /**
     * Unlike the getFilteredReceipts overloads this sets no document type, so every type in the
     * range is returned; a null syncRequired is handed to the filter as is.
     */
    @Override
    public List<Receipt> getFilteredDocuments(List<ReceiptState> allowedReceiptStates, Date startDate, Date endDate, Boolean syncRequired)
    {
        ReceiptFilter filter = new ReceiptFilter();
        filter.setStartDateTimeInclusive(startDate);
        filter.setEndDateTimeExclusive(DateTimeUtil.addSecondsToDate(endDate, 1));
        filter.setReceiptStates(allowedReceiptStates);
        filter.setSyncRequired(syncRequired);
        return receiptRepository.find(filter, null, false);
    }

    @Override
    public List<Receipt> getFilteredReceipts(List<ReceiptState> allowedReceiptStates)
    {
        ReceiptFilter filter = new ReceiptFilter();
        filter.setDocumentTypes(DocumentType.INVOICE, DocumentType.E_RACUN);
        filter.setReceiptStates(allowedReceiptStates);
        return receiptRepository.find(filter);
    }

    @Override
    public List<Receipt> getFilteredReceipts(List<ReceiptState> allowedReceiptStates, long departmentLocationId)
    {
        ReceiptFilter filter = new ReceiptFilter();
        filter.setDocumentTypes(DocumentType.INVOICE, DocumentType.E_RACUN);
        filter.setReceiptStates(allowedReceiptStates);
        filter.setOrderLocationId(departmentLocationId);
        return receiptRepository.find(filter);
    }

    /**
     * Finds documents of type TIP whose additional data equals receiptId, queried with descending
     * set to true, and returns the first row, or null when none match.
     */
    @Override
    public Receipt getLastTipForReceipt(String receiptId)
    {
        ReceiptFilter filter = new ReceiptFilter();
        filter.setDocumentTypes(DocumentType.TIP);
        filter.setAdditionalData(receiptId);
        List<Receipt> receipts = receiptRepository.find(filter, null, true);
        if (!receipts.isEmpty())
        {
            return receipts.get(0);
        }

        return null;
    }

    /**
     * Picks the repository query by the concrete class of the card client, one query per supported
     * client type; any other type, including a null client, gives null.
     */
    @Override
    public Receipt getLastReceiptWithCardTx(ICardPaymentClient paymentClient)
    {
        if (paymentClient instanceof CardPaymentClientPaytenImpl)
        {
            return receiptRepository.findLastReceiptWithPaytenTx();
        }
        else if (paymentClient instanceof CardPaymentClientMyPosSmartImpl)
        {
            return receiptRepository.findLastReceiptWithMyPosTx();
        }
        else if (paymentClient instanceof CardPaymentClientZenrivelImpl)
        {
            return receiptRepository.findLastReceiptWithZenrivelTx();
        }
        else if (paymentClient instanceof CardPaymentClientUnibridgeImpl)
        {
            return receiptRepository.findLastReceiptWithUnibridgeTx();
        }
        else if (paymentClient instanceof CardPaymentClientWorldlineImpl)
        {
            return receiptRepository.findLastReceiptWithWorldlineTx();
        }
        else if (paymentClient instanceof CardPaymentClientAphroditeImpl)
        {
            return receiptRepository.findLastReceiptWithAphroditeTx();
        }
        else if (paymentClient instanceof CardPaymentClientSevenPayImpl)
        {
            return receiptRepository.findLastReceiptWithSevenPayTx();
        }
        else if (paymentClient instanceof CardPaymentClientXPosImpl)
        {
            return receiptRepository.findLastReceiptWithGalmeliaXPosTx();
        }
        else if (paymentClient instanceof CardPaymentClientNexiSmartPOSImpl)
        {
            return receiptRepository.findLastReceiptWithNexiSmartPOSTx();
        }

        return null;
    }

    /**
     * Validation runs before anything is written: a ReceiptInvalidException is logged and rethrown
     * inside AdeoPOSException with the original as cause, so an invalid receipt never reaches the
     * repository. Both flags go to the repository unchanged.
     */
    @Override
    public Receipt saveOrUpdate(Receipt receipt, boolean updateSyncTimestamp, boolean allowOnly1Insert) throws AdeoPOSException
    {
        try
        {
            this.receiptValidator.validateSaveOrUpdate(receipt);
        }
        catch (ReceiptInvalidException rie)
        {
            LoggingUtil.e(LOG_TAG, rie.getMessage(), rie);
            throw new AdeoPOSException(rie);
        }

        return this.receiptRepository.saveOrUpdate(receipt, updateSyncTimestamp, allowOnly1Insert);
    }

    @Override
    public void updateReceiptSyncFlag(long receiptId, boolean updateSyncTimestamp, boolean set)
    {
        this.receiptRepository.updateReceiptSyncFlag(receiptId, updateSyncTimestamp, set);
    }

    /**
     * With forceDelete the whole array goes to the repository in one call, unvalidated. Otherwise
     * receipts are validated and deleted one at a time, so if the third fails validation the first
     * two were already passed to delete and the rest are skipped; that AdeoPOSException carries
     * only the message.
     */
    @Override
    public void delete(boolean forceDelete, Receipt... receipts) throws AdeoPOSException
    {
        if (forceDelete) this.receiptRepository.delete(receipts);
        else
        {
            for (Receipt receipt : receipts)
            {
                try
                {
                    this.receiptValidator.validateDelete(receipt);
                }
                catch (ReceiptInvalidException rie)
                {
                    LoggingUtil.e(LOG_TAG, rie.getMessage(), rie);
                    throw new AdeoPOSException(rie.getMessage());
                }

                this.receiptRepository.delete(receipt);
            }
        }
    }

    @Override
    public int count(ReceiptFilter filter)
    {
        return this.receiptRepository.count(filter);
    }

    /**
     * Finds the receipt that this receipt canceled, that is, one whose canceled-by id equals this
     * receipt's id. A null or unsaved receipt (null id) returns null without a query; with several
     * matches only the first is returned.
     */
    @Override
    public Receipt getReceiptCanceledByThisReceipt(Receipt receipt)
    {
        if (receipt != null && receipt.getId() != null)
        {
            ReceiptFilter filter = new ReceiptFilter();
            filter.setCanceledByReceiptId(receipt.getId());
            List<Receipt> canceledReceiptList = this.receiptRepository.find(filter);

            if (!canceledReceiptList.isEmpty())
            {
                return canceledReceiptList.get(0);
            }
        }

        return null;
    }

    /**
     * Always limited to documents flagged as needing sync; invoiceOnly narrows to INVOICE alone,
     * without E_RACUN.
     */
    @Override
    public List<Receipt> getDocumentsForSync(Integer limit, boolean descending, boolean invoiceOnly)
    {
        ReceiptFilter filter = new ReceiptFilter();
        filter.setSyncRequired(true);

        if (invoiceOnly) filter.setDocumentTypes(DocumentType.INVOICE);

        return this.receiptRepository.find(filter, limit, descending);
    }

    /**
     * These three lookups are synchronized on the manager instance, so on one manager they never
     * run at the same time; getReceiptOrderNext reads through the first two.
     */
    @Override
    synchronized public Receipt getLastCurrentYearReceiptWithOrderNumber()
    {
        return this.receiptRepository.findLastCurrentYearReceiptWithOrderNumber();
    }

    @Override
    synchronized public Receipt getLastCurrentMonthReceiptWithOrderNumber()
    {
        return this.receiptRepository.findLastCurrentMonthReceiptWithOrderNumber();
    }

    @Override
    synchronized public Receipt getLastReceiptWithOrderNumber()
    {
        return this.receiptRepository.findLastReceiptWithOrderNumber();
    }

    /**
     * Reloads the receipt by id so the count grows from the stored value, not the passed object: a
     * stored null becomes 1 and 2 becomes 3. It is saved with both flags true; if saving fails the
     * error is only logged and the reloaded, incremented receipt is still returned.
     */
    @Override
    public Receipt increaseCopyNumber(Receipt receipt)
    {
        //POTENCIJALNO NEFORMALNO - put odabir receipt-a iz repository-ja umjesto receipt-a koji je došao
        receipt = this.receiptRepository.find(receipt.getId());
        receipt.setCopyNumber((receipt.getCopyNumber() == null ? 0 : receipt.getCopyNumber()) + 1);

        try
        {
            receipt = this.saveOrUpdate(receipt, true, true);
        }
        catch (AdeoPOSException ex)
        {
            LoggingUtil.e("ReceiptManager", ex.getMessage(), ex);
        }

        return receipt;
    }

    /**
     * Highest added order among the items, starting from 0: orders 3, 7 and 5 give 7, while an
     * empty list or only zero or negative orders give 0.
     */
    @Override
    public int getReceiptItemAddedOrderMax(Receipt receipt)
    {
        int max = 0;
        if (receipt.getReceiptItemList().size() > 0)
        {
            for (ReceiptItem receiptItem : receipt.getReceiptItemList())
            {
                if (receiptItem.getAddedOrder() > max)
                {
                    max = receiptItem.getAddedOrder();
                }
            }
        }
        return max;
    }

    /**
     * False both when no provider has been set and when the set provider reports it is not
     * initialized.
     */
    @Override
    public boolean fiscalizationProviderInitialized()
    {
        return this.fiscalizationProvider != null && this.fiscalizationProvider.isInitialized();
    }

    @Override
    public IFiscalizationProvider getFiscalizationProvider()
    {
        return this.fiscalizationProvider;
    }

    @Override
    public void setFiscalizationProvider(IFiscalizationProvider fiscalizationProvider)
    {
        this.fiscalizationProvider = fiscalizationProvider;
    }

    /**
     * Both checks go through receiptIsInSomeOfStates, using the state lists the state manager
     * supplies.
     */
    @Override
    public boolean receiptIsInChangeForbiddenState(Receipt receipt)
    {
        return this.receiptIsInSomeOfStates(receipt, this.receiptStateManager.getChangeForbidenStates());
    }

    @Override
    public boolean receiptInFullFinalState(Receipt receipt)
    {
        return this.receiptIsInSomeOfStates(receipt, this.receiptStateManager.getFullFinalStates());
    }

    @Override
    public boolean receiptIsInState(Receipt receipt, String state)
    {
        return this.receiptStateManager.isSameState(receipt.getReceiptState(), state);
    }

    /**
     * Qualifies only in the state with the fixed id below. For a TIP, the receipt named by its
     * additional data must be missing or already have a non-empty JIR, and no other document with
     * the same additional data may still be in that state. Its age must then fit the minute
     * window.
     */
    @Override
    public boolean receiptValidForAutofiscalization(Receipt receipt, BasicData basicData)
    {
        if (!receiptIsInState(receipt, "9abf3caf-d4a0-4166-b4fd-a85069cb7a41"))
        {
            return false;
        }

        if (receipt.getDocumentTypeEnum() == DocumentType.TIP)
        {
            Receipt referencedReceipt = getReceiptByIntegrationId(receipt.getAdditionalData());
            if (referencedReceipt != null && StringUtils.isNullOrEmpty(referencedReceipt.getJir()))
            {
                return false;
            }

            // Lists every document with the same additional data, of any type, and skips this
            // receipt itself by comparing integration ids before checking the state.
            List<Receipt> referencedTips = getFilteredDocuments(new ReceiptFilter().setAdditionalData(receipt.getAdditionalData()), null, false);

            boolean allTipsAreReceipted = true;
            for (Receipt r : referencedTips)
            {
                if (!r.getIntegrationId().equalsIgnoreCase(receipt.getIntegrationId()))
                {
                    if (receiptIsInState(r, "9abf3caf-d4a0-4166-b4fd-a85069cb7a41"))
                    {
                        allTipsAreReceipted = false;
                        break;
                    }
                }
            }

            if (!allTipsAreReceipted)
            {
                return false;
            }
        }

        // toMinutes truncates, so 299999 ms counts as 4 minutes. Both bounds are inclusive, and
        // the maximum comes from the basicData argument, not the field: with minimum 5 and maximum
        // 60, a 10-minute-old receipt passes, while one 4 or 61 minutes old fails.
        boolean isReceiptForAutofiscalizationTimeInTimeFrame = TimeUnit.MILLISECONDS.toMinutes(DateTimeUtil.getCurrentDateTime().getTime() - receipt.getDateTime().getTime())
                >= Res.getInteger(R.integer.min_minutes_for_auto_fiscalization);

        if (!isReceiptForAutofiscalizationTimeInTimeFrame)
        {
            return false;
        }

        isReceiptForAutofiscalizationTimeInTimeFrame = TimeUnit.MILLISECONDS.toMinutes(DateTimeUtil.getCurrentDateTime().getTime() - receipt.getDateTime().getTime())
                <= basicData.getMaxMinutesForAutofiscalization();


        return isReceiptForAutofiscalizationTimeInTimeFrame;
    }

    /**
     * Builds new Payment objects tied to integrationId, keeping each old payment's payment
     * integration id and amount, negated when negative is true (25.0 becomes -25.0). Every copy is
     * marked paid and stamped with the current time without milliseconds; an empty input gives an
     * empty list.
     */
    @Override
    public List<Payment> getCopyOfReceiptPaymentList(List<Payment> oldPayments, String integrationId, boolean negative)
    {
        double numeric = negative ? -1.0 : 1.0;
        List<Payment> paymentList = new ArrayList<>();
        for (Payment oldPayment : oldPayments)
        {
            Payment newPayment = new Payment();
            newPayment.setReceiptIntegrationId(integrationId);
            newPayment.setPaymentIntegrationId(oldPayment.getPaymentIntegrationId());
            newPayment.setAmount(oldPayment.getAmount() * numeric);
            newPayment.setIsPaid(true);
            newPayment.setDateTime(DateTimeUtil.getCurrentDateTimeNoMiliseconds());

            paymentList.add(newPayment);
        }

        return paymentList;
    }

    /**
     * Builds an unsaved copy under receiptId in the state looked up by a fixed id; posUser then
     * replaces the original's user that the constructor set. Only non-deleted payments are copied,
     * and for storno both payment amounts and item quantities are negated, so an item of qty 2
     * becomes -2.
     */
    protected Receipt getCopyOfDocument(String receiptId, Receipt receipt, PosUser posUser, boolean storno)
    {
        Receipt copy = new Receipt(receiptId, receipt.getPosUser(), this.receiptStateManager.getState("bd1b2037-7548-448a-b1be-f480679241e8"), receipt.getPaymentType(), receipt.getAdditionalDiscountPercent());

        copy.setPrintRemark(receipt.getPrintRemark());
        copy.setPartner(receipt.getPartner());
        copy.setPosUser(posUser);
        copy.setOrderLocation(receipt.getOrderLocation());
        copy.setDocumentType(receipt.getDocumentType());
        // Uses the copy's own integration id, so the copied payments point at the new document.
        copy.setPaymentList(getCopyOfReceiptPaymentList(receipt.getNonDeletedPaymentList(), copy.getIntegrationId(), storno));

        for (ReceiptItem receiptItem : receipt.getReceiptItemList())
        {
            int numeric = storno ? -1 : 1;
            // Each item keeps its own discount and added order, takes the original receipt's
            // additional discount, and rounds with basicData's math type and decimals.
            ReceiptItem receiptItemCopy = new ReceiptItem(receiptItem, numeric * receiptItem.getQty(),
                    receipt.getAdditionalDiscountPercent(), receiptItem.getDiscountPercent(), receiptItem.getAddedOrder(), receiptItem.getKdsTypeIntegrationId(), basicData.getMathType(), basicData.getNumOfDecimalsInMathRound());
            copy.getReceiptItemList().add(receiptItemCopy);
        }

        // Totals are recalculated only after all items are added, so they reflect the copied and
        // possibly negated lines.
        copy.recalculate(this.basicData.getMathType(), this.basicData.isInVatSystem(), this.basicData.getNumOfDecimalsInMathRound());

        return copy;
    }

    /**
     * Next order number is the last numbered receipt's order plus one, so 41 gives 42.
     */
    @Override
    public int getReceiptOrderNext()
    {
        Receipt lastReceiptWithOrderNumber;
        // in Slovakia the order numbering restarts every month, elsewhere every year
        if (this.basicData.isCompanyInSlovakia())
        {
            lastReceiptWithOrderNumber = getLastCurrentMonthReceiptWithOrderNumber();
        }
        else
        {
            lastReceiptWithOrderNumber = getLastCurrentYearReceiptWithOrderNumber();
        }

        // A cloud-defined start such as 500 applies only when the repository holds no receipts at
        // all; an empty period in a store with older receipts starts again at 1.
        if (lastReceiptWithOrderNumber == null)
        {
            if (this.basicData.getCloudDefinedNextReceiptNumberSequence() != null && this.receiptRepository.count() == 0)
            {
                return this.basicData.getCloudDefinedNextReceiptNumberSequence();
            }
            else
            {
                return 1;
            }
        }
        else
        {
            return lastReceiptWithOrderNumber.getReceiptOrder() + 1;
        }
    }

    /**
     * Looks only at ADVANCE documents: for documentType ADVANCE it takes the advance-allowed
     * states with the positive-amount flag true, and for any other value the canceled-advance
     * states with that flag false. A non-empty search text adds a receipt-number LIKE match; both
     * branches fetch the first 100 rows.
     */
    @Override
    public List<Receipt> searchAdvances(String advNumSearch, DocumentType documentType)
    {
        ReceiptFilter filter = new ReceiptFilter();
        filter.setDocumentTypes(DocumentType.ADVANCE);
        if (documentType == DocumentType.ADVANCE)
        {
            filter.setReceiptStates(receiptStateManager.getAdvanceAllowedStates());
            filter.setIsPositiveAmount(true);
        }
        else
        {
            filter.setReceiptStates(receiptStateManager.getCanceledAdvanceAllowedStates());
            filter.setIsPositiveAmount(false);
        }

        List<Receipt> advances;
        if (StringUtils.isNotEmpty(advNumSearch))
        {
            filter.setLikeReceiptNumber(advNumSearch);
            advances = this.receiptRepository.find(filter, 0, 100, qOrderDescendingDateTimeAndOrdNum);
        }
        else
        {
            advances = this.receiptRepository.find(filter, 0, 100, qOrderDescendingDateTimeAndOrdNum);
        }

        List<Receipt> receiptList = new ArrayList<>();
        // Drops every advance that some receipt already references; this runs after the 100-row
        // page, so fewer than 100 can be returned even when more exist.
        for (Receipt advance : advances)
        {
            Receipt referencedByR = this.getReceiptReferencedByReceiptId(advance.getId());
            if (referencedByR != null)
            {
                receiptList.add(advance);
            }
        }
        advances.removeAll(receiptList);

        return advances;
    }

    /**
     * Case-insensitive match of the receipt state's integration id against each listed state; an
     * empty list gives false.
     */
    protected boolean receiptIsInSomeOfStates(Receipt receipt, List<ReceiptState> receiptStateList)
    {
        for (ReceiptState state : receiptStateList)
        {
            if (receipt.getReceiptState().getIntegrationId().equalsIgnoreCase(state.getIntegrationId()))
            {
                return true;
            }
        }

        return false;
    }

}
