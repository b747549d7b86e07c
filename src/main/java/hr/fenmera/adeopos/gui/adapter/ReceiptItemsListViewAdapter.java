/*
 * Shows the current receipt's items in a RecyclerView, keeping its own list in step with the view
 * through the matching notify calls. Items are matched and identified by integration id in
 * indexOf, remove and getItemId. onBindViewHolder reads formatting and the discount-entry setting
 * from the hosting PosInterface activity, and wires one shared listener to every row.
 */
package hr.fenmera.adeopos.gui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.PosInterface;
import hr.fenmera.adeoposlib.dao.generated.ReceiptItem;
import hr.fenmera.adeoposlib.util.NumberUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the current receipt's items: name, quantity, price, discount and total. Each row is
 * tagged with its item's integration id; quantity and discount taps and long presses on a row go
 * to the listener (the receipt items fragment).
 */
public class ReceiptItemsListViewAdapter extends RecyclerView.Adapter<ReceiptItemsListViewAdapter.ViewHolder> {

    private final Context context;
    private final View.OnClickListener onClickListener;
    private final View.OnLongClickListener onLongClickListener;
    /**
     * The adapter owns this list. Each mutator below changes it and then sends the matching
     * notification, so the RecyclerView never sees a stale count.
     */
    private final List<ReceiptItem> items = new ArrayList<>();

    /**
     * The bounded type T forces one object to handle both taps and long presses, and that object
     * is stored in both fields.
     */
    public <T extends View.OnClickListener & View.OnLongClickListener> ReceiptItemsListViewAdapter(Context context, T listener, boolean stableIds) {
        this.context = context;
        this.onClickListener = listener;
        this.onLongClickListener = listener;
        // With stable ids the RecyclerView uses getItemId to keep track of rows across changes.
        setHasStableIds(stableIds);
    }

    public void addAll(List<ReceiptItem> receiptItems) {
        items.addAll(receiptItems);
        // Appends without clearing, so items already shown stay and the new ones follow them.
        notifyDataSetChanged();
    }

    public void add(ReceiptItem receiptItem) {
        items.add(receiptItem);
        // The new item is last, so its position is size minus 1. For example, with 3 items after
        // the add, position 2 is inserted.
        notifyItemInserted(items.size() - 1);
    }

    public void remove(ReceiptItem receiptItem) {
        // The lookup is by integration id, not by object identity, so a freshly loaded copy of an
        // item removes the shown one.
        int index = indexOf(receiptItem);
        if (index > -1) {
            items.remove(index);
            // An item that is not in the list is ignored and no notification is sent.
            notifyItemRemoved(index);
        }
    }

    public void updateItemAt(int index, ReceiptItem receiptItem) {
        // The index must be within 0..size-1; List.set throws otherwise. Use indexOf to find the
        // index first.
        items.set(index, receiptItem);
        notifyItemChanged(index);
    }

    /** Position of the item with the same integration id, or -1. */
    public int indexOf(ReceiptItem receiptItem) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getIntegrationId().equals(receiptItem.getIntegrationId())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public long getItemId(int position) {
        // The id is derived from the integration id, so a row keeps the same id when items before
        // it are added or removed.
        return items.get(position).getIntegrationId().hashCode();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.receipt_items_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ReceiptItem item = items.get(position);
        // The adapter's context must be an activity that implements PosInterface, or this cast
        // throws.
        PosInterface posInterface = (PosInterface) context;
        // The tag is how the shared listener tells which item's row or field was touched.
        holder.itemView.setTag(item.getIntegrationId());
        holder.itemView.setOnLongClickListener(onLongClickListener);
        holder.name.setText(item.getResourceName());
        // Only the quantity uses the configured number of decimals; price, discount and total use
        // the formatter's default.
        holder.qty.setText(NumberUtil.formatAsDecimalWithDotSeparator(item.getQty(), posInterface.getBasicData().getQuantityDecimals()));
        holder.qty.setOnClickListener(onClickListener);
        holder.price.setText(NumberUtil.formatAsDecimalWithDotSeparator(item.getResourcePrice()));
        holder.discount.setText(NumberUtil.formatAsDecimalWithDotSeparator(item.getDiscountPercent()));
        if (posInterface.getBasicData().isDiscountEntryEnabled()) {
            holder.discount.setOnClickListener(onClickListener);
        } else {
            // The setting is the same for every row, so all holders get the same treatment and the
            // discount field cannot be tapped.
            holder.discount.setEnabled(false);
        }
        holder.total.setText(NumberUtil.formatAsDecimalWithDotSeparator(item.getTotal()));
    }

    /**
     * Caches the five field lookups so each bind does not search the row again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final EditText qty;
        final TextView price;
        final EditText discount;
        final TextView total;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.receipt_item_resource_name);
            qty = itemView.findViewById(R.id.tblrowelem_receipt_item_qty);
            price = itemView.findViewById(R.id.receipt_item_resource_price);
            discount = itemView.findViewById(R.id.tblrowelem_receipt_item_discount_percent);
            total = itemView.findViewById(R.id.receipt_item_total);
        }
    }
}
