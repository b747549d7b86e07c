/*
 * Keeps one current receipt in memory, with an optional tip, and edits, saves, numbers and
 * fiscalizes it through helpers inherited from GenericReceiptManager: saveOrUpdate,
 * getReceiptOrderNext, receiptNumberProvider and fiscalizationProvider. Item edits first pass
 * checkReceiptChangeAllowed, then change the item list, recalculate totals and fire UI events. A
 * receipt usually goes through saveCurrentReceipt, then preFiscalizeSave or preCancelSave, which
 * assign order, numbers and signature. Next one of the call* or autoFiscalize* methods runs, and
 * finally an updateOn* method stores the response and the new state, putting back the previous jir
 * and state if the save throws. The Rs methods presave a cancel, copy or current document and keep
 * a referenced/new integration id pair that later success handling reads and clears, while
 * corrective-procedure progress lives in a stored param mirrored in basicData.
 */
package hr.fenmera.adeoposlib.manager;

import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.helper.HRFiscalizationType;
import hr.fenmera.adeopos.helper.MathType;
import hr.fenmera.adeopos.helper.PartnerValidator;
import hr.fenmera.adeopos.helper.ReceiptHelper;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.dao.generated.Partner;
import hr.fenmera.adeoposlib.dao.generated.Payment;
import hr.fenmera.adeoposlib.dao.generated.PaymentType;
import hr.fenmera.adeoposlib.dao.generated.PosUser;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.ReceiptItem;
import hr.fenmera.adeoposlib.dao.generated.Resource;
import hr.fenmera.adeoposlib.exception.AdeoPOSException;
import hr.fenmera.adeoposlib.exception.InvalidStateException;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.model.DocumentType;
import hr.fenmera.adeoposlib.model.ReceiptAction;
import hr.fenmera.adeoposlib.provider.IRepositoryProvider;
import hr.fenmera.adeoposlib.provider.fiscalization.FiscalizationResponse;
import hr.fenmera.adeoposlib.provider.fiscalization.SignatureCode;
import hr.fenmera.adeoposlib.provider.fiscalization.rs.FiscalizationCreateInvoiceResponseRs;
import hr.fenmera.adeoposlib.repository.filter.ReceiptFilter;
import hr.fenmera.adeoposlib.util.DateTimeFormat;
import hr.fenmera.adeoposlib.util.DateTimeUtil;
import hr.fenmera.adeoposlib.util.NumberUtil;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import sk.galmelia.ekasalib.model.resp.RegisterReceiptResp;

/**
 * Only callFiscalize, callFiscalizeTip, callFiscalizeRs, callCancel and setCurrentReceipt are
 * synchronized; every other method reads and replaces the receipt and tip fields without taking
 * the lock.
 */
public class ReceiptManager extends GenericReceiptManager implements IReceiptManager {
    private static final String TAG = "ReceiptManager";
    /**
     * Starts null; item edits, saveCurrentReceipt and the updateOn* methods dereference it, so
     * createNewReceipt or setCurrentReceipt must run before them.
     */
    private Receipt receipt;
    /**
     * Tip tied to the current receipt; createNewReceipt and setCurrentReceipt reset it to null, so
     * a tip set with setTip lasts only until the current receipt is swapped.
     */
    private Receipt tip;
    private Receipt transactionReceiptForPrint;
    /**
     * The receipt acting as the corrective document; preFiscalizeSave and
     * updateOnCurrentReceiptFiscalSuccessRs compare it with the current receipt by integration id
     * to decide whether to link the original, and setCorrectiveProcedureData(false) clears it.
     */
    private Receipt correctiveInvoiceCopy;
    /**
     * Filled by the caller, and by callFiscalizeRs with the merged negated payments when an
     * advance chain is cancelled.
     */
    private List<Payment> receiptPaymentList;
    private boolean tipTransactionInProgress;
    private boolean doPrintAfterFiscalizationFinished;
    private String newReceiptIntegrationId;
    private boolean isSkCorrectiveInProgress;
    /**
     * first holds the integration id of the referenced document (proforma or cancelled receipt),
     * second the integration id of the new document. createNewCurrentReceiptFromProforma and
     * callFiscalizeRs set it; updateOnNewReceiptFiscalSuccessRs reads first to mark the cancelled
     * receipt and then resets it to null.
     */
    private Pair<String, String> rsRefferencedDocumentTntgIdNewDocumentTntgId = null;
    /**
     * Decides which state a cancelled ADVANCE receipt gets in updateOnNewReceiptFiscalSuccessRs,
     * which also clears it after a cancellation and fires the state-change event.
     */
    boolean isAdvanceCancellation;
    /**
     * These payment-type-change flags and lists are only stored and returned by this class; their
     * meaning comes from the callers.
     */
    private boolean changedPaymentTypeTransactionInProgress;
    private boolean changedPaymentTypeCancelTransactionInProgress;
    private List<Payment> newPaymentList;
    private List<Payment> originalPaymentList;
    private PaymentType originalPaymentType;
    private boolean changePaymentTypeToMultiPayment;

    /**
     * Serializes fiscalization results with the date pattern used for SDC times; toJson of a null
     * object yields the text "null", which the Rs update methods turn back into a null column
     * value.
     */
    private final Gson gson = new GsonBuilder().setDateFormat(DateTimeFormat.RS_SDC_DATE_TIME.getFormat()).create();

    public ReceiptManager(IReceiptStateManager receiptStateManager, IPaymentTypeManager paymentTypeManager, IParamManager paramManager, UserManager userManager, ITaxManager taxManager, BasicData basicData, IRepositoryProvider repositoryProvider, SQLiteDatabase db) {
        super(receiptStateManager, paymentTypeManager, paramManager, userManager, taxManager, basicData, repositoryProvider, db);
    }

    /**
     * An unsaved receipt (id still null) is announced as canceled before being replaced, so
     * listeners can drop it. The first active payment type becomes the default, so an empty active
     * list makes get(0) throw IndexOutOfBoundsException.
     */
    @Override
    public Receipt createNewReceipt(PosUser posUser) {
        if (receipt != null && receipt.getId() == null)
            EventFireHelper.fireReceiptCanceledEvent(receipt);

        PaymentType paymentType = paymentTypeManager.getActivePaymentTypes().get(0);

        // New receipts start with a 0 additional discount percent and the same initial state that
        // createNewTip and createNewCurrentReceiptFromOtherReceipt use.
        receipt = new Receipt(posUser, receiptStateManager.getState("bd1b2037-7548-448a-b1be-f480679241e8"), paymentType, 0D);
        tip = null;
        return receipt;
    }

    @Override
    public Receipt createNewTip(PosUser posUser, Receipt originalReceipt) {

        // The returned tip is not stored in the tip field; callers hand it to setTip, and
        // saveCurrentReceipt and preFiscalizeSave save it only from there.
        PaymentType paymentType = paymentTypeManager.getActivePaymentTypes().get(0);
        Receipt newTip = new Receipt(posUser, receiptStateManager.getState("bd1b2037-7548-448a-b1be-f480679241e8"), paymentType, 0D);
        newTip.setDocumentType(DocumentType.TIP);

        return newTip;
    }

    @Override
    public Receipt createNewCurrentReceiptFromOtherReceipt(Receipt originalReceipt, PosUser posUser, boolean negate) {

        // The payment type is looked up again by integration id so the new receipt holds the
        // instance known to paymentTypeManager rather than the one attached to the source receipt.
        PaymentType paymentType = paymentTypeManager.getPaymentType(originalReceipt.getPaymentType().getIntegrationId());

        Receipt newReceipt = new Receipt(posUser, receiptStateManager.getState("bd1b2037-7548-448a-b1be-f480679241e8"), paymentType, originalReceipt.getAdditionalDiscountPercent());
        newReceipt.setPartner(originalReceipt.getPartner());
        newReceipt.setPrintRemark(originalReceipt.getPrintRemark());
        newReceipt.setDocumentType(originalReceipt.getDocumentType());

        // Every line is copied with the source receipt's additional discount, the line's own
        // discount, added order and KDS type; with negate, quantities flip sign, e.g. 2.0 becomes
        // -2.0 and -1.5 becomes 1.5.
        for (ReceiptItem receiptItem : originalReceipt.getReceiptItemList()) {

            newReceipt.getReceiptItemList().add(new ReceiptItem(receiptItem, receiptItem.getQty() * (negate ? -1D : 1D), originalReceipt.getAdditionalDiscountPercent(), receiptItem.getDiscountPercent(), receiptItem.getAddedOrder(), receiptItem.getKdsTypeIntegrationId(), //
                    basicData.getMathType(), basicData.getNumOfDecimalsInMathRound()));
        }

        newReceipt.recalculate(basicData.getMathType(), basicData.isInVatSystem(), basicData.getNumOfDecimalsInMathRound());

        // setCurrentReceipt clears the tip and fires a canceled event if the previous current
        // receipt was unsaved and has a different integration id.
        receipt = setCurrentReceipt(newReceipt);
        return receipt;
    }

