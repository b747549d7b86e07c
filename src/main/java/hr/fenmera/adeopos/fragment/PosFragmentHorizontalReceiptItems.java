package hr.fenmera.adeopos.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.eventbus.events.ChangeOnReceiptsItemsEvent;
import hr.fenmera.adeopos.eventbus.events.CurrentReceiptModifiedEvent;
import hr.fenmera.adeopos.gui.adapter.ReceiptItemsListViewAdapter;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.ReceiptItem;
import hr.fenmera.adeoposlib.util.comparator.ReceiptItemAddedOrderComparator;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the current receipt's items in a vertical list. Taps on quantity and discount, and long
 * presses on an item, are passed to the base fragment.
 */
public class PosFragmentHorizontalReceiptItems extends PosFragment implements View.OnClickListener, View.OnLongClickListener{
    private RecyclerView recyclerView;
    private ReceiptItemsListViewAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A null container means there is no pane to show in, so no view is created. The
        // recyclerView then stays null.
        if (container == null) {
            return null;
        }
        super.onCreate(savedInstanceState);
        View fView = inflater.inflate(R.layout.pos_fragment_horizontal_receipt_items_layout, container, false);

        recyclerView = fView.findViewById(R.id.receipt_items_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false));

        adapter = new ReceiptItemsListViewAdapter(getContext(), this, true);
        recyclerView.setAdapter(adapter);

        return fView;
    }

    @Override
    public void onResume() {
        super.onResume();

        populateReceiptItems(posInterface.getReceiptManager().getCurrentReceipt());
    }

    /**
     * Qty and DiscountPercent TextViews' OnClick() event is handled here
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tblrowelem_receipt_item_qty:
                onClickQty(v);
                break;
            case R.id.tblrowelem_receipt_item_discount_percent:
                onClickDiscountPercent(v);
                break;
        }
    }

    /**
     * OnLongClick() event for each ReceiptItem is handled here
     *
     * @param view Clicked view which holds the unique ID of ReceiptItem as its tag
     * @return always returns true
     */
    @Override
    public boolean onLongClick(final View view) {
        // Each item view carries its item's unique ID as a String tag. Any other tag type fails
        // this cast.
        String uniqueIDReceiptItem = (String) view.getTag();
        onLongClickReceiptItem(uniqueIDReceiptItem);
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CurrentReceiptModifiedEvent currentReceiptModifiedEvent) {
        // The list is rebuilt only when the current receipt is a different one. Edits to the same
        // receipt come through ChangeOnReceiptsItemsEvent instead.
        if (currentReceiptModifiedEvent.isDifferenReceipt) {
            populateReceiptItems(currentReceiptModifiedEvent.receipt);
        }
    }

    /**
     * No thread mode is given, so the adapter is touched on the posting thread. This event must be
     * posted from the main thread.
     */
    @Subscribe
    public void onEvent(ChangeOnReceiptsItemsEvent changeOnReceiptsItemsEvent) {
        updateReceiptItems(changeOnReceiptsItemsEvent.receipt, changeOnReceiptsItemsEvent.removedReceiptItem);
    }

    /**
     * Populates receipt items by sorting the receipt's items and adding them to a new adapter
     *
     * @param rec current <b><i>Receipt</i></b>
     */
    private void populateReceiptItems(Receipt rec) {
        if (recyclerView == null) {
            return;
        }
        List<ReceiptItem> list = rec.getReceiptItemList();
        // This sorts the receipt's own item list in place, into the order the items were added.
        Collections.sort(list, new ReceiptItemAddedOrderComparator());

        // A fresh adapter drops rows left over from the previous receipt.
        adapter = new ReceiptItemsListViewAdapter(getContext(), this, true);
        recyclerView.setAdapter(adapter);
        adapter.addAll(list);
    }

    /**
     * Updates the receipt items list with the items of a given <b><i>Receipt</i></b>
     *
     * @param receipt the <b><i>Receipt</i></b> that is updated
     * @param removedReceiptItem a <b><i>ReceiptItem</i></b> that is removed from the receipt
     */
    private void updateReceiptItems(Receipt receipt, ReceiptItem removedReceiptItem) {
        // Every item of the receipt is upserted, so new items are appended and existing items are
        // refreshed.
        for (final ReceiptItem item : receipt.getReceiptItemList()) {
            refreshSpecificReceiptItemInReceiptItemsList(item);
        }

        if (removedReceiptItem != null) {
            removeSpecificReceiptItemInReceiptItemsList(removedReceiptItem);
        }
    }

    /**
     * Inserts or refreshes the given <b><i>ReceiptItem</i></b> in the list of receipt items
     *
     * @param receiptItem the <b><i>ReceiptItem</i></b> that is being refreshed in the list
     */
    private void refreshSpecificReceiptItemInReceiptItemsList(ReceiptItem receiptItem) {

        // A negative index means the adapter does not hold the item yet.
        int index = adapter.indexOf(receiptItem);
        if (index > -1) {
            adapter.updateItemAt(index, receiptItem);
        } else {
            adapter.add(receiptItem);
        }

        // Each call notifies a full refresh, so updating n items triggers n full rebinds.
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes specific receipt item from list of receipt items by the given <b><i>ReceiptItem</i></b>
     *
     * @param ri the <b><i>ReceiptItem</i></b> that is being removed out of currently selected receipt
     */
    private void removeSpecificReceiptItemInReceiptItemsList(ReceiptItem ri) {
        adapter.remove(ri);
        adapter.notifyDataSetChanged();
    }
}
