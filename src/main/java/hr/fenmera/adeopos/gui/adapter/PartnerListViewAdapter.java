/*
 * Lists partners with name, identification and address, marks the selected partner with a checked
 * box, and narrows the list through a search filter. The adapter keeps two lists. origPartners is
 * the constructor's list, which filtering reads but never changes. partners is the list on show,
 * which getCount, getItem and getView read. PartnerNameFilter builds a new list of matches from
 * origPartners and swaps it into partners on publish, followed by notifyDataSetChanged. The
 * selection is only a field, so its check box changes when rows are next drawn.
 */
package hr.fenmera.adeopos.gui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.view.IconicsImageView;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeoposlib.dao.generated.Partner;
import hr.fenmera.adeoposlib.util.EntitiesHelper;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PartnerListViewAdapter extends ArrayAdapter<Partner> {

    private final Context context;
    /**
     * Starts as the same list object as origPartners and is replaced by each published filter
     * result.
     */
    private List<Partner> partners;
    private final List<Partner> origPartners;
    private Partner selectedPartner;
    private Filter partnerNameFilter;

    public PartnerListViewAdapter(Context context, List<Partner> values) {
        super(context, android.R.layout.simple_list_item_1, values);
        this.context = context;
        this.partners = values;
        this.origPartners = values;
    }

    static class ViewHolder {
        public IconicsImageView markedPartner;
        public TextView partnerName;
        public TextView partnerHrOib;
        public TextView partnerAddress;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // Rows are inflated only when no recycled view is given. For a non-null partner every
        // field is then set on each call, so no text or icon carries over from the row's previous
        // partner.
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.partner_list_item, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.markedPartner = (IconicsImageView) rowView.findViewById(R.id.iv_marked_partner);
            viewHolder.partnerName = (TextView) rowView.findViewById(R.id.partnerName);
            viewHolder.partnerHrOib = (TextView) rowView.findViewById(R.id.partnerHrOib);
            viewHolder.partnerAddress = (TextView) rowView.findViewById(R.id.partnerAddress);
            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        Partner partner = partners.get(position);
        if (partner != null) {
            if (partner.getPartnerName() != null) {
                holder.partnerName.setText(partner.getPartnerName());
            } else {
                holder.partnerName.setText("");
            }

            // Both the number and the type id must be present. The label comes from the
            // identification type, giving text of the form label:number.
            if (partner.getIdentificationNumber() != null && partner.getPartnerIdentificationTypeId() != null) {
                holder.partnerHrOib.setText(String.format("%s:%s", partner.getPartnerIdentificationType().getLabel(), partner.getIdentificationNumber()));
            } else {
                holder.partnerHrOib.setText("");
            }

            if (partner.getAddress() != null) {
                holder.partnerAddress.setText(partner.getAddress());
            } else {
                holder.partnerAddress.setText("");
            }

            // The check box reflects the selectedPartner field, which is null until
            // setSelectedPartner is called.
            if (EntitiesHelper.partnersHaveSameId(selectedPartner, partner)) {
                holder.markedPartner.setIcon(GoogleMaterial.Icon.gmd_check_box);
            } else {
                holder.markedPartner.setIcon(GoogleMaterial.Icon.gmd_check_box_outline_blank);
            }
        }
        return rowView;
    }

    public void setSelectedPartner(Partner selectedPartner) {
        this.selectedPartner = selectedPartner;
    }

    public Partner getSelectedPartner() {
        return this.selectedPartner;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return this.partners.size();
    }

    @Override
    public Partner getItem(int position) {
        return partners.get(position);
    }

    @Override
    public android.widget.Filter getFilter() {
        if (partnerNameFilter == null) {
            partnerNameFilter = new PartnerNameFilter();
        }
        return partnerNameFilter;
    }

    /**
     * The match is a case-insensitive substring test. A partner with an empty or missing name
     * never matches here, not even for an empty constraint.
     */
    private boolean matchesPartnerName(Partner partner, String constraint) {
        return StringUtils.isNotEmpty(partner.getPartnerName()) && partner.getPartnerName().toLowerCase().contains(constraint.toLowerCase());
    }

    private boolean matchesPartnerOib(Partner partner, String constraint) {
        return StringUtils.isNotEmpty(partner.getIdentificationNumber()) && partner.getIdentificationNumber().toLowerCase().contains(constraint.toLowerCase());
    }

    /**
     * A partner matches when the text occurs in either the name or the identification number, so
     * typing part of a number also finds the partner.
     */
    private boolean matchesPartner(Partner partner, String constraint) {
        return matchesPartnerName(partner, constraint) || matchesPartnerOib(partner, constraint);
    }

    private class PartnerNameFilter extends android.widget.Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // A null constraint restores the full original list. An empty string instead goes
            // through matching, which keeps only partners with a non-empty name or identification
            // number.
            if (constraint == null) {
                results.values = origPartners;
                results.count = origPartners.size();
            } else {
                List<Partner> pts = new ArrayList<>();
                for (Partner partner : origPartners) {
                    if (matchesPartner(partner, String.valueOf(constraint))) {
                        pts.add(partner);
                    }
                }

                results.values = pts;
                results.count = pts.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results.values != null) {
                // The shown list becomes the result list while origPartners stays untouched, so
                // the next filter starts again from the full set.
                partners = (ArrayList<Partner>) results.values;
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }
}
