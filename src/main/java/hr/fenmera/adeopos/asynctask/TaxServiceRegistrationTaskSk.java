/*
 * Runs the receipt manager's callCancel or callFiscalize for one receipt on a background thread,
 * chosen by isCancel. It then passes the response and the same flag to the fragment's
 * taxServiceRegistrationTaskCallbackSk on the UI thread.
 */
package hr.fenmera.adeopos.asynctask;

import android.os.AsyncTask;

import hr.fenmera.adeopos.activity.PosInterface;
import hr.fenmera.adeopos.fragment.PosFragment;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.provider.fiscalization.FiscalizationResponse;

/**
 * Registers one receipt with the eKasa app off the UI thread (a cancel when the receipt cancels
 * another) and hands the response to the fragment.
 */
public class TaxServiceRegistrationTaskSk extends AsyncTask<Void, Void, FiscalizationResponse> {
    private final PosInterface posInterface;
    private final PosFragment posFragment;
    private final Receipt receipt;
    private final boolean isCancel;

    public TaxServiceRegistrationTaskSk(PosInterface posInterface, PosFragment posFragment, Receipt receipt, boolean isCancel) {
        this.posInterface = posInterface;
        this.posFragment = posFragment;
        this.receipt = receipt;
        this.isCancel = isCancel;
    }

    @Override
    protected FiscalizationResponse doInBackground(Void... params) {
        if (isCancel) {
            // Both calls pass false as their second argument; the callback receives isCancel so it
            // knows which of the two ran.
            return posInterface.getReceiptManager().callCancel(receipt, false);
        }
        return posInterface.getReceiptManager().callFiscalize(receipt, false);
    }

    @Override
    protected void onPostExecute(FiscalizationResponse fiscalizationResponse) {
        // Runs on the UI thread, so the fragment can update its views directly with the response.
        posFragment.taxServiceRegistrationTaskCallbackSk(fiscalizationResponse, isCancel);
    }
}