    @Override
    public Receipt createNewCurrentReceiptFromProforma(Receipt originalReceipt, PosUser posUser) {
        Receipt newReceipt = createNewCurrentReceiptFromOtherReceipt(originalReceipt, posUser, false);
        newReceipt.setDocumentType(DocumentType.INVOICE);
        // Remembers (proforma id, new invoice id) so callFiscalizeRs can send the proforma as the
        // referenced document when it fiscalizes this receipt; the second setCurrentReceipt below
        // fires nothing because the integration ids match.
        rsRefferencedDocumentTntgIdNewDocumentTntgId = new Pair<>(originalReceipt.getIntegrationId(), newReceipt.getIntegrationId());

        return setCurrentReceipt(newReceipt);
    }

    /**
     * Lines are matched by resource id. With no match a new line is added with the resource's
     * calculated price and addedOrder one above the current maximum. With a match the summed
     * quantity is rounded to the quantity decimals, and a zero result removes the line.
     */
    @Override
    public Receipt resourceSelected(Resource resource, double qty) {
        checkReceiptChangeAllowed();

        final ReceiptItem item = receipt.getReceiptItem(resource.getId());
        if (item == null) {
            this.receipt.getReceiptItemList().add(new ReceiptItem(resource, resource.getPriceCalculated(basicData), qty, this.receipt.getAdditionalDiscountPercent(), 0D, getReceiptItemAddedOrderMax(receipt) + 1, basicData.getMathType(), basicData.getNumOfDecimalsInMathRound()));
            this.receipt.recalculate(basicData.getMathType(), basicData.isInVatSystem(), basicData.getNumOfDecimalsInMathRound());
            EventFireHelper.fireChangeOnReceiptsItemsEvent(this.receipt, null);
        } else {
            // Example: an existing line with 1.5 and qty -1.5 rounds to 0, so the line is removed
            // and passed to the event as the removed item.
            double qtyCalculated = NumberUtil.round(item.getQty() + qty, basicData.getQuantityDecimals());
            if (qtyCalculated == 0D) {
                this.receipt.getReceiptItemList().remove(item);
            } else {
                // With grouping off, a matching line is left alone and a separate line with only
                // the new qty is added: existing 2 plus qty 1 gives lines of 2 and 1, not one line
                // of 3.
                if (!basicData.isReceiptItemsGroupingEnabled()) {
                    this.receipt.getReceiptItemList().add(new ReceiptItem(resource, resource.getPriceCalculated(basicData), qty, this.receipt.getAdditionalDiscountPercent(), 0D, getReceiptItemAddedOrderMax(receipt) + 1, basicData.getMathType(), basicData.getNumOfDecimalsInMathRound()));
                } else {
                    updateReceiptItemQty(item, qtyCalculated, basicData.getMathType(), basicData.getNumOfDecimalsInMathRound());
                }
            }
            receipt.recalculate(basicData.getMathType(), basicData.isInVatSystem(), basicData.getNumOfDecimalsInMathRound());
            EventFireHelper.fireChangeOnReceiptsItemsEvent(this.receipt, qtyCalculated == 0D ? item : null);
        }
        EventFireHelper.fireSetLcdTextEvent();
        return this.receipt;
    }
    /**
     * Same merge rules as the two-argument overload, but new lines carry a note made from the
     * modifier names; a grouped existing line keeps its earlier note.
     */
    @Override
    public Receipt resourceSelected(Resource resource, double qty, List<Resource> resourceModifiersSelected) {
        checkReceiptChangeAllowed();


        String modifierNote = "";
        // Names are joined with a newline between them and none after the last, e.g. [A, B, C]
        // gives "A\nB\nC"; the position check uses indexOf.
        if (!resourceModifiersSelected.isEmpty()) {
            for (Resource r : resourceModifiersSelected) {
                if (resourceModifiersSelected.indexOf(r) != resourceModifiersSelected.size() - 1)
                    modifierNote += r.getName() + "\n";
                else
                    modifierNote += r.getName();
            }
        }

        final ReceiptItem item = receipt.getReceiptItem(resource.getId());
        if (item == null) {
            this.receipt.getReceiptItemList().add(new ReceiptItem(resource, resource.getPriceCalculated(basicData), qty, this.receipt.getAdditionalDiscountPercent(), 0D, getReceiptItemAddedOrderMax(receipt) + 1, basicData.getMathType(), basicData.getNumOfDecimalsInMathRound(), modifierNote));

            EventFireHelper.fireChangeOnReceiptsItemsEvent(this.receipt, null);
        } else {
            final double qtyCalculated = NumberUtil.round(item.getQty() + qty, basicData.getQuantityDecimals());
            if (qtyCalculated == 0D) {
                this.receipt.getReceiptItemList().remove(item);
            } else {
                if (!basicData.isReceiptItemsGroupingEnabled()) {
                    this.receipt.getReceiptItemList().add(new ReceiptItem(resource, resource.getPriceCalculated(basicData), qty, this.receipt.getAdditionalDiscountPercent(), 0D, getReceiptItemAddedOrderMax(receipt) + 1, basicData.getMathType(), basicData.getNumOfDecimalsInMathRound(), modifierNote));
                } else {
                    updateReceiptItemQty(item, qtyCalculated, basicData.getMathType(), basicData.getNumOfDecimalsInMathRound());
                }
            }

            EventFireHelper.fireChangeOnReceiptsItemsEvent(this.receipt, qtyCalculated == 0D ? item : null);
        }

        // Totals are recalculated once for every branch, after the item event has fired.
        receipt.recalculate(basicData.getMathType(), basicData.isInVatSystem(), basicData.getNumOfDecimalsInMathRound());

        EventFireHelper.fireSetLcdTextEvent();
        return this.receipt;
    }


    @Override
    public Receipt resourceSelected(Resource resource, double price, double qty) {
        return resourceSelected(resource, price, qty, 0D);
    }

    @Override
    public Receipt resourceSelected(Resource resource, double price, double qty, double moneyExchangeFee) {
        checkReceiptChangeAllowed();

        receipt.getReceiptItemList().add(new ReceiptItem(resource, price, qty, this.receipt.getAdditionalDiscountPercent(), moneyExchangeFee, getReceiptItemAddedOrderMax(receipt) + 1, basicData.getMathType(), basicData.getNumOfDecimalsInMathRound()));
        receipt.recalculate(basicData.getMathType(), basicData.isInVatSystem(), basicData.getNumOfDecimalsInMathRound());

        EventFireHelper.fireSetLcdTextEvent();
        return this.receipt;
    }

    /**
     * An empty receipt only gets the table id in memory; saving is put off until it has items.
     */
    @Override
    public Receipt tableSelected(long tableID) throws AdeoPOSException {
        receipt.setOrderLocationId(tableID);
        if (receipt.getReceiptItemList() == null || receipt.getReceiptItemList().isEmpty())
            return receipt;

        return saveCurrentReceipt();
    }

    /**
     * Each line of tableReceipt goes through resourceSelected, so merging, grouping and current
     * resource prices apply and only resource and qty are carried over. The table receipt is then
     * deleted and announced as deleted before the combined receipt is saved.
     */
    @Override
    public Receipt tableSelected(long tableID, Receipt tableReceipt) throws AdeoPOSException {
        receipt.setOrderLocationId(tableID);
        for (ReceiptItem rItem : tableReceipt.getReceiptItemList())
            resourceSelected(rItem.getResource(), rItem.getQty());

        delete(false, tableReceipt);
        List<Receipt> receipts = new ArrayList<>();
        receipts.add(tableReceipt);
        EventFireHelper.fireReceiptsDeletedEvent(receipts);

        return saveCurrentReceipt();
    }

