/*
 * Shows one editable amount row per payment type of a receipt and keeps the shared
 * PaymentTypeWithAmount list in step with what the user types. Each row's text watcher writes its
 * parsed text into the list entry at that row's position. When a field loses focus, an empty field
 * is reset to a formatted zero and a non-empty one triggers calculateAmountLeft.
 * calculateAmountLeft sums the list and shows the receipt total minus that sum in the TextView
 * given to the constructor. The context must implement PosInterface, because that calculation
 * casts it.
 */
package hr.fenmera.adeopos.gui.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.PosInterface;
import hr.fenmera.adeopos.helper.DecimalFilter;
import hr.fenmera.adeopos.helper.ReceiptHelper;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.model.DocumentType;
import hr.fenmera.adeoposlib.model.PaymentTypeWithAmount;
import hr.fenmera.adeoposlib.util.NumberUtil;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.List;

public class MultiPaymentAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied: the text watchers write amounts into these entries, and
     * getValues hands this same list back.
     */
    private final List<PaymentTypeWithAmount> list;
    private LayoutInflater mInflater;
    private final int mResource;

    private final Context mContext;
    private TextView amountLeftTextView;
    private Receipt mReceipt;

    static class ViewHolder {
        public EditText amount;
        public TextView paymentType;
    }

    public MultiPaymentAdapter(Context context, int resource, List<PaymentTypeWithAmount> objects, TextView amountLeft, Receipt receipt) {
        list = objects;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResource = resource;
        mContext = context;
        amountLeftTextView = amountLeft;
        mReceipt = receipt;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // A new row is inflated on every call and the recycled view argument is ignored, so each
        // row gets fresh listeners and carries no state from another position.
        final ViewHolder holder = new ViewHolder();

        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = mInflater.inflate(mResource, null);

        holder.amount = (EditText) view.findViewById(R.id.payment_type_edit_text);
        //put as a tag because of focus changes
        holder.amount.setTag(position);
        // The text is set before the text watcher is added below, so showing the stored amount
        // does not write it back into the list.
        holder.amount.setText(NumberUtil.formatAsDecimalWithDotSeparator(list.get(position).getAmount()));
        holder.paymentType = (TextView) view.findViewById(R.id.payment_type_text_view);
        holder.paymentType.setText(list.get(position).getPaymentType().getName());
        view.setTag(holder);
        final int amountPosition = (Integer) holder.amount.getTag();
        // The view id is replaced by the row position so the text watcher can read the list index
        // back through getId.
        holder.amount.setId(amountPosition);
        holder.amount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // An empty field gets a formatted zero, and that setText also passes through
                    // the text watcher. Non-empty text only recalculates the amount left.
                    if (((EditText) v).getText().toString().length() == 0) {
                        holder.amount.setText(NumberUtil.formatAsDecimalWithDotSeparator(0D));
                    } else {
                        calculateAmountLeft();
                    }
                }
            }
        });
        //to update list items
        holder.amount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int position2 = holder.amount.getId();

                EditText amount = holder.amount;
                PaymentTypeWithAmount pt = (PaymentTypeWithAmount) list.get(position2);
                try {
                    // Empty text leaves the stored amount unchanged. Text that Double.valueOf
                    // rejects is replaced by a formatted zero, which re-enters this method with
                    // the new text.
                    if (amount.getText() != null && StringUtils.isNotEmpty(amount.getText().toString())) {
                        pt.setAmount(Double.valueOf(amount.getText().toString()));
                    }
                } catch (NumberFormatException nfEx) {
                    amount.setText(NumberUtil.formatAsDecimalWithDotSeparator(0D));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }


            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        InputFilter[] filters = new InputFilter[1];
        filters[0] = new DecimalFilter(2, true);
        holder.amount.setFilters(filters);

        return view;
    }

    public List<PaymentTypeWithAmount> getValues() {
        return list;
    }

    public void calculateAmountLeft() {
        double total = 0;
        for (PaymentTypeWithAmount inputAmount : getValues()) {
            total += inputAmount.getAmount();
        }
        // The sum is rounded to two decimals before subtracting; for example, entries 30.00 and
        // 20.50 give 50.50.
        total = NumberUtil.round2(total);
        double receiptTotal = mReceipt.getTotal();
        // Advances are subtracted only for a Serbian company's invoice that has a referenced-by
        // receipt id. For example, with a total of 100, advances of 40 and entries of 50.50, the
        // amount left is 9.50; without the subtraction it would be 49.50.
        if (((PosInterface) mContext).getBasicData().isCompanyInSerbia() && mReceipt.getDocumentTypeEnum() == DocumentType.INVOICE) {
            if (mReceipt.getReferencedByReceiptId() != null) {
                double totalAdvances = ReceiptHelper.getAdvancesTotalAmount(mReceipt, ((PosInterface) mContext).getReceiptManager());
                receiptTotal = mReceipt.getTotal() - totalAdvances;
            }
        }
        double amountLeft = receiptTotal - total;
        amountLeftTextView.setText(NumberUtil.formatAsDecimalWithDotSeparator(amountLeft));
    }

}
