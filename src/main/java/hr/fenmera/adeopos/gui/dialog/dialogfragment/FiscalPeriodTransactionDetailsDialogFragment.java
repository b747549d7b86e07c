/*
 * newInstance stores the transaction and the company data in fields. onCreateDialog fills the
 * inflated layout through text(), which turns null into an empty string. It then uses BasicData to
 * decide whether the fiscal rows show. With no transaction the layout is shown as inflated, and OK
 * only closes it.
 */
package hr.fenmera.adeopos.gui.dialog.dialogfragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeoposlib.dao.generated.FiscalPeriodTransaction;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.provider.fiscalization.FiscalPeriodOperation;
import hr.fenmera.adeoposlib.util.DateTimeUtil;
import hr.fenmera.adeoposlib.util.NumberUtil;

/**
 * Read-only details of a cash transaction of a fiscal period. Its fiscal state and codes are shown
 * only where shift transactions are fiscalized (Albania, Montenegro, Slovakia).
 */
public class FiscalPeriodTransactionDetailsDialogFragment extends DialogFragment {

    public static final String TAG = "FiscalPeriodTransactionDetailsDialogFragment";

    private FiscalPeriodTransaction transaction;
    private BasicData basicData;

    public static FiscalPeriodTransactionDetailsDialogFragment newInstance(FiscalPeriodTransaction transaction, BasicData basicData) {
        FiscalPeriodTransactionDetailsDialogFragment fragment = new FiscalPeriodTransactionDetailsDialogFragment();
        fragment.transaction = transaction;
        fragment.basicData = basicData;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(requireActivity(), R.layout.fiscal_period_transaction_details_layout, null);
        // A null transaction leaves every field as the layout defines it and skips the fiscal-row
        // check, so basicData is not read.
        if (transaction != null) {
            text(view, R.id.fiscal_period_transaction_date_time, DateTimeUtil.getLocalizedDateTime(transaction.getDateTime(), ""));
            // valueOf needs the stored operation to be the exact name of a FiscalPeriodOperation
            // constant. Any other name throws IllegalArgumentException, and null throws
            // NullPointerException.
            text(view, R.id.fiscal_period_transaction_operation, FiscalPeriodOperation.valueOf(transaction.getOperation()).toString());
            // A missing amount shows as empty rather than 0.
            text(view, R.id.fiscal_period_transaction_amount, transaction.getAmount() != null ? NumberUtil.formatAsDecimalWithDotSeparator(transaction.getAmount()) : "");
            text(view, R.id.fiscal_period_transaction_remark, transaction.getRemark());
            text(view, R.id.fiscal_period_transaction_fiscal_state, transaction.getFiscalState());
            text(view, R.id.fiscal_period_transaction_jir, transaction.getJir());
            text(view, R.id.fiscal_period_transaction_zk, transaction.getZk());
            // basicData is read only here, so it must be given whenever a transaction is.
            boolean fiscalized = basicData.isCompanyInALOrME() || basicData.isCompanyInSlovakia();
            view.findViewById(R.id.fiscal_period_transaction_fiscal_rows).setVisibility(fiscalized ? View.VISIBLE : View.GONE);
        }
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.fiscal_period_transaction_details_title)
                .setView(view)
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    /**
     * Every field is set even for null values, so none of them keeps the layout's default text.
     */
    private static void text(View view, int id, String text) {
        ((TextView) view.findViewById(id)).setText(text != null ? text : "");
    }
}
