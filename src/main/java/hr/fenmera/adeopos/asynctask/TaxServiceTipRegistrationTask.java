/*
 * Runs the receipt manager's callFiscalizeTip for a receipt and its tip on a background thread and
 * passes the response to the fragment's taxServiceTipRegistrationTaskCallback on the UI thread.
 */
package hr.fenmera.adeopos.asynctask;

import android.os.AsyncTask;

import hr.fenmera.adeopos.activity.PosInterface;
import hr.fenmera.adeopos.fragment.PosFragment;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.provider.fiscalization.FiscalizationResponse;

/**
 * Registers the tip of a receipt with the tax service off the UI thread (late delivery when it is a
 * repeated attempt) and hands the response to the fragment.
 */
public class TaxServiceTipRegistrationTask extends AsyncTask<Void, Void, FiscalizationResponse> {
    private final PosInterface posInterface;
    private final PosFragment posFragment;
    private final Receipt receipt;
    private final Receipt tip;
    /**
     * Handed to callFiscalizeTip unchanged; the callback is not told whether the attempt was a
     * repeat.
     */
    private final boolean isRepeat;

    public TaxServiceTipRegistrationTask(PosInterface posInterface, PosFragment posFragment, Receipt receipt, Receipt tip, boolean isRepeat) {
        this.posInterface = posInterface;
        this.posFragment = posFragment;
        this.receipt = receipt;
        this.tip = tip;
        this.isRepeat = isRepeat;
    }

    @Override
    protected FiscalizationResponse doInBackground(Void... params) {
        // AsyncTask runs this on a worker thread and delivers its return value to onPostExecute on
        // the UI thread.
        return posInterface.getReceiptManager().callFiscalizeTip(receipt, tip, isRepeat);
    }

    @Override
    protected void onPostExecute(FiscalizationResponse fiscalizationResponse) {
        posFragment.taxServiceTipRegistrationTaskCallback(fiscalizationResponse);
    }
}
