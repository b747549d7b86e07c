/*
 * Shows receipts in a RecyclerView, kept newest first by a SortedList, with one footer row after
 * the last receipt that shows the sum of all totals. Changes go through add, remove, update and
 * clear, and the SortedList reports them to SortedListCallback. That callback turns them into
 * RecyclerView notifications and keeps the footer counted in, so there is no footer when the list
 * is empty. Tapping a row makes that receipt the current one in the receipt manager, or clears it
 * if it was already current, and fires an event. selectedPosition holds the row whose checkbox was
 * last shown ticked, so that row can be redrawn when the selection changes.
 */
package hr.fenmera.adeopos.gui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.view.IconicsImageView;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.PosInterface;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.fragment.RecyclerOnItemClickListener;
import hr.fenmera.adeopos.helper.HRFiscalizationType;
import hr.fenmera.adeopos.helper.ReceiptHelper;
import hr.fenmera.adeopos.helper.UserHelper;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.repository.filter.ReceiptFilter;
import hr.fenmera.adeoposlib.util.DateTimeUtil;
import hr.fenmera.adeoposlib.util.NumberUtil;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.Arrays;
import java.util.List;

public class ReceiptListViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerOnItemClickListener {

    private static final int TYPE_FOOTER = 2;
    private static final int TYPE_ITEM = 1;

    /**
     * Holds only receipts; the footer is never stored here and exists only as the adapter position
     * data.size().
     */
    private final SortedList<Receipt> data;
    private PosInterface posInterface;
    /**
     * Null when no row is known to show the current receipt; it is set both while binding and on
     * click.
     */
    private Integer selectedPosition = null;

    public ReceiptListViewAdapter(Context context, boolean stableIds) {
        // The context must implement PosInterface, or this cast throws ClassCastException.
        this.posInterface = (PosInterface) context;
        this.data = new SortedList<>(Receipt.class, new SortedListCallback());
        setHasStableIds(stableIds);
    }