    /**
     * An unknown id leaves the list unchanged, but totals are still recalculated and the LCD event
     * still fires.
     */
    @Override
    public Receipt removeItem(String receiptItemIntegrationId) {
        checkReceiptChangeAllowed();

        final ReceiptItem item = receipt.getReceiptItem(receiptItemIntegrationId);
        if (item != null)
            receipt.getReceiptItemList().remove(item);

        receipt.recalculate(basicData.getMathType(), basicData.isInVatSystem(), basicData.getNumOfDecimalsInMathRound());
        EventFireHelper.fireSetLcdTextEvent();

        return this.receipt;
    }

    /**
     * The id must match a line, since item is dereferenced. A line at -1 would reach 0, so it is
     * removed instead of being set to zero.
     */
    @Override
    public Receipt resourceQtyIncrease(String receiptItemIntegrationId) {
        checkReceiptChangeAllowed();

        final ReceiptItem item = receipt.getReceiptItem(receiptItemIntegrationId);
        if (item.getQty() == -1D) {
            receipt.getReceiptItemList().remove(item);
        } else {
            updateReceiptItemQty(item, item.getQty() + 1D, basicData.getMathType(), basicData.getNumOfDecimalsInMathRound());
        }

        receipt.recalculate(basicData.getMathType(), basicData.isInVatSystem(), basicData.getNumOfDecimalsInMathRound());
        EventFireHelper.fireSetLcdTextEvent();

        return this.receipt;
    }

    /**
     * A line at exactly 1 is removed. For a Montenegro company any quantity up to 1 is removed
     * (0.5 is removed); elsewhere 0.5 becomes -0.5 and stays.
     */
    @Override
    public Receipt resourceQtyDecrease(String receiptItemIntegrationId) {
        checkReceiptChangeAllowed();

        final ReceiptItem item = receipt.getReceiptItem(receiptItemIntegrationId);
        if (item.getQty() == 1D || basicData.isCompanyInMontenegro() && item.getQty() <= 1D) {
            receipt.getReceiptItemList().remove(item);
        } else {
            updateReceiptItemQty(item, item.getQty() - 1D, basicData.getMathType(), basicData.getNumOfDecimalsInMathRound());
        }

        receipt.recalculate(basicData.getMathType(), basicData.isInVatSystem(), basicData.getNumOfDecimalsInMathRound());
        EventFireHelper.fireSetLcdTextEvent();

        return this.receipt;
    }

    /**
     * A qty of exactly 0 removes the line; any other value is stored as given, without rounding to
     * the quantity decimals.
     */
    @Override
    public Receipt resourceQtyChanged(String receiptItemIntegrationId, double qty) {
        checkReceiptChangeAllowed();

        final ReceiptItem item = receipt.getReceiptItem(receiptItemIntegrationId);
        if (qty == 0D) {
            receipt.getReceiptItemList().remove(item);
        } else {
            updateReceiptItemQty(item, qty, basicData.getMathType(), basicData.getNumOfDecimalsInMathRound());
        }

        receipt.recalculate(basicData.getMathType(), basicData.isInVatSystem(), basicData.getNumOfDecimalsInMathRound());
        EventFireHelper.fireSetLcdTextEvent();

        return this.receipt;
    }

    /**
     * The caller's item is added as built: no addedOrder is assigned and no merge with existing
     * lines is made.
     */
    @Override
    public Receipt receiptItemCreated(ReceiptItem item) {
        checkReceiptChangeAllowed();

        receipt.getReceiptItemList().add(item);
        receipt.recalculate(basicData.getMathType(), basicData.isInVatSystem(), basicData.getNumOfDecimalsInMathRound());
        EventFireHelper.fireSetLcdTextEvent();

        return this.receipt;
    }

    /**
     * updateReceiptItemDiscountPercent recalculates the line against the receipt's additional
     * discount before the receipt totals are recalculated.
     */
    @Override
    public Receipt resourceDiscountPercentChanged(String receiptItemIntegrationId, double discountPercent) {
        checkReceiptChangeAllowed();

        final ReceiptItem item = receipt.getReceiptItem(receiptItemIntegrationId);
        updateReceiptItemDiscountPercent(item, discountPercent, basicData.getMathType(), basicData.getNumOfDecimalsInMathRound());

        receipt.recalculate(basicData.getMathType(), basicData.isInVatSystem(), basicData.getNumOfDecimalsInMathRound());
        EventFireHelper.fireSetLcdTextEvent();

        return this.receipt;
    }

    /**
     * Only the payment type is replaced; totals are not recalculated.
     */
    @Override
    public Receipt paymentTypeChanged(PaymentType paymentType) {
        checkReceiptChangeAllowed();

        receipt.setPaymentType(paymentType);
        return receipt;
    }

    /**
     * Stamps time, a fixed state and the POS version, then replaces the field with what
     * saveOrUpdate returns. The tip is saved after the receipt so its additionalData can take the
     * receipt's integration id, which autoFiscalizeTip later uses to find the parent.
     */
    @Override
    public Receipt saveCurrentReceipt() throws AdeoPOSException {
        receipt.setDateTime(DateTimeUtil.getCurrentDateTimeNoMiliseconds());
        receipt.setReceiptState(receiptStateManager.getState("2ec66526-82e8-4548-b588-b2ad3c90aeaa"));
        receipt.setSwVersion(String.valueOf(basicData.getPosVersion()));

        receipt = saveOrUpdate(receipt, false, false);

        if (tip != null) {
            tip.setDateTime(DateTimeUtil.getCurrentDateTimeNoMiliseconds());
            tip.setReceiptState(receiptStateManager.getState("2ec66526-82e8-4548-b588-b2ad3c90aeaa"));
            tip.setSwVersion(String.valueOf(basicData.getPosVersion()));
            tip.setAdditionalData(receipt.getIntegrationId());

            saveOrUpdate(tip, false, true);
        }
        return receipt;
    }

    @Override
    public boolean getDoPrintAfterFiscalizationFinished() {
        return doPrintAfterFiscalizationFinished;
    }

    @Override
    public void setDoPrintAfterFiscalizationFinished(boolean doPrintAfterFiscalizationFinished) {
        this.doPrintAfterFiscalizationFinished = doPrintAfterFiscalizationFinished;
    }

    /**
     * Runs only while the receipt has no fiscal number, so calling it again after a successful
     * save does nothing. The old order, numbers, time, ZK, state and user are kept first so
     * revertInMemoryReceiptIfSaveFailed can restore them if anything below throws.
     */
    @Override
    public void preFiscalizeSave(PosUser posUser, List<Payment> receiptPaymentList, HRFiscalizationType fiscalType) throws AdeoPOSException {
        if (StringUtils.isNullOrEmpty(receipt.getReceiptFiscalNumber())) {

            Integer pastReceiptOrder = receipt.getReceiptOrder();
            String pastReceiptNumber = receipt.getReceiptNumber();
            String pastFiscalNumber = receipt.getReceiptFiscalNumber();
            Date pastDateTime = receipt.getDateTime();
            String pastZk = receipt.getZk();
            String pastState = receipt.getReceiptState().getIntegrationId();
            PosUser pastPosUser = receipt.getPosUser();

            try {
                // One order value feeds both numbers, so the receipt number and fiscal number
                // always come from the same sequence step.
                int receiptOrder = getReceiptOrderNext();
                receipt.setReceiptOrder(receiptOrder);
                receipt.setReceiptNumber(receiptNumberProvider.getReceiptNumberNext(receiptOrder));
                receipt.setReceiptFiscalNumber(receiptNumberProvider.getReceiptFiscalNumberNext(receiptOrder));
                receipt.setDateTime(DateTimeUtil.getCurrentDateTimeNoMiliseconds());
                receipt.setSwVersion(String.valueOf(basicData.getPosVersion()));
                receipt.setPosUser(posUser);
                receipt.setReceiptState(receiptStateManager.getState("9abf3caf-d4a0-4166-b4fd-a85069cb7a41"));

                //ZK and signature code are set for all receipts except in Slovakia, for e-invoices and when fiscalization is turned off
                if (!basicData.isCompanyInSlovakia() && receipt.getDocumentTypeEnum() != DocumentType.E_RACUN && (fiscalType == null || fiscalType != HRFiscalizationType.HR_FISCALIZATION_NO_FISCALIZATION)) {
                    // The signature is computed after numbers, time and user are set on the
                    // receipt, because it is computed from the receipt as it stands now.
                    final SignatureCode signatureCode = fiscalizationProvider.getSignatureCode(receipt);
                    receipt.setZk(signatureCode.getZk());
                    receipt.setSigCodeFull(signatureCode.getSignature());
                }

                receipt.setPaymentList(receiptPaymentList);


                // The first flag is true here, and the payment list set just above is stored along
                // with the receipt.
                receipt = saveOrUpdate(receipt, true, false);

                // If this receipt is the corrective copy, the original is linked to it only when
                // the partner check passes, while the procedure flag is cleared either way.
                if (basicData.isCorrectiveProcedureInProgress() && ReceiptHelper.receiptsHaveSameIntegrationId(correctiveInvoiceCopy, receipt)) {
                    final Receipt originalReceipt = getOriginalReceiptForCorrectiveProcedure();
                    if (PartnerValidator.validatePartnersForCorrectiveReceipt(basicData, originalReceipt, receipt)) {
                        originalReceipt.setCorrectedByReceiptId(receipt.getId());
                        saveOrUpdate(originalReceipt, true, true);
                    }
                    setCorrectiveProcedureData(false);
                }

                if (tip != null) {
                    tip.setDateTime(DateTimeUtil.getCurrentDateTimeNoMiliseconds());
                    tip.setAdditionalData(receipt.getIntegrationId());
                    tip.setReceiptState(receiptStateManager.getState("9abf3caf-d4a0-4166-b4fd-a85069cb7a41"));
                    // saved whole: its payment is not in the database yet (the head-only save drops it)
                    saveOrUpdate(tip, true, false);
                }

                EventFireHelper.fireReceiptPreFiscalizeSavedKdsIntegrationEvent(receipt);

            } catch (AdeoPOSException e) {
                // An AdeoPOSException is rethrown with only its message; any other exception is
                // wrapped with the generic receipt save error text. Both paths restore the
                // in-memory receipt first.
                LoggingUtil.e(TAG, e.getMessage(), e);

                revertInMemoryReceiptIfSaveFailed(pastReceiptOrder, pastReceiptNumber, pastFiscalNumber, pastDateTime, pastZk, pastState, pastPosUser);
                throw new AdeoPOSException(e.getMessage());
            } catch (Exception e) {
                LoggingUtil.e(TAG, e.getMessage(), e);

                revertInMemoryReceiptIfSaveFailed(pastReceiptOrder, pastReceiptNumber, pastFiscalNumber, pastDateTime, pastZk, pastState, pastPosUser);
                throw new AdeoPOSException(e, R.string.msg_crud_receipt_error);
            }
        }
    }

