/*
 * Runs a fiscalization provider call off the UI thread that changes a receipt's payment type and
 * partner, then hands the response to the POS fragment. The constructor captures all inputs.
 * doInBackground only calls changeReceiptDataHr. onPostExecute passes the same receipt, payment
 * type, partner and isRevert flag back with the response, so the fragment can act on the result
 * without keeping its own copy.
 */
package hr.fenmera.adeopos.asynctask;

import android.os.AsyncTask;

import hr.fenmera.adeopos.activity.PosInterface;
import hr.fenmera.adeopos.fragment.PosFragment;
import hr.fenmera.adeoposlib.dao.generated.Partner;
import hr.fenmera.adeoposlib.dao.generated.PaymentType;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.provider.fiscalization.FiscalizationResponse;

public class ChangeReceiptDataTask extends AsyncTask<Void, Void, FiscalizationResponse> {

    private final PosInterface posInterface;

    private final PosFragment posFragment;

    private final Receipt receipt;

    private final PaymentType paymentType;

    private final Partner partner;

    /**
     * Not used by the background call. It is only passed back to the fragment callback, so the
     * callback can tell a revert apart from a forward change.
     */
    private final boolean isRevert;

    public ChangeReceiptDataTask(PosInterface posInterface, PosFragment posFragment, Receipt receipt, PaymentType paymentType, Partner partnerId, boolean isRevert) {
        this.posInterface = posInterface;
        this.posFragment = posFragment;
        this.receipt = receipt;
        this.paymentType = paymentType;
        this.partner = partnerId;
        this.isRevert = isRevert;
    }

    @Override
    protected FiscalizationResponse doInBackground(Void... params) {
        return posInterface.getReceiptManager().getFiscalizationProvider()
                .changeReceiptDataHr(receipt, paymentType, partner);
    }

    @Override
    protected void onPostExecute(FiscalizationResponse fiscalizationResponse) {
        posFragment.changeReceiptDataTaskCallback(fiscalizationResponse, receipt, paymentType, partner, isRevert);
    }
}
