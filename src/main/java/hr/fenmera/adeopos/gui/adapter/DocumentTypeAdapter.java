/*
 * Adapts an array of DocumentType values for a spinner, replacing the default toString text with
 * each type's label in both the closed view and the drop-down rows.
 */
package hr.fenmera.adeopos.gui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hr.fenmera.adeoposlib.model.DocumentType;

/**
 * Spinner of document types, each shown by its localized label.
 */
public class DocumentTypeAdapter extends ArrayAdapter<DocumentType> {

    public DocumentTypeAdapter(Context context, int itemLayoutId, int dropDownLayoutId, DocumentType[] documentTypes) {
        super(context, itemLayoutId, documentTypes);
        // The drop-down rows can use a different layout from the selected item shown in the closed
        // spinner.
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
     * Both layouts must have a TextView root, since the view returned by the base adapter is cast
     * to one.
     */
    private View label(View view, int position) {
        ((TextView) view).setText(getItem(position).label());
        return view;
    }
}