    /**
     * The current receipt is reloaded first so the cancellation copies the stored version rather
     * than unsaved edits. Order and numbers are assigned before the transaction starts, so they
     * are already on the copy even if the transaction is rolled back.
     */
    @Override
    public void preCancelSave(String integrationId, PosUser posUser, List<Payment> receiptPaymentList, HRFiscalizationType fiscalType) throws AdeoPOSException {
        reloadCurentReceiptFromDatabase();

        final Receipt receiptCancel = getCopyOfDocument(integrationId, receipt, posUser, true);

        int receiptOrder = getReceiptOrderNext();
        receiptCancel.setReceiptOrder(receiptOrder);
        receiptCancel.setReceiptNumber(receiptNumberProvider.getReceiptNumberNext(receiptOrder));
        receiptCancel.setReceiptFiscalNumber(receiptNumberProvider.getReceiptFiscalNumberNext(receiptOrder));
        receiptCancel.setDateTime(DateTimeUtil.getCurrentDateTimeNoMiliseconds());
        receiptCancel.setSwVersion(String.valueOf(basicData.getPosVersion()));

        AdeoPOSException lastException = null;
        try {

            db.beginTransaction();

            //ZK and signature code are set for all receipts except in Slovakia, for e-invoices and when fiscalization is turned off
            if (!basicData.isCompanyInSlovakia() && receipt.getDocumentTypeEnum() != DocumentType.E_RACUN && (fiscalType == null || fiscalType != HRFiscalizationType.HR_FISCALIZATION_NO_FISCALIZATION)) {
                final SignatureCode signatureCode = fiscalizationProvider.getSignatureCode(receiptCancel);
                receiptCancel.setZk(signatureCode.getZk());
                receiptCancel.setSigCodeFull(signatureCode.getSignature());
            }

            receiptCancel.setReceiptState(receiptStateManager.getState("9abf3caf-d4a0-4166-b4fd-a85069cb7a41"));
            receiptCancel.setPaymentList(receiptPaymentList);


            // For a Slovakia INVOICE_PAYMENT the cancellation carries the original's
            // additionalData.
            if (basicData.isCompanyInSlovakia() && receipt.getDocumentTypeEnum() == DocumentType.INVOICE_PAYMENT) {
                receiptCancel.setAdditionalData(receipt.getAdditionalData());
            }

            Receipt savedReceipt = saveOrUpdate(receiptCancel, true, false);

            // The original gets one of two states depending on whether it is an E_RACUN and is
            // linked to its cancellation; the cancellation then becomes the current receipt.
            if (receipt.getDocumentTypeEnum() != DocumentType.E_RACUN)
                receipt.setReceiptState(receiptStateManager.getState("684a9aaa-93ec-4498-8157-6b5e1f16a9a6"));
            else
                receipt.setReceiptState(receiptStateManager.getState("ff854bbf-cc22-4e0d-b14c-3541ab42a0ec"));

            receipt.setCanceledByReceipt(savedReceipt);
            Receipt canceledReceipt = saveOrUpdate(receipt, true, false);

            receipt = savedReceipt;

            db.setTransactionSuccessful();

            EventFireHelper.postStickyReceiptCanceledEvent(canceledReceipt);
            EventFireHelper.fireReceiptPreCancelSavedKdsIntegrationEvent(canceledReceipt);
        } catch (Exception e) {
            lastException = new AdeoPOSException(e);
            LoggingUtil.e(TAG, e);

            reloadCurentReceiptFromDatabase();
        } finally {
            db.endTransaction();
        }
        if (lastException != null)
            throw lastException;
    }

    /**
     * Returns null, without calling the provider, when a receipt that corrects this one has no jir
     * yet; outside Slovakia the corrector's own cancellation must also have a jir. Callers must
     * handle the null response.
     */
    @Override
    public synchronized FiscalizationResponse callFiscalize(Receipt receipt, boolean automatic) {
        Receipt correctedBy = getReceiptCorrectedByReceiptId(receipt.getId());
        if (!basicData.isCompanyInSlovakia()) {
            Receipt correctedByCanceled = null;
            if (correctedBy != null)
                correctedByCanceled = getReceiptById(correctedBy.getCanceledByReceiptId());

            if (correctedBy != null && (StringUtils.isNullOrEmpty(correctedBy.getJir()) || StringUtils.isNullOrEmpty(correctedByCanceled.getJir())))
                return null;

        } else {
            if (correctedBy != null && StringUtils.isNullOrEmpty(correctedBy.getJir()))
                return null;
        }

        return fiscalizationProvider.fiscalize(receipt, correctedBy, automatic);
    }

    /**
     * Passes straight to the provider; unlike callFiscalize, it makes no jir check.
     */
    @Override
    public synchronized FiscalizationResponse callFiscalizeTip(Receipt receipt, Receipt tip, boolean automatic) {

        return fiscalizationProvider.fiscalizeTip(receipt, tip, automatic);
    }

