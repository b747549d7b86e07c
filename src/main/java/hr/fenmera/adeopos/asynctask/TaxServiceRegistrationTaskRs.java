/*
 * Sends one receipt action, with its payments and partner, to the Rs fiscalization service on a
 * worker thread. Then, on the UI thread, it either asks for a PIN or hands the response to the
 * fragment. The worker step is a single callFiscalizeRs call on the receipt manager, with no retry
 * or branching.
 */
package hr.fenmera.adeopos.asynctask;

import android.os.AsyncTask;

import hr.fenmera.adeopos.activity.PosInterface;
import hr.fenmera.adeopos.fragment.PosFragment;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.PinEntryDialogFragment;
import hr.fenmera.adeoposlib.dao.generated.Partner;
import hr.fenmera.adeoposlib.dao.generated.Payment;
import hr.fenmera.adeoposlib.model.ReceiptAction;
import hr.fenmera.adeoposlib.provider.fiscalization.rs.FiscalizationCreateInvoiceResponseRs;

import java.util.List;

public class TaxServiceRegistrationTaskRs extends AsyncTask<Void, Void, FiscalizationCreateInvoiceResponseRs> {
    private final PosInterface posInterface;
    private final PosFragment posFragment;
    private final ReceiptAction receiptAction;
    private final String newReceiptIntegrationId;
    private final List<Payment> paymentList;
    private final Partner partner;

    public TaxServiceRegistrationTaskRs(PosInterface posInterface, PosFragment posFragment, ReceiptAction receiptAction, String newReceiptIntegrationId, List<Payment> paymentList, Partner partner) {
        this.posInterface = posInterface;
        this.posFragment = posFragment;
        this.receiptAction = receiptAction;
        this.newReceiptIntegrationId = newReceiptIntegrationId;
        this.paymentList = paymentList;
        this.partner = partner;
    }

    @Override
    protected FiscalizationCreateInvoiceResponseRs doInBackground(Void... params) {
        FiscalizationCreateInvoiceResponseRs fiscalizationResponse;
            fiscalizationResponse = posInterface.getReceiptManager().callFiscalizeRs(receiptAction, newReceiptIntegrationId, paymentList, partner);


        return fiscalizationResponse;
    }

    @Override
    protected void onPostExecute(FiscalizationCreateInvoiceResponseRs fiscalizationResponse) {

        // When the service reports that a PIN is needed, the fragment callback is not called here.
        // Instead a PinEntryDialogFragment built with the same receipt action is shown through the
        // fragment's parent FragmentManager.
        if (fiscalizationResponse.isPinNeeded()) {
            PinEntryDialogFragment dialog = PinEntryDialogFragment.newInstance(posInterface, posFragment, receiptAction);
            dialog.show(posFragment.getParentFragmentManager(), PinEntryDialogFragment.TAG);
        } else {
            posFragment.taxServiceRegistrationTaskCallbackRs(fiscalizationResponse, receiptAction);
        }
    }
}