    @Override
    public long getItemId(int position) {
        // Receipt rows use the receipt's database id; the footer gets the constant -1, which no
        // receipt id is expected to take.
        if (getItemViewType(position) == TYPE_ITEM) {
            return data.get(position).getId();
        } else {
            return -1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.receipt_list_item, parent, false);
            return new ReceiptViewHolder(view, this);
        } else if (viewType == TYPE_FOOTER) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.receipt_list_item_footer, parent, false);
            return new ReceiptsSumFooterViewHolder(v);
        }
        // Only reached for a view type this adapter never returns.
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // With no receipts there is no footer, and getItemCount is 0, so the TYPE_ITEM fallback is
        // never bound. With 3 receipts, positions 0 to 2 are items and position 3 is the footer.
        if (data.size() > 0) {
            if (position == data.size()) {
                return TYPE_FOOTER;
            }
        }
        return TYPE_ITEM;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ReceiptViewHolder) {
            ReceiptViewHolder viewHolder = (ReceiptViewHolder) holder;
            Receipt rcp = data.get(position);
            if (rcp != null) {
                // The color comes from getReceiptStateColor, which unknown states turn black.
                viewHolder.typeIcon.setColorRes(getReceiptStateColor(rcp.getReceiptState().getIntegrationId()));
                viewHolder.typeIcon.setIcon(GoogleMaterial.Icon.gmd_receipt);

                if (posInterface.getBasicData().isCompanyInCroatia()) {
                    // The Croatian fiscalization type is worked out again for each branch, so it
                    // can be computed up to twice per bind.
                    if (ReceiptHelper.getHRInvoiceType(rcp, posInterface.getBasicData()) == HRFiscalizationType.HR_FISCALIZATION_2_0) {
                        viewHolder.fiscalizationType.setText("F2");
                    } else if (ReceiptHelper.getHRInvoiceType(rcp, posInterface.getBasicData()) == HRFiscalizationType.HR_FISCALIZATION_NO_FISCALIZATION) {
                        viewHolder.fiscalizationType.setText("");
                    } else {
                        viewHolder.fiscalizationType.setText("F1");
                    }
                }

                viewHolder.time.setText(DateTimeUtil.getLocalizedTime(rcp.getDateTime()));
                viewHolder.date.setText(DateTimeUtil.getLocalizedDate(rcp.getDateTime(), false));
                viewHolder.receiptNumber.setText(String.valueOf(rcp.getReceiptOrder() != null ? rcp.getReceiptOrder() : ""));
                viewHolder.posUserFirstName.setText(StringUtils.getValue(rcp.getPosUser().getFirstName()));
                viewHolder.posUserLastName.setText(StringUtils.getValue(rcp.getPosUser().getLastName()));
                viewHolder.total.setText(NumberUtil.formatAsDecimalWithDotSeparator(rcp.getTotal()));

                viewHolder.paymentType.setText(rcp.getPaymentType().getName());

                if (posInterface.getBasicData().isOrderLocationEnabledAndAllowed() && posInterface.getBasicData().isHorizontalLayout()) {
                    viewHolder.table.setVisibility(View.VISIBLE);
                    viewHolder.table.setText(rcp.getOrderLocation() != null ? rcp.getOrderLocation().getName() : "");
                }

                if (posInterface.getBasicData().isCompanyInSerbia()) {
                    viewHolder.documentType.setVisibility(View.VISIBLE);
                    viewHolder.documentType.setText(rcp.getDocumentTypeEnum().shortLabel());
                }

                // Binding also records which row shows the current receipt, so a later click can
                // redraw that row and untick it.
                if (ReceiptHelper.receiptsHaveSameId(posInterface.getReceiptManager().getCurrentReceipt(), rcp)) {
                    viewHolder.markReceipt.setIcon(GoogleMaterial.Icon.gmd_check_box);
                    selectedPosition = position;
                } else {
                    viewHolder.markReceipt.setIcon(GoogleMaterial.Icon.gmd_check_box_outline_blank);
                }

            }
        } else if (holder instanceof ReceiptsSumFooterViewHolder) {
            ReceiptsSumFooterViewHolder footerView = (ReceiptsSumFooterViewHolder) holder;
            if (UserHelper.hasViewReceiptsSumTotalPrivilege(posInterface.getLoggedInUser())) {
                // Only users with the sum privilege see a value; the loop adds up every stored
                // receipt, not only those on screen, and rounds the sum to two decimals for
                // display.
                double sumTotal = 0.0;
                for (int i = 0; i < data.size(); i++) {
                    sumTotal += data.get(i).getTotal();
                }
                footerView.total.setText(NumberUtil.formatAsDecimalWithDotSeparator(NumberUtil.round2(sumTotal)));
            } else {
                // Without the privilege the title and the value are both hidden, leaving the
                // footer row empty.
                footerView.totalTitle.setVisibility(View.GONE);
                footerView.total.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The +1 is the footer row; an empty list shows nothing at all, not even the footer.
        return data == null || data.size() == 0 ? 0 : data.size() + 1;
    }


    @Override
    public void onItemClicked(View view, int position) {
        // getAdapterPosition gives NO_POSITION while the row is being removed or laid out, so such
        // clicks are ignored.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        view.setSelected(true);

        Receipt newCurrentReceipt;
        Receipt receipt = get(position);

        // Tapping the current receipt again deselects it: a fresh receipt for the logged-in user
        // becomes current and the tick is cleared at once on the tapped view.
        if (ReceiptHelper.receiptsHaveSameId(posInterface.getReceiptManager().getCurrentReceipt(), receipt)) {
            newCurrentReceipt = posInterface.getReceiptManager().createNewReceipt(posInterface.getLoggedInUser());
            view.<IconicsImageView>findViewById(R.id.iv_mark_receipt).setIcon(GoogleMaterial.Icon.gmd_check_box_outline_blank);
            view.setSelected(false);
        } else {
            newCurrentReceipt = posInterface.getReceiptManager().setCurrentReceipt(receipt);
            // Looks up documents whose additional data holds this receipt's integration id; the
            // first match is handed to the receipt manager as its tip.
            List<Receipt> tipReceipts = posInterface.getReceiptManager().getFilteredDocuments(new ReceiptFilter().setAdditionalData(receipt.getIntegrationId()), null, true);
            if (!tipReceipts.isEmpty()) {
                posInterface.getReceiptManager().setTip(tipReceipts.get(0));
            }
            view.<IconicsImageView>findViewById(R.id.iv_mark_receipt).setIcon(GoogleMaterial.Icon.gmd_check_box);
        }
        // Redraws the row that was ticked before so onBindViewHolder can untick it. This must run
        // before selectedPosition is overwritten.
        if (selectedPosition != null) {
            notifyItemChanged(selectedPosition);
        }
        // Set even on deselect, so the next click redraws this row as well.
        selectedPosition = position;
        EventFireHelper.fireCurrentReceiptModifiedEvent(newCurrentReceipt, true);

    }

    /**
     * Lets callers redraw the last ticked row and forget it, for example after the current receipt
     * changes elsewhere.
     */
    public void customNotifyLastSelectedPositionInvalid() {
        if (selectedPosition != null) {
            notifyItemChanged(selectedPosition);
            selectedPosition = null;
        }
    }

    public Receipt get(int position) {
        return data.get(position);
    }

    public int add(Receipt item) {
        return data.add(item);
    }

    /**
     * Matches by database id with a linear scan, not through SortedList's own lookup, which goes
     * by compare. Returns -1 for a null item, a null id or no match; every stored receipt must
     * have a non-null id.
     */
    public int indexOf(Receipt item) {
        int index = -1;

        if (item == null || item.getId() == null) {
            return index;
        }

        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getId().equals(item.getId())) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * SortedList re-sorts the item if its date or order changed, and reports a move along with the
     * change.
     */
    public void updateItemAt(int index, Receipt item) {
        data.updateItemAt(index, item);
    }

    public void addAll(List<Receipt> items) {
        // Batching makes SortedList merge the adds into as few onInserted calls as it can, so the
        // footer is redrawn once and not per receipt.
        data.beginBatchedUpdates();
        for (Receipt item : items) {
            data.add(item);
        }
        data.endBatchedUpdates();
    }

    public void addAll(Receipt[] items) {
        addAll(Arrays.asList(items));
    }

    public boolean remove(Receipt item) {
        return data.remove(item);
    }

    public Receipt removeItemAt(int index) {
        return data.removeItemAt(index);
    }

    public void removeAll(List<Receipt> items) {
        // Items are found through compare and areItemsTheSame, so a receipt with the same
        // integration id is removed even if it is a different object.
        data.beginBatchedUpdates();
        for (Receipt item : items) {
            data.remove(item);
        }
        data.endBatchedUpdates();
    }

    public void clear() {
        data.beginBatchedUpdates();
        //remove items at end, to avoid unnecessary array shifting
        while (data.size() > 0) {
            data.removeItemAt(data.size() - 1);
        }
        data.endBatchedUpdates();
    }

    /**
     * Maps a receipt state's integration id to a color resource. Ids that are not listed give
     * black, and a null id makes the String switch throw NullPointerException.
     */
    public static int getReceiptStateColor(String receiptStateIntegrationId) {
        int colorResId;

        switch (receiptStateIntegrationId) {
                // waiting for registration
            case "9abf3caf-d4a0-4166-b4fd-a85069cb7a41":
                colorResId = R.color.receipt_state_waiting_for_registration;
                break;
                // drafted
            case "2ec66526-82e8-4548-b588-b2ad3c90aeaa":
                colorResId = R.color.receipt_state_drafted;
                break;
                // registered
            case "397ec52f-5fff-4c33-855e-5e6fc4c17f63":
            case "5f27b60e-7f31-42b9-b1a2-f0e5f9d7c3f2":
            case "9c3f470c-8208-4fa1-9a8f-d4e79ac30aef":
                colorResId = R.color.receipt_state_registered;
                break;
                // cancellation
            case "916458d7-a56b-4eb7-8368-7927e6112093":
            case "01e470ac-e03c-40df-9179-b05c912a3705":
                colorResId = R.color.receipt_state_cancellation;
                break;
                // canceled
            case "ff854bbf-cc22-4e0d-b14c-3541ab42a0ec":
            case "684a9aaa-93ec-4498-8157-6b5e1f16a9a6":
                colorResId = R.color.receipt_state_canceled;
                break;
            default:
                colorResId = R.color.black;
                break;
        }
        return colorResId;
    }

    public static class ReceiptsSumFooterViewHolder extends RecyclerView.ViewHolder {

        TextView total;
        TextView totalTitle;

        public ReceiptsSumFooterViewHolder(View itemView) {
            super(itemView);

            total = (TextView) itemView.findViewById(R.id.lw_footer_total);
            totalTitle = (TextView) itemView.findViewById(R.id.lw_footer_total_title);
        }

    }

    /**
     * Caches the views of one receipt row and passes its clicks, with the current adapter
     * position, to the listener.
     */
    public static class ReceiptViewHolder extends RecyclerView.ViewHolder {

        IconicsImageView typeIcon;
        TextView fiscalizationType;
        TextView time;
        TextView date;
        TextView receiptNumber;
        TextView posUserFirstName;
        TextView posUserLastName;
        TextView paymentType;
        TextView total;
        IconicsImageView markReceipt;
        TextView table;
        TextView documentType;

        public ReceiptViewHolder(View itemView, final RecyclerOnItemClickListener recyclerOnItemClickListener) {
            super(itemView);

            typeIcon = (IconicsImageView) itemView.findViewById(R.id.iv_receipt_list_item_receipt_type);
            fiscalizationType = (TextView) itemView.findViewById(R.id.lw_fiscalization_type);
            time = (TextView) itemView.findViewById(R.id.lw_time);
            date = (TextView) itemView.findViewById(R.id.lw_date);
            receiptNumber = (TextView) itemView.findViewById(R.id.lw_receiptNumber);
            posUserFirstName = (TextView) itemView.findViewById(R.id.lw_pos_user_first_name);
            posUserLastName = (TextView) itemView.findViewById(R.id.lw_pos_user_last_name);
            paymentType = (TextView) itemView.findViewById(R.id.lw_payment_type);
            total = (TextView) itemView.findViewById(R.id.lw_total);
            markReceipt = (IconicsImageView) itemView.findViewById(R.id.iv_mark_receipt);
            table = (TextView) itemView.findViewById(R.id.lw_table);
            documentType = (TextView) itemView.findViewById(R.id.lw_documentType);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recyclerOnItemClickListener != null) {
                        recyclerOnItemClickListener.onItemClicked(v, getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Sorts receipts and turns SortedList changes into RecyclerView notifications. Adapter
     * positions equal SortedList positions, plus the footer at shownCount.
     */
    public class SortedListCallback extends SortedList.Callback<Receipt> {

        // Number of receipts already reported to the RecyclerView through the notify calls.
        private int shownCount = 0;

        @Override
        public int compare(Receipt o1, Receipt o2) {
            // Same integration id counts as equal, so SortedList treats it as the same entry
            // wherever its date lies.
            if (areItemsTheSame(o1, o2)) {
                return 0;
            }
            // Arguments are swapped, so later dates come first. Two receipts at the same time are
            // ordered by receipt order, higher first; if either order is null they stay tied at 0.
            int result = o2.getDateTime().compareTo(o1.getDateTime());
            if (result == 0 && o1.getReceiptOrder() != null && o2.getReceiptOrder() != null) {
                result = o2.getReceiptOrder().compareTo(o1.getReceiptOrder());
            }
            return result;
        }

        @Override
        public void onInserted(int position, int count) {
            // The first insert into an empty list also adds the footer. Inserting 3 into an empty
            // list reports 4 inserted rows at 0, and the footer lands at 3. Later inserts report
            // only the receipts, then redraw the footer at its new position shownCount so the sum
            // updates.
            boolean footerAdded = shownCount == 0;
            shownCount += count;
            notifyItemRangeInserted(position, footerAdded ? count + 1 : count);
            if (!footerAdded) {
                notifyItemChanged(shownCount);
            }
        }

        @Override
        public void onRemoved(int position, int count) {
            // If the last receipts go, the footer goes with them. Removing 2 of 2 reports 3
            // removed rows; removing 1 of 5 reports 1 and redraws the footer at position 4.
            shownCount -= count;
            notifyItemRangeRemoved(position, shownCount == 0 ? count + 1 : count);
            if (shownCount > 0) {
                notifyItemChanged(shownCount);
            }
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public void onChanged(int position, int count) {
            notifyItemRangeChanged(position, count);
            // The footer is redrawn because a changed total changes the sum.
            notifyItemChanged(shownCount);
        }

        @Override
        public boolean areContentsTheSame(Receipt oldItem, Receipt newItem) {
            // Only state, payment type, date and total are compared. When all four are equal an
            // update raises no onChanged, so changes to other fields do not redraw the row.
            return oldItem.getReceiptState().equals(newItem.getReceiptState()) &&
                    oldItem.getPaymentType().equals(newItem.getPaymentType()) &&
                    oldItem.getDateTime().equals(newItem.getDateTime()) &&
                    oldItem.getTotal().equals(newItem.getTotal());
        }

        @Override
        public boolean areItemsTheSame(Receipt item1, Receipt item2) {
            return item1.getIntegrationId().equals(item2.getIntegrationId());
        }
    }

}