    /**
     * Three paths: CANCEL_DOCUMENT presaves a cancellation of the current receipt,
     * CREATE_COPY_DOCUMENT presaves a COPY, and any other action saves the current receipt itself.
     * Each path then calls fiscalizeRs with the presaved document and a referenced document, and a
     * failed save becomes an unchecked RuntimeException.
     */
    @Override
    public synchronized FiscalizationCreateInvoiceResponseRs callFiscalizeRs(ReceiptAction action, String receiptIntegrationIdForCopyPrinting, List<Payment> payments, Partner partner) {

        Receipt savedReceipt;
        if (action == ReceiptAction.CANCEL_DOCUMENT) {

            Receipt cancelReceipt = getCopyOfDocument(receiptIntegrationIdForCopyPrinting, receipt, userManager.getCurrentLoggedInUser(), true);
            cancelReceipt.setDateTime(DateTimeUtil.getCurrentDateTimeNoMiliseconds());
            cancelReceipt.setPaymentList(payments);
            cancelReceipt.setPartner(partner);
            if (receipt.getDocumentTypeEnum().equals(DocumentType.ADVANCE)) {
                // Pointing the cancellation at the current receipt makes findAllReferencedReceipts
                // start from it: the list is the current receipt, then the receipt it references,
                // and so on along the chain.
                cancelReceipt.setReferencedByReceiptId(receipt.getId());

                List<Receipt> receipts = findAllReferencedReceipts(cancelReceipt);
                // A non-empty chain replaces the copied items and payments with negated items and
                // payments from every receipt in the chain.
                if (!receipts.isEmpty()) {
                    cancelReceipt.setPaymentList(new ArrayList<>());
                    cancelReceipt.getReceiptItemList().clear();
                }
                for (Receipt r : receipts) {
                    for (final ReceiptItem ri : r.getReceiptItemList()) {
                        cancelReceipt.getReceiptItemList().add(new ReceiptItem(ri, ri.getQty() * (-1), r.getAdditionalDiscountPercent(), ri.getDiscountPercent(), ri.getAddedOrder(), ri.getKdsTypeIntegrationId(), basicData.getMathType(), basicData.getNumOfDecimalsInMathRound()).recalculate(r.getAdditionalDiscountPercent(), basicData.getMathType(), basicData.getNumOfDecimalsInMathRound()));
                    }
                    for (final Payment p : r.getNonDeletedPaymentList()) {
                        boolean saveP = true;
                        // Payments are merged by payment integration id: two chain receipts paid
                        // 100 and 50 with the same id give one paid payment of -150; an unseen id
                        // adds a new payment dated now.
                        for (final Payment p1 : cancelReceipt.getPaymentList()) {
                            if (p1.getPaymentIntegrationId().equals(p.getPaymentIntegrationId())) {
                                p1.setAmount(p1.getAmount() + p.getAmount() * (-1));
                                saveP = false;
                                break;
                            }
                        }
                        if (saveP) {
                            Payment payment = new Payment();
                            payment.setPaymentIntegrationId(p.getPaymentIntegrationId());
                            payment.setIsPaid(true);
                            payment.setDateTime(DateTimeUtil.getCurrentDateTimeNoMiliseconds());
                            payment.setReceiptIntegrationId(cancelReceipt.getIntegrationId());
                            payment.setAmount(p.getAmount() * (-1));
                            cancelReceipt.getPaymentList().add(payment);
                        }
                    }
                    cancelReceipt.recalculate(basicData.getMathType(), basicData.isInVatSystem(), basicData.getNumOfDecimalsInMathRound());
                }
                // The merged payments are kept for the caller, which passes them back to
                // updateOnNewReceiptFiscalSuccessRs.
                setReceiptPaymentList(cancelReceipt.getPaymentList());

            }
            // Recorded for every cancellation, not only advances, so success handling can find the
            // cancelled original by pair.first.
            rsRefferencedDocumentTntgIdNewDocumentTntgId = Pair.create(receipt.getIntegrationId(), cancelReceipt.getIntegrationId());
            try {
                cancelReceipt.setReceiptState(receiptStateManager.getState("2ec66526-82e8-4548-b588-b2ad3c90aeaa"));
                cancelReceipt.setSwVersion(String.valueOf(basicData.getPosVersion()));
                savedReceipt = saveOrUpdate(cancelReceipt, false, false);

            } catch (AdeoPOSException e) {
                throw new RuntimeException(e);
            }
            // The current receipt is sent as the referenced document of the cancellation.
            return fiscalizationProvider.fiscalizeRs(savedReceipt, receipt, paymentTypeManager, taxManager);
        } else if (action == ReceiptAction.CREATE_COPY_DOCUMENT) {

            Receipt copyReceipt = getCopyOfDocument(receiptIntegrationIdForCopyPrinting, receipt, userManager.getCurrentLoggedInUser(), false);
            copyReceipt.setDateTime(DateTimeUtil.getCurrentDateTimeNoMiliseconds());
            copyReceipt.setDocumentType(DocumentType.COPY);
            copyReceipt.setPaymentList(payments);

            try {
                copyReceipt.setReceiptState(receiptStateManager.getState("2ec66526-82e8-4548-b588-b2ad3c90aeaa"));
                copyReceipt.setSwVersion(String.valueOf(basicData.getPosVersion()));
                savedReceipt = saveOrUpdate(copyReceipt, false, false);

            } catch (AdeoPOSException e) {
                throw new RuntimeException(e);
            }
            return fiscalizationProvider.fiscalizeRs(savedReceipt, receipt, paymentTypeManager, taxManager);
        } else {
            receipt.setPosUser(userManager.getCurrentLoggedInUser());
            receipt.setDateTime(DateTimeUtil.getCurrentDateTimeNoMiliseconds());
            receipt.setPaymentList(payments);

            // The pair is used only when its second id is this receipt's, i.e. the receipt was
            // made by createNewCurrentReceiptFromProforma; otherwise there is no referenced
            // document unless the INVOICE path below finds one.
            Receipt refferencedDocument = rsRefferencedDocumentTntgIdNewDocumentTntgId != null && receipt.getIntegrationId().equals(rsRefferencedDocumentTntgIdNewDocumentTntgId.second)
                    ? getReceiptByIntegrationId(rsRefferencedDocumentTntgIdNewDocumentTntgId.first) : null;

            try {
                receipt.setReceiptState(receiptStateManager.getState("2ec66526-82e8-4548-b588-b2ad3c90aeaa"));
                receipt.setSwVersion(String.valueOf(basicData.getPosVersion()));
                savedReceipt = saveOrUpdate(receipt, false, false);

                receipt = savedReceipt;

            } catch (AdeoPOSException e) {
                throw new RuntimeException(e);
            }

            if (savedReceipt.getDocumentTypeEnum().equals(DocumentType.INVOICE)) { // for an invoice, the first referenced receipt is the referenced document

                if (receipt.getReferencedByReceiptId() != null) {
                    List<Receipt> receipts = findAllReferencedReceipts(getReceiptById(receipt.getReferencedByReceiptId()));
                    if (!receipts.isEmpty()) {
                        refferencedDocument = receipts.get(0);
                        return fiscalizationProvider.fiscalizeRs(receipt, refferencedDocument, paymentTypeManager, taxManager);
                    }
                }
            }

            return fiscalizationProvider.fiscalizeRs(receipt, refferencedDocument, paymentTypeManager, taxManager);
        }
    }

    /**
     * Returns null when a cancelling receipt exists but has no jir yet; otherwise the provider
     * cancels using that receipt.
     */
    @Override
    public synchronized FiscalizationResponse callCancel(Receipt receipt, boolean automatic) {
        Receipt canceledBy = getReceiptCanceledByReceiptId(receipt.getId());
        if (canceledBy != null && StringUtils.isNullOrEmpty(canceledBy.getJir()))
            return null;

        return fiscalizationProvider.cancel(receipt, canceledBy, automatic);
    }

    /**
     * Skips the receipt (returns null) while either its cancelling receipt or its correcting
     * receipt, or that corrector's own cancellation, still lacks a jir.
     */
    @Override
    public FiscalizationResponse autoFiscalize(Receipt receipt) throws AdeoPOSException {
        Receipt correctedBy = getReceiptCanceledByReceiptId(receipt.getId());
        Receipt workingCorrectedBy = getReceiptCorrectedByReceiptId(receipt.getId());
        Receipt correctedByCanceled = null;

        if (workingCorrectedBy != null)
            correctedByCanceled = getReceiptById(workingCorrectedBy.getCanceledByReceiptId());


        if (correctedBy != null && StringUtils.isNullOrEmpty(correctedBy.getJir()))
            return null;

        if (workingCorrectedBy != null && (StringUtils.isNullOrEmpty(workingCorrectedBy.getJir()) || StringUtils.isNullOrEmpty(correctedByCanceled.getJir())))
            return null;


        final Receipt canceledByThisReceipt = getReceiptCanceledByThisReceipt(receipt);

        final FiscalizationResponse fiscalizationResponse;
        // A receipt that cancels another is sent through callCancel, any other through
        // callFiscalize, both as automatic.
        if (canceledByThisReceipt == null) {
            fiscalizationResponse = callFiscalize(receipt, true);
        } else {
            fiscalizationResponse = callCancel(receipt, true);
        }

        // On success the state depends on whether this receipt cancels another, as in
        // updateOnFiscalSuccess. If the saved receipt is the current one, the field is replaced
        // and a modified event fires so the UI shows the jir.
        if (fiscalizationResponse.isSuccess()) {
            if (canceledByThisReceipt != null) {
                receipt.setReceiptState(receiptStateManager.getState("01e470ac-e03c-40df-9179-b05c912a3705"));
            } else {
                receipt.setReceiptState(receiptStateManager.getState("397ec52f-5fff-4c33-855e-5e6fc4c17f63"));
            }
            receipt.setJir(fiscalizationResponse.getJir());
            receipt.setFiscalizationDateTime(DateTimeUtil.getCurrentDateTimeNoMiliseconds());

            receipt = saveOrUpdate(receipt, true, true);

            if (this.receipt != null && this.receipt.getIntegrationId().equals(receipt.getIntegrationId())) {
                this.receipt = receipt;
                EventFireHelper.fireCurrentReceiptModifiedEvent(this.receipt, false);
            }
        }

        return fiscalizationResponse;
    }

