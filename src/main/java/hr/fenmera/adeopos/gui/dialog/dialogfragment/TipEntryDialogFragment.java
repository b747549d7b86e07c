/*
 * Collects a tip amount and a payment type, then builds and routes the tip. newInstance keeps the
 * receipt and its collaborators in fields. onCreateDialog shows an amount field and a spinner of
 * payment types that excludes multi payment. Save checks the input and calls tipEntered, which
 * builds the tip receipt with one paid payment, stores it in the receipt manager and then takes
 * one path: update the details label, start a card or mobile payment, or save directly. The
 * tip-transaction flag is set in the receipt manager before either external payment starts.
 */
package hr.fenmera.adeopos.gui.dialog.dialogfragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.PosInterface;
import hr.fenmera.adeopos.fragment.PosFragment;
import hr.fenmera.adeopos.util.IntegrationUtil;
import hr.fenmera.adeoposlib.dao.generated.Payment;
import hr.fenmera.adeoposlib.dao.generated.PaymentType;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.util.DateTimeUtil;
import hr.fenmera.adeoposlib.util.NumberUtil;

/**
 * Enters a tip (Croatia) for a receipt: its amount and payment type make a tip document, paid in
 * full, that becomes the receipt manager's tip. From the receipt details of an open receipt the
 * tip waits for the receipt's fiscalization and the details show it. From the receipt list, for a
 * receipt already fiscalized, the tip is paid at once (card or mobile payment when its type needs
 * it) and then saved and fiscalized.
 */
public class TipEntryDialogFragment extends BaseDialogFragment {

    public static final String TAG = "TipEntryDialogFragment";

    /**
     * These four fields are filled only by newInstance; they are held in fields, not in the
     * argument bundle.
     */
    private PosInterface posInterface;
    private PosFragment posFragment;
    /**
     * When non-null, tipEntered takes the receipt details path. When null, it takes the receipt
     * list path through posFragment.
     */
    private ReceiptDetailsEntryDialogFragment receiptDetailsEntryDialogFragment;
    private Receipt receipt;

    public static TipEntryDialogFragment newInstance(PosInterface posInterface, PosFragment posFragment,
                                                     ReceiptDetailsEntryDialogFragment receiptDetailsEntryDialogFragment, Receipt receipt) {
        TipEntryDialogFragment fragment = new TipEntryDialogFragment();
        fragment.posInterface = posInterface;
        fragment.posFragment = posFragment;
        fragment.receiptDetailsEntryDialogFragment = receiptDetailsEntryDialogFragment;
        fragment.receipt = receipt;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(requireActivity(), R.layout.tip_entry_layout, null);
        final EditText amount = view.findViewById(R.id.tip_amount);
        final Spinner paymentTypeSpinner = view.findViewById(R.id.tip_payment_type);
        // The spinner's names are built from this list in the same order, so the selected spinner
        // position indexes this list directly.
        final List<PaymentType> paymentTypes = posInterface.getPaymentTypeManager().getPaymentTypesWithoutMultiPayment();
        List<String> names = new ArrayList<>();
        for (PaymentType paymentType : paymentTypes) {
            names.add(paymentType.getName());
        }
        paymentTypeSpinner.setAdapter(new ArrayAdapter<>(requireActivity(), R.layout.simple_spinner_item_default, names));

        final AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.tip_entry_dialog_title)
                .setView(view)
                .setPositiveButton(R.string.save, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        // The positive button's listener is replaced after the dialog is shown. That lets a failed
        // check return while the dialog stays open; a listener given to the builder would close
        // the dialog on every click.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // Text that does not parse becomes the default 0, which the check below rejects, as it
            // does any negative amount.
            double tipAmount = NumberUtil.round2(NumberUtil.valueOfDoubleWithDefault(amount.getText().toString(), 0));
            // With no payment types there is nothing to select, so the same warning appears and
            // the dialog stays open.
            if (tipAmount <= 0 || paymentTypes.isEmpty()) {
                Toast.makeText(requireActivity(), R.string.tip_entry_amount_warning, Toast.LENGTH_LONG).show();
                return;
            }
            // Dismissed before tipEntered, so the dialog is already gone when a payment flow or
            // the save starts.
            dialog.dismiss();
            tipEntered(tipAmount, paymentTypes.get(paymentTypeSpinner.getSelectedItemPosition()));
        }));
        return dialog;
    }

    /**
     * Creates the tip for the receipt and gives it the total and one payment marked paid for the
     * full amount. The payment links to the tip through the tip's integration id and to the
     * payment type through the type's integration id.
     */
    private void tipEntered(double tipAmount, PaymentType paymentType) {
        Receipt tip = posInterface.getReceiptManager().createNewTip(posInterface.getLoggedInUser(), receipt);
        tip.setPaymentType(paymentType);
        tip.setTotal(tipAmount);
        Payment payment = new Payment();
        payment.setPaymentIntegrationId(paymentType.getIntegrationId());
        payment.setIsPaid(true);
        payment.setDateTime(DateTimeUtil.getCurrentDateTimeNoMiliseconds());
        payment.setReceiptIntegrationId(tip.getIntegrationId());
        payment.setAmount(tipAmount);
        tip.getPaymentList().add(payment);
        // Stored in the receipt manager before the branch; the label update, the payment start and
        // saveTip all work from this stored tip.
        posInterface.getReceiptManager().setTip(tip);

        if (receiptDetailsEntryDialogFragment != null) {
            receiptDetailsEntryDialogFragment.updateTipLabel();
        } else if (posFragment.getPosFragmentHelperCardPayment().shouldTriggerCardPayment(tip.getPaymentList())) {
            posInterface.getReceiptManager().setTipTransactionInProgress(true);
            // SevenPay needs an id token younger than 60 minutes; the token's finish event starts
            // the tip payment otherwise.
            if (IntegrationUtil.isSevenPayIntegrationOn(posInterface.getApp())
                    && (posInterface.getApp().getParamManager().getLastTokenDatetime() == null
                    || !DateTimeUtil.dateTimeDiffIsLessThan(posInterface.getApp().getParamManager().getLastTokenDatetime(), DateTimeUtil.getCurrentDateTime(), 60))) {
                // Also reached when no token time has been stored yet.
                posFragment.getIdToken();
            } else {
                posFragment.getPosFragmentHelperCardPayment().startCardTipPayment();
            }
        } else if (posFragment.getPosFragmentHelperMobilePayment().shouldTriggerMobilePayment(tip.getPaymentList())) {
            posInterface.getReceiptManager().setTipTransactionInProgress(true);
            posFragment.getPosFragmentHelperMobilePayment().startMobileTipPayment();
        } else {
            // Neither card nor mobile payment applies, so no external step is needed and the tip
            // is saved directly.
            posFragment.saveTip(true);
        }
    }
}
