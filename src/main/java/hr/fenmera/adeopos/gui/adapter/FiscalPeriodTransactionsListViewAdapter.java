/*
 * Lists a shift's transactions and marks one of them as selected. The selection is held in the
 * adapter and read only in getView, so a caller that changes it must have the list redrawn. Row
 * views are reused, so getView sets every field and the background on each call.
 */
package hr.fenmera.adeopos.gui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.PosInterface;
import hr.fenmera.adeoposlib.dao.generated.FiscalPeriodTransaction;
import hr.fenmera.adeoposlib.util.DateTimeUtil;
import hr.fenmera.adeoposlib.util.EntitiesHelper;
import hr.fenmera.adeoposlib.util.NumberUtil;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.List;

/**
 * Transactions of a fiscal period (shift): date, operation, amount and, in AL/ME/SK, fiscal
 * state. The selected transaction is highlighted.
 */
public class FiscalPeriodTransactionsListViewAdapter extends ArrayAdapter<FiscalPeriodTransaction> {

    private final Activity activity;
    private FiscalPeriodTransaction selectedFiscalPeriodTransaction;

    public FiscalPeriodTransactionsListViewAdapter(Activity activity, List<FiscalPeriodTransaction> transactions) {
        super(activity, R.layout.fiscal_period_transaction_list_item, transactions);
        // The activity is kept because getView needs it both as the inflater context and, cast to
        // PosInterface, for the company settings.
        this.activity = activity;
    }

    public FiscalPeriodTransaction getSelectedFiscalPeriodTransaction() {
        return selectedFiscalPeriodTransaction;
    }

    public void setSelectedFiscalPeriodTransaction(FiscalPeriodTransaction selectedFiscalPeriodTransaction) {
        // Does not refresh the list; call notifyDataSetChanged afterwards to move the highlight.
        this.selectedFiscalPeriodTransaction = selectedFiscalPeriodTransaction;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.fiscal_period_transaction_list_item, parent, false);
        FiscalPeriodTransaction transaction = getItem(position);
        // The activity must implement PosInterface or this cast fails, and the country check runs
        // again for every row.
        boolean showFiscalState = ((PosInterface) activity).getBasicData().isCompanyInALOrME()
                || ((PosInterface) activity).getBasicData().isCompanyInSlovakia();

        TextView fiscalState = view.findViewById(R.id.fpt_fiscal_state);
        // GONE rather than INVISIBLE, so the column takes no space outside these countries.
        fiscalState.setVisibility(showFiscalState ? View.VISIBLE : View.GONE);
        fiscalState.setText(StringUtils.getValue(transaction.getFiscalState()));
        ((TextView) view.findViewById(R.id.fpt_date)).setText(DateTimeUtil.getLocalizedDateTime(transaction.getDateTime()));
        ((TextView) view.findViewById(R.id.fpt_operation)).setText(transaction.getOperation());
        ((TextView) view.findViewById(R.id.fpt_amount)).setText(NumberUtil.formatAsDecimalWithLocaleSeparator(transaction.getAmount()));

        // Rows that EntitiesHelper reports as having the selected transaction's id get the
        // highlight colour. All other rows get 0, a fully transparent colour, which clears any
        // highlight left on a recycled view.
        view.setBackgroundColor(EntitiesHelper.fiscalPeriodTransactionsHaveSameId(selectedFiscalPeriodTransaction, transaction)
                ? ContextCompat.getColor(activity, R.color.action_bar_active) : 0);
        return view;
    }
}