    /**
     * The parent receipt is found by the tip's additionalData, which saveCurrentReceipt and
     * preFiscalizeSave set to the parent's integration id. On success only state and fiscalization
     * time are stored; no jir is set on the tip.
     */
    @Override
    public FiscalizationResponse autoFiscalizeTip(Receipt receipt) throws AdeoPOSException {
        final FiscalizationResponse response = callFiscalizeTip(getReceiptByIntegrationId(receipt.getAdditionalData()), receipt, true);
        if (response.isSuccess()) {
            receipt.setReceiptState(receiptStateManager.getState("397ec52f-5fff-4c33-855e-5e6fc4c17f63"));
            receipt.setFiscalizationDateTime(DateTimeUtil.getCurrentDateTimeNoMiliseconds());

            saveOrUpdate(receipt, true, true);
        }

        return response;
    }


    /**
     * The state is chosen by whether the current receipt cancels another. If saving fails, the
     * previous jir and state are put back on the in-memory receipt and the exception is rethrown.
     */
    @Override
    public void updateOnFiscalSuccess(String jir) throws AdeoPOSException {
        String oldReceiptState = receipt.getReceiptState().getIntegrationId();
        String oldJir = receipt.getJir();
        Receipt canceledByThisReceipt = getReceiptCanceledByThisReceipt(receipt);
        try {
            if (canceledByThisReceipt != null) {
                receipt.setReceiptState(receiptStateManager.getState("01e470ac-e03c-40df-9179-b05c912a3705"));
            } else {
                receipt.setReceiptState(receiptStateManager.getState("397ec52f-5fff-4c33-855e-5e6fc4c17f63"));
            }
            receipt.setJir(jir);
            receipt.setFiscalizationDateTime(DateTimeUtil.getCurrentDateTimeNoMiliseconds());

            receipt = saveOrUpdate(receipt, true, true);
        } catch (AdeoPOSException e) {
            receipt.setJir(oldJir);
            receipt.setReceiptState(receiptStateManager.getState(oldReceiptState));

            throw e;
        }
    }

    /**
     * Requires a tip to be set; on a failed save only the state is restored.
     */
    @Override
    public void updateOnTipFiscalSuccess() throws AdeoPOSException {
        String oldReceiptState = tip.getReceiptState().getIntegrationId();
        try {
            tip.setReceiptState(receiptStateManager.getState("397ec52f-5fff-4c33-855e-5e6fc4c17f63"));
            tip.setFiscalizationDateTime(DateTimeUtil.getCurrentDateTimeNoMiliseconds());
            tip = saveOrUpdate(tip, true, true);
        } catch (AdeoPOSException e) {
            tip.setReceiptState(receiptStateManager.getState(oldReceiptState));
            throw e;
        }
    }

    /**
     * The full response JSON goes into rsData, okp into ZK and the receipt id into jir. A create
     * date that parses replaces the receipt's own date; a null parse keeps it. On failure only jir
     * and state are restored.
     */
    @Override
    public void updateOnCurrentReceiptFiscalSuccessSk(RegisterReceiptResp response) throws AdeoPOSException {
        String oldReceiptState = receipt.getReceiptState().getIntegrationId();
        String oldJir = receipt.getJir();
        Receipt canceledByThisReceipt = getReceiptCanceledByThisReceipt(receipt);
        try {
            if (canceledByThisReceipt != null) {
                receipt.setReceiptState(receiptStateManager.getState("01e470ac-e03c-40df-9179-b05c912a3705"));
            } else {
                receipt.setReceiptState(receiptStateManager.getState("397ec52f-5fff-4c33-855e-5e6fc4c17f63"));
            }
            receipt.setRsData(response.toJsonString());
            receipt.setZk(response.getOkp());
            receipt.setJir(response.getReceiptId());
            receipt.setFiscalizationDateTime(DateTimeUtil.getCurrentDateTimeNoMiliseconds());

            Date createDate = DateTimeUtil.parseDateTime(response.getCreateDate(), DateTimeFormat.EKASA_CREATE_DATE_TIME);
            if (createDate != null) {
                receipt.setDateTime(createDate);
            }

            receipt = saveOrUpdate(receipt, true, true);
        } catch (AdeoPOSException e) {
            receipt.setJir(oldJir);
            receipt.setReceiptState(receiptStateManager.getState(oldReceiptState));

            throw e;
        }
    }

    /**
     * Replaces the current receipt with the stored copy named in the response. The order and
     * internal number are assigned here, after fiscalization; the fiscal number and jir come from
     * the invoice result, and fiscalization time is the SDC time.
     */
    @Override
    public void updateOnCurrentReceiptFiscalSuccessRs(FiscalizationCreateInvoiceResponseRs response, List<Payment> payments) throws AdeoPOSException {

        receipt = getReceiptByIntegrationId(response.getReceipt().getIntegrationId());
        final int receiptOrderNext = getReceiptOrderNext();
        receipt.setReceiptOrder(receiptOrderNext);
        receipt.setReceiptNumber(receiptNumberProvider.getReceiptNumberNext(receiptOrderNext));

        receipt.setReceiptFiscalNumber(response.getInvoiceResult().getInvoiceNumber());
        receipt.setJir(response.getInvoiceResult().getInvoiceCounter());
        receipt.setSwVersion(String.valueOf(basicData.getPosVersion()));


        receipt.setReceiptState(receiptStateManager.getState("397ec52f-5fff-4c33-855e-5e6fc4c17f63"));

        // A null invoice result serializes to "null", which is stored as null rather than as text.
        String rsData = gson.toJson(response.getInvoiceResult());
        rsData = rsData.equalsIgnoreCase("null") ? null : rsData;
        receipt.setRsData(rsData);

        String additionalData = gson.toJson(response.getReceiptAdditionalData());
        additionalData = additionalData.equalsIgnoreCase("null") ? null : additionalData;
        receipt.setAdditionalData(additionalData);
        receipt.setFiscalizationDateTime(response.getInvoiceResult().getSdcDateTime());

        receipt.setPaymentList(payments);


        receipt = saveOrUpdate(receipt, true, false);

        // Completes a corrective procedure the same way as preFiscalizeSave: the original is
        // linked to this receipt and the procedure flag is cleared.
        if (basicData.isCorrectiveProcedureInProgress() && ReceiptHelper.receiptsHaveSameIntegrationId(correctiveInvoiceCopy, receipt)) {
            final Receipt originalReceipt = getOriginalReceiptForCorrectiveProcedure();
            originalReceipt.setCorrectedByReceiptId(receipt.getId());
            saveOrUpdate(originalReceipt, true, true);
            setCorrectiveProcedureData(false);
        }
    }

