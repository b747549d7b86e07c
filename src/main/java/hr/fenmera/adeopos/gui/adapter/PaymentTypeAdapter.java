/*
 * Adapts PaymentType entities for a Spinner, with one layout for the closed spinner and another
 * for its drop-down rows. Both paths go through label, which sets the row text to the type's name.
 */
package hr.fenmera.adeopos.gui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hr.fenmera.adeoposlib.dao.generated.PaymentType;

import java.util.List;

/**
 * Spinner of payment types, each shown by its name.
 */
public class PaymentTypeAdapter extends ArrayAdapter<PaymentType> {

    public PaymentTypeAdapter(Context context, int itemLayoutId, int dropDownLayoutId, List<PaymentType> paymentTypes) {
        super(context, itemLayoutId, paymentTypes);
        // Without this the drop-down rows would reuse the item layout passed to super.
        setDropDownViewResource(dropDownLayoutId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return label(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return label(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * Replaces the text ArrayAdapter sets from toString() with the entity's name. The root of both
     * layouts must be a TextView, or the cast throws ClassCastException.
     */
    private View label(View view, int position) {
        ((TextView) view).setText(getItem(position).getName());
        return view;
    }
}
