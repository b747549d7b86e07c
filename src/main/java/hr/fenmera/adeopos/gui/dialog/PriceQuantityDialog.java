/*
 * Shows a dialog that adds a resource to the current receipt through the receipt manager,
 * optionally letting the user set its price and quantity and pick linked resources. Linked
 * resources are loaded when the dialog opens and split by price into priced add-ons and notes.
 * Each one is shown as a checkbox whose listener keeps a selection list up to date. On confirm the
 * main item is added first, with the selected notes attached to it, then each selected add-on is
 * added as its own line. Receipt events are fired after each step.
 */
package hr.fenmera.adeopos.gui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.PosInterface;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.helper.DecimalFilter;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.Resource;
import hr.fenmera.adeoposlib.dao.generated.ResourceLinkedResources;
import hr.fenmera.adeoposlib.repository.filter.ResourceFilter;
import hr.fenmera.adeoposlib.util.NumberUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class PriceQuantityDialog {

    /**
     * qty may be null, which means one unit on the path without price entry. priceChange shows the
     * price and quantity inputs and sends confirm through the price check. isLinkedResources shows
     * the linked-resource checkboxes.
     */
    public void show(final Context context, final Resource resource, final Double qty, final PosInterface posInterface, final boolean priceChange, boolean isLinkedResources) {

        View promptsView = LayoutInflater.from(context).inflate(R.layout.price_qty_prompt, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setView(promptsView);

        TextView priceTextView = promptsView.findViewById(R.id.textViewPrice);
        final EditText userInputDialogEditTextPrice = promptsView
                .findViewById(R.id.editTextDialogUserInputPrice);
        // Both inputs are prefilled and fully selected, so typing replaces the value. The price
        // allows 2 decimals and the quantity allows the configured number of quantity decimals.
        // Both filters get the negated negative-invoice setting as their second argument.
        userInputDialogEditTextPrice.setText(String.valueOf(resource.getPriceCalculated(posInterface.getBasicData())));
        userInputDialogEditTextPrice.selectAll();
        userInputDialogEditTextPrice.setFilters(new InputFilter[]{new DecimalFilter(2,!posInterface.getBasicData().isNegativeInvoiceSpecificProcedureOn())});
        TextView qtyTextView = promptsView.findViewById(R.id.textViewQty);
        final EditText userInputDialogEditTextQty = promptsView
                .findViewById(R.id.editTextDialogUserInputQty);
        userInputDialogEditTextQty.setText(String.valueOf(qty));
        userInputDialogEditTextQty.selectAll();
        userInputDialogEditTextQty.setFilters(new InputFilter[]{new DecimalFilter(posInterface.getBasicData().getQuantityDecimals(),!posInterface.getBasicData().isNegativeInvoiceSpecificProcedureOn())});
        // Only priceChange makes these inputs visible; otherwise they keep the visibility the
        // layout gives them.
        if(priceChange){
            priceTextView.setVisibility(View.VISIBLE);
            userInputDialogEditTextPrice.setVisibility(View.VISIBLE);
            qtyTextView.setVisibility(View.VISIBLE);
            userInputDialogEditTextQty.setVisibility(View.VISIBLE);
        }
        // These lists are final because the checkbox listeners and the confirm handler capture
        // them, so they live as long as the dialog.
        final List<Resource> additionalResources = new ArrayList<>();
        final List<Resource> notes = new ArrayList<>();
        final List<Resource> selectedAdditionalResources = new ArrayList<>();
        final List<Resource> selectedNotes = new ArrayList<>();
        if(isLinkedResources){
            LinearLayout linkedResourcesView = promptsView.findViewById(R.id.linked_resources_view);
            linkedResourcesView.setVisibility(View.VISIBLE);
            // Each link is looked up by id and only the first match is used; a link whose resource
            // is not found is skipped. A price above 0 makes an add-on: a linked resource priced
            // 1.5 becomes an add-on checkbox, while one priced 0 or less becomes a note.
            for(ResourceLinkedResources linkedResource : resource.getResourceLinkedResourcesList()) {
                ResourceFilter filter = new ResourceFilter();
                filter.setId(linkedResource.getLinkedResourceId());
                List<Resource> linkedResources = posInterface.getResourceManager().find(filter);
                if (!linkedResources.isEmpty()) {
                    Resource linked = linkedResources.get(0);
                    if (linked.getPrice() > 0) {
                        additionalResources.add(linked);
                    } else {
                        notes.add(linked);
                    }
                }
            }
            LinearLayout additionalItemsLayout = promptsView.findViewById(R.id.additionalItemsLayout);
            LinearLayout notesLayout = promptsView.findViewById(R.id.noteItemsLayout);
            for (final Resource items : additionalResources){
                CheckBox checkBox = new CheckBox(context);
                checkBox.setText(items.getName());
                // Checking adds the resource and unchecking removes it, so the list holds the
                // checked items in the order they were checked. The notes checkboxes below work
                // the same way.
                checkBox.setOnCheckedChangeListener((compoundButton, checked) -> {
                    if(checked){
                        selectedAdditionalResources.add(items);
                    } else {
                        selectedAdditionalResources.remove(items);
                    }
                });
                additionalItemsLayout.addView(checkBox);
            }
            for (final Resource notesLinked : notes){
                CheckBox checkBox = new CheckBox(context);
                checkBox.setText(notesLinked.getName());
                checkBox.setOnCheckedChangeListener((compoundButton, checked) -> {
                    if(checked){
                        selectedNotes.add(notesLinked);
                    }else{
                        selectedNotes.remove(notesLinked);
                    }
                });
                notesLayout.addView(checkBox);
            }
        }

        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton(
                context.getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Receipt receipt;
                        if (priceChange) {
                            // Unparsable text falls back to 0, which the check below rejects. The
                            // check refuses a zero quantity and any price not above 0, but lets a
                            // negative quantity through, so price 2.5 with quantity -1 is
                            // accepted. The return also skips the linked add-ons, and because the
                            // positive button has already closed the dialog, the user must open it
                            // again.
                            double price = NumberUtil.valueOfDoubleWithDefault(userInputDialogEditTextPrice.getText().toString(), 0.0);
                            double qty = NumberUtil.valueOfDoubleWithDefault(userInputDialogEditTextQty.getText().toString(), 0);
                            if (qty == 0.0 || !(price > 0)) {
                                Toast.makeText(context, R.string.alert_edit_qty_error, Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                receipt = posInterface.getReceiptManager().resourceSelected(resource, price, qty);
                                // The priced item is added as the receipt's last line; the selected
                                // notes go on it, one name a line, as on the path below.
                                if (!selectedNotes.isEmpty()) {
                                    // With notes A and B checked in that order, the last line's
                                    // note becomes A, a line break, then B.
                                    receipt.getReceiptItemList().get(receipt.getReceiptItemList().size() - 1)
                                            .setNote(selectedNotes.stream().map(Resource::getName).collect(Collectors.joining("\n")));
                                }
                                // This path fires both the receipt-modified event and the
                                // items-changed event, while the other path fires only the first.
                                EventFireHelper.fireCurrentReceiptModifiedEvent(receipt, false);
                                EventFireHelper.fireChangeOnReceiptsItemsEvent(receipt, null);
                            }
                        } else {
                            // Without a given quantity the item is added once. The selected notes
                            // go with it in both cases.
                            if (qty == null) {
                                receipt = posInterface.getReceiptManager().resourceSelected(resource, 1.0, selectedNotes);
                            }else {
                                receipt = posInterface.getReceiptManager().resourceSelected(resource, qty.doubleValue(), selectedNotes);
                            }
                            EventFireHelper.fireCurrentReceiptModifiedEvent(receipt, false);
                        }
                        // Each checked add-on is added as its own line with quantity 1, whatever
                        // the main quantity was. receipt ends as the one returned by the last add.
                        // With none checked it is the new, empty Receipt, which is still passed to
                        // the event.
                        if(isLinkedResources) {
                            receipt = new Receipt();
                            if(!selectedAdditionalResources.isEmpty()){
                                for (Resource selectedResource : selectedAdditionalResources) {
                                    receipt = posInterface.getReceiptManager().resourceSelected(selectedResource, 1.0);
                                }
                            }
                            EventFireHelper.fireCurrentReceiptModifiedEvent(receipt, false);
                        }

                    }
                });
        // Cancel only closes the dialog; nothing is added to the receipt.
        alertDialogBuilder.setNegativeButton(context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }
}