    /**
     * Handles a presaved cancel or copy document after fiscalization: it assigns order, numbers
     * and result data, sets the state by action, saves, and then marks what was cancelled. It ends
     * by clearing the id pair and making the saved document current.
     */
    @Override
    public void updateOnNewReceiptFiscalSuccessRs(FiscalizationCreateInvoiceResponseRs response, ReceiptAction action, List<Payment> payments) throws AdeoPOSException {

        final Receipt successfulyFiscalizedPresavedReceipt = getReceiptByIntegrationId(response.getReceipt().getIntegrationId());

        final int receiptOrderNext = getReceiptOrderNext();
        successfulyFiscalizedPresavedReceipt.setReceiptOrder(receiptOrderNext);
        successfulyFiscalizedPresavedReceipt.setReceiptNumber(receiptNumberProvider.getReceiptNumberNext(receiptOrderNext));

        successfulyFiscalizedPresavedReceipt.setReceiptFiscalNumber(response.getInvoiceResult().getInvoiceNumber());
        successfulyFiscalizedPresavedReceipt.setJir(response.getInvoiceResult().getInvoiceCounter());
        successfulyFiscalizedPresavedReceipt.setSwVersion(String.valueOf(basicData.getPosVersion()));
        String rsData = gson.toJson(response.getInvoiceResult());
        rsData = rsData.equalsIgnoreCase("null") ? null : rsData;
        successfulyFiscalizedPresavedReceipt.setRsData(rsData);

        String additionalData = gson.toJson(response.getReceiptAdditionalData());
        additionalData = additionalData.equalsIgnoreCase("null") ? null : additionalData;
        successfulyFiscalizedPresavedReceipt.setAdditionalData(additionalData);
        successfulyFiscalizedPresavedReceipt.setFiscalizationDateTime(response.getInvoiceResult().getSdcDateTime());


        if (action == ReceiptAction.CANCEL_DOCUMENT) {
            // With the advance flag set, an ADVANCE cancellation gets the same state as a
            // fiscalized receipt; any other cancellation gets the cancel state. Only cancellations
            // store the given payments.
            if (successfulyFiscalizedPresavedReceipt.getDocumentTypeEnum().equals(DocumentType.ADVANCE) && isAdvanceCancellation) {
                successfulyFiscalizedPresavedReceipt.setReceiptState(receiptStateManager.getState("397ec52f-5fff-4c33-855e-5e6fc4c17f63"));
            } else {
                successfulyFiscalizedPresavedReceipt.setReceiptState(receiptStateManager.getState("01e470ac-e03c-40df-9179-b05c912a3705"));
            }
            successfulyFiscalizedPresavedReceipt.setPaymentList(payments);

        } else if (action == ReceiptAction.CREATE_COPY_DOCUMENT) {
            successfulyFiscalizedPresavedReceipt.setReceiptState(receiptStateManager.getState("397ec52f-5fff-4c33-855e-5e6fc4c17f63"));
        }


        Receipt savedReceipt = saveOrUpdate(successfulyFiscalizedPresavedReceipt, true, false);

        if (action == ReceiptAction.CANCEL_DOCUMENT) {
            // For an advance chain the first chain receipt becomes the referenced receipt, and
            // each other chain receipt is marked cancelled by this document and announced.
            if (savedReceipt.getDocumentTypeEnum().equals(DocumentType.ADVANCE) && savedReceipt.getReferencedByReceiptId() != null) {
                List<Receipt> receipts = findAllReferencedReceipts(savedReceipt);
                if (!receipts.isEmpty()) {
                    savedReceipt.setReferencedByReceipt(receipts.get(0));
                    for (Receipt r : receipts) {
                        if (r != null && !r.getId().equals(savedReceipt.getId())) {
                            r.setCanceledByReceipt(savedReceipt);
                            r.setReceiptState(receiptStateManager.getState("684a9aaa-93ec-4498-8157-6b5e1f16a9a6"));

                            EventFireHelper.fireReceiptCanceledEvent(saveOrUpdate(r, true, true));
                        }
                    }
                }

            } else {
                // Needs the pair set by callFiscalizeRs for this cancellation; pair.first names
                // the original being marked cancelled.
                final Receipt canceledReceipt = getReceiptByIntegrationId(rsRefferencedDocumentTntgIdNewDocumentTntgId.first);
                canceledReceipt.setCanceledByReceipt(savedReceipt);
                canceledReceipt.setReceiptState(receiptStateManager.getState("684a9aaa-93ec-4498-8157-6b5e1f16a9a6"));

                EventFireHelper.fireReceiptCanceledEvent(saveOrUpdate(canceledReceipt, true, true));
            }

            if (isAdvanceCancellation) {
                isAdvanceCancellation = false;
                EventFireHelper.fireAdvanceCancellationStateChangedEvent(savedReceipt);
            }
        }

        rsRefferencedDocumentTntgIdNewDocumentTntgId = null;
        receipt = savedReceipt;
    }

    @Override
    public Receipt getCurrentReceipt() {
        return receipt;
    }

    /**
     * A canceled event fires only when the old receipt is unsaved and has a different integration
     * id, so setting the same receipt again stays silent. The tip is always cleared.
     */
    @Override
    public synchronized Receipt setCurrentReceipt(Receipt receipt) {
        if (this.receipt != null && this.receipt.getId() == null && StringUtils.areDifferent(this.receipt.getIntegrationId(), receipt.getIntegrationId()))
            EventFireHelper.fireReceiptCanceledEvent(this.receipt);

        this.receipt = receipt;
        tip = null;
        return receipt;
    }

    @Override
    public Receipt getCorrectiveInvoiceCopy() {
        return correctiveInvoiceCopy;
    }

    /**
     * Looks for documents in the state saveCurrentReceipt assigns and takes the first. If an
     * original is recorded and such a document exists, it becomes the corrective copy and the
     * current receipt. Otherwise all corrective flags are cleared and a fresh receipt is started.
     */
    @Override
    public void initCorrectiveProcedure() {
        final ReceiptFilter receiptFilter = new ReceiptFilter()//
                .setReceiptStateIds(receiptStateManager.getState("2ec66526-82e8-4548-b588-b2ad3c90aeaa").getId());

        final List<Receipt> receipts = getFilteredDocuments(receiptFilter, null, true);

        final Receipt originalReceipt;
        if (receipts.isEmpty())
            originalReceipt = null;
        else
            originalReceipt = receipts.get(0);

        if (getOriginalReceiptForCorrectiveProcedure() != null && originalReceipt != null) {
            final Receipt correctiveReceipt = originalReceipt;

            this.correctiveInvoiceCopy = correctiveReceipt;

            setCurrentReceipt(correctiveReceipt);
            EventFireHelper.fireCurrentReceiptModifiedEvent(correctiveReceipt, false);
        } else {
            setCorrectiveProcedureData( false);
            setSkCorrectiveInProgress(false);
            createNewReceipt( userManager.getCurrentLoggedInUser());
        }
    }

    /**
     * Copies the recorded original as the new current receipt, negated only for Slovakia (qty 3
     * becomes -3), and saves it. It is then kept as the corrective copy so preFiscalizeSave can
     * link the original once this receipt is fiscalized.
     */
    @Override
    public void createFinalCorrectiveReceipt() throws AdeoPOSException {
        createNewCurrentReceiptFromOtherReceipt(getOriginalReceiptForCorrectiveProcedure(),  userManager.getCurrentLoggedInUser(), basicData.isCompanyInSlovakia());
        receipt.setReceiptState(receiptStateManager.getState("2ec66526-82e8-4548-b588-b2ad3c90aeaa"));
        receipt.setDateTime(DateTimeUtil.getCurrentDateTimeNoMiliseconds());
        this.saveCurrentReceipt();
        this.correctiveInvoiceCopy = receipt;
        EventFireHelper.fireCurrentReceiptModifiedEvent(correctiveInvoiceCopy, true);
        setSkCorrectiveInProgress(false);
    }

    /**
     * Passing true records the current receipt's integration id as the original, so it must run
     * while the original is current. Passing false writes a null param and drops the corrective
     * copy; basicData mirrors the flag either way.
     */
    @Override
    public void setCorrectiveProcedureData(boolean inProgress) {
        String integrationId = null;

        if (inProgress)
            integrationId = receipt.getIntegrationId();
        else
            correctiveInvoiceCopy = null;

        paramManager.saveOrUpdateParam("corrective_procedure_original_receipt_integration_id", integrationId);
        basicData.setCorrectiveProcedureInProgress(inProgress);
    }

    /**
     * Both checks go through receiptIsInState from GenericReceiptManager with the state
     * integration id given by the caller.
     */
    @Override
    public boolean currentReceiptIsInState(String stateIntegrationId) {
        return receiptIsInState(receipt, stateIntegrationId);
    }

    @Override
    public boolean tipIsInState(Receipt tip, String stateIntegrationId) {
        return receiptIsInState(tip, stateIntegrationId);
    }

    @Override
    public boolean currentReceiptIsInChangeForbiddenState() {
        return receiptIsInChangeForbiddenState(receipt);
    }

    @Override
    public List<Payment> getReceiptPaymentList() {
        return receiptPaymentList;
    }

    @Override
    public void setReceiptPaymentList(List<Payment> receiptPaymentList) {
        this.receiptPaymentList = receiptPaymentList;
    }

    @Override
    public String getNewReceiptIntegrationId() {
        return newReceiptIntegrationId;
    }

    @Override
    public void setNewReceiptIntegrationId(String newReceiptIntegrationId) {
        this.newReceiptIntegrationId = newReceiptIntegrationId;
    }

    @Override
    public boolean getTipTransactionInProgress() {
        return tipTransactionInProgress;
    }

    @Override
    public void setTipTransactionInProgress(boolean tipTransactionInProgress) {
        this.tipTransactionInProgress = tipTransactionInProgress;
    }

