/*
 * Runs the tax-service registration of one receipt off the UI thread. Then, on the UI thread, it
 * decides what follow-up work the receipt's tip needs before handing the response to the fragment.
 * doInBackground picks either cancellation or fiscalization through the receipt manager.
 * onPostExecute reads the tip held by the receipt manager: when one exists it starts a card or
 * mobile tip payment or the tip's own registration, and when a cancellation has no tip it may
 * create and register a zero-total tip for the canceled card receipt. The fragment's
 * taxServiceRegistrationTaskCallback is called last on every path that does not throw.
 */
package hr.fenmera.adeopos.asynctask;

import android.os.AsyncTask;

import hr.fenmera.adeopos.activity.PosInterface;
import hr.fenmera.adeopos.fragment.PosFragment;
import hr.fenmera.adeopos.util.IntegrationUtil;
import hr.fenmera.adeoposlib.dao.generated.Payment;
import hr.fenmera.adeoposlib.dao.generated.PaymentType;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.exception.AdeoPOSException;
import hr.fenmera.adeoposlib.provider.fiscalization.FiscalizationResponse;
import hr.fenmera.adeoposlib.repository.filter.ReceiptFilter;
import hr.fenmera.adeoposlib.util.Constants;
import hr.fenmera.adeoposlib.util.DateTimeUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class TaxServiceRegistrationTask extends AsyncTask<Void, Void, FiscalizationResponse> {
    private final PosInterface posInterface;
    private final PosFragment posFragment;
    private final Receipt receipt;
    /**
     * Chooses callCancel over callFiscalize in doInBackground, and after execution it also enables
     * the zero-tip path for canceled card receipts.
     */
    private final boolean isCancel;
    /**
     * Passed unchanged to the receipt manager and to every tip registration this task starts.
     */
    private final boolean subsequentSubmit;

    public TaxServiceRegistrationTask(PosInterface posInterface, PosFragment posFragment, Receipt receipt, boolean isCancel, boolean subsequentSubmit) {
        this.posInterface = posInterface;
        this.posFragment = posFragment;
        this.receipt = receipt;
        this.isCancel = isCancel;
        this.subsequentSubmit = subsequentSubmit;
    }

    @Override
    protected FiscalizationResponse doInBackground(Void... params) {
        FiscalizationResponse fiscalizationResponse;
        // Runs on a worker thread; whatever the manager returns goes straight to onPostExecute as
        // its argument.
        if (isCancel) {
            fiscalizationResponse = posInterface.getReceiptManager().callCancel(receipt, subsequentSubmit);
        } else {
            fiscalizationResponse = posInterface.getReceiptManager().callFiscalize(receipt, subsequentSubmit);
        }

        return fiscalizationResponse;
    }

    @Override
    protected void onPostExecute(FiscalizationResponse fiscalizationResponse) {
        // Card is tested before mobile. A tip goes to a payment only when the main receipt's
        // payments would not trigger that payment kind but the tip's payments would; otherwise the
        // tip is registered with the tax service directly, against the manager's current receipt.
        if (posInterface.getReceiptManager().getTip() != null) {
            if (!posFragment.getPosFragmentHelperCardPayment().shouldTriggerCardPayment(receipt.getPaymentList()) &&
                    posFragment.getPosFragmentHelperCardPayment().shouldTriggerCardPayment(posInterface.getReceiptManager().getTip().getPaymentList())) {
                // if tip is paid by card then first process card payment
                if (IntegrationUtil.isSevenPayIntegrationOn(posInterface.getApp())) {
                    posInterface.getReceiptManager().setTipTransactionInProgress(true);
                    // With SevenPay the card tip starts at once only when a stored token time
                    // exists and DateTimeUtil.dateTimeDiffIsLessThan judges it within 60 of now. A
                    // null or older time asks the fragment for a new token through getIdToken
                    // instead, with the in-progress flag already set.
                    Date paramLastTokenDatetime = posInterface.getApp().getParamManager().getLastTokenDatetime();
                    if (paramLastTokenDatetime != null && DateTimeUtil.dateTimeDiffIsLessThan(paramLastTokenDatetime, DateTimeUtil.getCurrentDateTime(), 60)) {
                        posInterface.getReceiptManager().setTipTransactionInProgress(true);
                        posFragment.getPosFragmentHelperCardPayment().startCardTipPayment();
                    } else {
                        posFragment.getIdToken();
                    }
                } else {
                    // The flag is set before the card payment starts, so the manager already
                    // reports a tip transaction in progress while the payment runs.
                    posInterface.getReceiptManager().setTipTransactionInProgress(true);
                    posFragment.getPosFragmentHelperCardPayment().startCardTipPayment();

                }
            } else if (!posFragment.getPosFragmentHelperMobilePayment().shouldTriggerMobilePayment(receipt.getPaymentList()) &&
                    posFragment.getPosFragmentHelperMobilePayment().shouldTriggerMobilePayment(posInterface.getReceiptManager().getTip().getPaymentList())) {
                // if tip is paid by mobile then first process mobile payment
                posInterface.getReceiptManager().setTipTransactionInProgress(true);
                posFragment.getPosFragmentHelperMobilePayment().startMobileTipPayment();
            } else {
                // first process tip tax service
                posFragment.startTaxServiceTipRegistrationTaskGeneric(posInterface.getReceiptManager().getCurrentReceipt(), posInterface.getReceiptManager().getTip(), subsequentSubmit);
            }
        }
        // Only a cancellation that has no tip reaches this block. It looks for a card receipt
        // linked to the canceled one that still has no payments.
        if (isCancel && posInterface.getReceiptManager().getTip() == null) {
            // find all non deleted payments
            // if non deleted payment is void payment and
            // if this receiptCanceledByThisReceipt is card payment
            // then create an empty tip for the linked card receipt that has no payments
            Receipt receiptCanceledByThisReceipt = posInterface.getReceiptManager().getReceiptCanceledByThisReceipt(receipt);
            if (IntegrationUtil.isAnyCardIntegrationOn(posInterface.getApp()) && receiptCanceledByThisReceipt != null && posFragment.getPosFragmentHelperCardPayment().shouldTriggerCardPayment(receiptCanceledByThisReceipt.getPaymentList())) {
                // Set when any non-deleted payment of this receipt has an object type in
                // Constants.VOID_OBJECT_TYPES. One match is enough, though the loop goes on
                // without breaking.
                boolean payAtoV = false;
                for (Payment p : receipt.getNonDeletedPaymentList()) {
                    if (Arrays.asList(Constants.VOID_OBJECT_TYPES).contains(p.getObjectType())) {
                        payAtoV = true;
                    }
                }
                if (payAtoV) {
                    // Fetches documents whose additional data equals the canceled receipt's
                    // integration id, and checks only the first one returned.
                    ReceiptFilter filterLoyalty = new ReceiptFilter().setAdditionalData(receiptCanceledByThisReceipt.getIntegrationId());
                    List<Receipt> filteredDocuments = posInterface.getReceiptManager().getFilteredDocuments(filterLoyalty, null, true);
                    if (!filteredDocuments.isEmpty()) {
                        Receipt lastLoyaltyReceipt = filteredDocuments.get(0);
                        // check last receipt payment type
                        PaymentType pt = posInterface.getPaymentTypeManager().getPaymentType(lastLoyaltyReceipt.getPaymentTypeId());
                        // if payment type is card payment and the receipt has no payments
                        if (posInterface.getPaymentTypeManager().isCardPayment(pt.getIntegrationId()) && (lastLoyaltyReceipt.getPaymentList() == null || lastLoyaltyReceipt.getPaymentList().isEmpty())) {
                            // The new tip has total 0, the linked receipt's payment type, the
                            // current time without milliseconds, the canceled receipt's
                            // integration id as additional data and a fixed receipt state. It is
                            // stored as the manager's tip before it is saved.
                            Receipt tip = posInterface.getReceiptManager().createNewTip(posInterface.getUserManager().getCurrentLoggedInUser(), receipt);
                            tip.setTotal(0.);
                            tip.setPaymentTypeId(lastLoyaltyReceipt.getPaymentTypeId());
                            tip.setDateTime(DateTimeUtil.getCurrentDateTimeNoMiliseconds());
                            tip.setAdditionalData(receiptCanceledByThisReceipt.getIntegrationId());
                            tip.setReceiptState(posInterface.getReceiptStateManager().getState("9abf3caf-d4a0-4166-b4fd-a85069cb7a41"));
                            posInterface.getReceiptManager().setTip(tip);
                            // A save failure is rethrown unchecked on the UI thread, so neither
                            // the tip registration nor the final callback below runs.
                            try {
                                posInterface.getReceiptManager().saveOrUpdate(tip, true, false);
                            } catch (AdeoPOSException e) {
                                throw new RuntimeException(e);
                            }
                            // The tip is registered against the canceled receipt, not against this
                            // cancellation receipt.
                            posFragment.startTaxServiceTipRegistrationTaskGeneric(receiptCanceledByThisReceipt, tip, subsequentSubmit);
                        }
                    }
                }
            }
        }
        // Runs after any tip work above has been started, for both fiscalization and cancellation.
        posFragment.taxServiceRegistrationTaskCallback(fiscalizationResponse, isCancel);
    }
}