    /**
     * Guards every item and payment-type edit; it throws the unchecked InvalidStateException
     * instead of returning a status.
     */
    private void checkReceiptChangeAllowed() {
        if (receiptIsInChangeForbiddenState(this.receipt)) {
            throw new InvalidStateException("Changing receipt in change forbidden state");
        }
    }

    /**
     * Puts back the values taken in preFiscalizeSave and clears the payment list, which was only
     * attached for that save.
     */
    private void revertInMemoryReceiptIfSaveFailed(Integer pastReceiptOrder, String pastReceiptNumber, String pastFiscalNumber, Date pastDateTime, String pastZk, String pastState, PosUser pastPosUser) {

        //In-memory receipt is not saved to db, so we reset invalid data
        receipt.setReceiptOrder(pastReceiptOrder);
        receipt.setReceiptFiscalNumber(pastFiscalNumber);
        receipt.setReceiptNumber(pastReceiptNumber);
        receipt.setDateTime(pastDateTime);
        receipt.setPosUser(pastPosUser);
        receipt.setZk(pastZk);

        receipt.setReceiptState(receiptStateManager.getState(pastState));
        receipt.setPaymentList(null);
    }

    /**
     * Remove then add moves the edited line to the end of the list; the line is recalculated
     * against the receipt's additional discount.
     */
    private void updateReceiptItemQty(ReceiptItem loItem, double qty, MathType mathType, int numOfDecimals) {
        receipt.getReceiptItemList().remove(loItem);
        loItem.setQty(qty);
        loItem.recalculate(receipt.getAdditionalDiscountPercent(), mathType, numOfDecimals);
        receipt.getReceiptItemList().add(loItem);
    }

    private void updateReceiptItemDiscountPercent(ReceiptItem loItem, double discountPercent, MathType mathType, int numOfDecimals) {
        receipt.getReceiptItemList().remove(loItem);
        loItem.setDiscountPercent(discountPercent);
        loItem.recalculate(receipt.getAdditionalDiscountPercent(), mathType, numOfDecimals);
        receipt.getReceiptItemList().add(loItem);
    }

    /**
     * An unsaved receipt (null id) and a receipt no longer found are both left as they are; a
     * reload goes through setCurrentReceipt, so the tip is cleared.
     */
    private void reloadCurentReceiptFromDatabase() {
        if (receipt.getId() != null) {
            final Receipt loReceiptReload = getReceiptById(receipt.getId());
            if (loReceiptReload != null)
                setCurrentReceipt(loReceiptReload);
        }
    }

    /**
     * Reads the integration id saved by setCorrectiveProcedureData(true); with no param, null is
     * passed to the lookup.
     */
    @Override
    public Receipt getOriginalReceiptForCorrectiveProcedure() {
        return getReceiptByIntegrationId(paramManager.getStringParam("corrective_procedure_original_receipt_integration_id", null));
    }

    @Override
    public Receipt getTip() {
        return tip;
    }

    @Override
    public void setTip(Receipt tip) {
        this.tip = tip;
    }

    @Override
    public Receipt getTransactionReceiptForPrint() {
        return transactionReceiptForPrint;
    }

    @Override
    public void setTransactionReceiptForPrint(Receipt transactionReceiptForPrint) {
        this.transactionReceiptForPrint = transactionReceiptForPrint;
    }

    /**
     * Picks one of two states according to whether the current receipt cancels another, and puts
     * the old state back if saving fails.
     */
    @Override
    public void updateOnRegisterERacun() throws AdeoPOSException {
        String oldReceiptState = receipt.getReceiptState().getIntegrationId();
        Receipt canceledByThisReceipt = getReceiptCanceledByThisReceipt(receipt);
        try {
            if (canceledByThisReceipt != null) {
                receipt.setReceiptState(receiptStateManager.getState("916458d7-a56b-4eb7-8368-7927e6112093"));
            } else {
                receipt.setReceiptState(receiptStateManager.getState("9c3f470c-8208-4fa1-9a8f-d4e79ac30aef"));
            }

            receipt = saveOrUpdate(receipt, true, true);
        } catch (AdeoPOSException e) {
            receipt.setReceiptState(receiptStateManager.getState(oldReceiptState));

            throw e;
        }
    }

    /**
     * Uses the cancel state when the current receipt cancels another, otherwise its own submit
     * state, and restores the old state if saving fails.
     */
    @Override
    public void updateOnSubmitReceipt() throws AdeoPOSException {
        String oldReceiptState = receipt.getReceiptState().getIntegrationId();
        Receipt canceledByThisReceipt = getReceiptCanceledByThisReceipt(receipt);
        try {
            if (canceledByThisReceipt != null) {
                receipt.setReceiptState(receiptStateManager.getState("01e470ac-e03c-40df-9179-b05c912a3705"));
            } else {
                receipt.setReceiptState(receiptStateManager.getState("5f27b60e-7f31-42b9-b1a2-f0e5f9d7c3f2"));
            }
            receipt = saveOrUpdate(receipt, true, true);
        } catch (AdeoPOSException e) {
            receipt.setReceiptState(receiptStateManager.getState(oldReceiptState));

            throw e;
        }
    }

    @Override
    public boolean isSkCorrectiveInProgress() {
        return isSkCorrectiveInProgress;
    }

    @Override
    public void setSkCorrectiveInProgress(boolean skCorrectiveInProgress) {
        isSkCorrectiveInProgress = skCorrectiveInProgress;
    }

    /**
     * The starting receipt is not added itself; the list holds the receipt it references, then the
     * one that references, and so on.
     */
    @Override
    public List<Receipt> findAllReferencedReceipts(Receipt receipt) {
        List<Receipt> receipts = new ArrayList<>();
        findAllReferencedReceiptsRecursive(receipt, receipts);
        return receipts;
    }

    @Override
    public void findAllReferencedReceiptsRecursive(Receipt currentReceipt, List<Receipt> receipts) {
        // Stops when there is no reference, when the linked receipt is not found, or when it is
        // already in the list.
        Long referencedReceiptId = currentReceipt.getReferencedByReceiptId();
        if (referencedReceiptId != null) {
            Receipt linkedReceipt = getReceiptById(referencedReceiptId);
            if (linkedReceipt != null && !receipts.contains(linkedReceipt)) {
                receipts.add(linkedReceipt);
                findAllReferencedReceiptsRecursive(linkedReceipt, receipts);
            }
        }
    }

    @Override
    public boolean getIsAdvanceCancellation() {
        return isAdvanceCancellation;
    }

    @Override
    public void setIsAdvanceCancellation(boolean advanceCancellation) {
        this.isAdvanceCancellation = advanceCancellation;
    }

    @Override
    public boolean getChangedPaymentTypeTransactionInProgress() {
        return changedPaymentTypeTransactionInProgress;
    }

    @Override
    public void setChangedPaymentTypeTransactionInProgress(boolean changedPaymentTypeTransactionInProgress) {
        this.changedPaymentTypeTransactionInProgress = changedPaymentTypeTransactionInProgress;
    }

    @Override
    public boolean getChangedPaymentTypeCancelTransactionInProgress() {
        return changedPaymentTypeCancelTransactionInProgress;
    }

    @Override
    public void setChangedPaymentTypeCancelTransactionInProgress(boolean changedPaymentTypeCancelTransactionInProgress) {
        this.changedPaymentTypeCancelTransactionInProgress = changedPaymentTypeCancelTransactionInProgress;
    }

    @Override
    public List<Payment> getNewPaymentList() {
        return newPaymentList;
    }

    @Override
    public void setNewPaymentList(List<Payment> newPaymentList) {
        this.newPaymentList = newPaymentList;
    }

    @Override
    public boolean getChangePaymentTypeToMultiPayment() {
        return changePaymentTypeToMultiPayment;
    }

    @Override
    public void setChangePaymentTypeToMultiPayment(boolean changePaymentTypeToMultiPayment) {
        this.changePaymentTypeToMultiPayment = changePaymentTypeToMultiPayment;
    }

    @Override
    public List<Payment> getOriginalPaymentList() {
        return originalPaymentList;
    }

    @Override
    public void setOriginalPaymentList(List<Payment> originalPaymentList) {
        this.originalPaymentList = originalPaymentList;
    }

    @Override
    public PaymentType getOriginalPaymentType() {
        return originalPaymentType;
    }

    @Override
    public void setOriginalPaymentType(PaymentType originalPaymentType) {
        this.originalPaymentType = originalPaymentType;
    }
}
