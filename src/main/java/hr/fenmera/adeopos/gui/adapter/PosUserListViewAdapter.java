/*
 * Lists POS users with username, first and last name and one tax identifier, marks the selected
 * user with a check box, and filters the list by typed text. basicData decides which identifier is
 * used. For a company in Montenegro, rows show and searches match the RsCode value; otherwise both
 * use the HrOib value, so display and search stay consistent. originPosUsers holds the
 * constructor's list for filtering, and posUsers holds the list on show, which each published
 * filter result replaces. The selected user is only a field, read when rows are drawn.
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
import hr.fenmera.adeoposlib.dao.generated.PosUser;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.util.EntitiesHelper;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PosUserListViewAdapter extends ArrayAdapter<PosUser> {

    private final Context context;
    /**
     * Starts as the same list as originPosUsers. getCount, getItem and getView read this one, so
     * after filtering, positions refer to the filtered list.
     */
    private List<PosUser> posUsers;
    private PosUser selectedPosUser;
    private Filter posUserSearchFilter;
    private final List<PosUser> originPosUsers;
    /**
     * Must be non-null, because getView and matchesPosUser both ask it whether the company is in
     * Montenegro.
     */
    private BasicData basicData;

    public PosUserListViewAdapter(Context context, List<PosUser> values, BasicData basicData) {
        super(context, android.R.layout.simple_list_item_1, values);
        this.context = context;
        this.posUsers = values;
        this.originPosUsers = values;
        this.basicData = basicData;
    }

    static class ViewHolder {
        public IconicsImageView markedPosUser;
        public TextView posUserUserName;
        public TextView posUserFirstName;
        public TextView posUserLastName;
        public TextView posUserOib;
        public TextView posUserFiscalID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.pos_user_list_item, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.markedPosUser = (IconicsImageView) rowView.findViewById(R.id.iv_mark_pos_user);
            viewHolder.posUserUserName = (TextView) rowView.findViewById(R.id.posUserUserName);
            viewHolder.posUserFirstName = (TextView) rowView.findViewById(R.id.posUserFirstName);
            viewHolder.posUserLastName = (TextView) rowView.findViewById(R.id.posUserLastName);
            viewHolder.posUserOib = (TextView) rowView.findViewById(R.id.posUserOib);
            viewHolder.posUserFiscalID = (TextView) rowView.findViewById(R.id.posUserFiscalID);
            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        // Entries are used without a null check, so the list must not hold nulls.
        PosUser posUser = posUsers.get(position);

        if (StringUtils.isNotEmpty(posUser.getUserName())) {
            holder.posUserUserName.setText(posUser.getUserName());
        } else {
            holder.posUserUserName.setText("");
        }

        // These setText calls run on every bind, so a recycled row never keeps the previous user's
        // names or identifiers.
        holder.posUserFirstName.setText(posUser.getFirstName());
        holder.posUserLastName.setText(posUser.getLastName());
        holder.posUserOib.setText(posUser.getHrOib());
        holder.posUserFiscalID.setText(posUser.getRsCode());

        // Both identifiers are written above in every case; this branch only decides which of the
        // two views is visible.
        if(basicData.isCompanyInMontenegro()){
            holder.posUserOib.setVisibility(View.GONE);
            holder.posUserFiscalID.setVisibility(View.VISIBLE);
        } else {
            holder.posUserFiscalID.setVisibility(View.GONE);
            holder.posUserOib.setVisibility(View.VISIBLE);
        }

        // The check box reflects selectedPosUser, which is null until setSelectedPosUser is
        // called.
        if (EntitiesHelper.usersHaveSameId(selectedPosUser, posUser)) {
            holder.markedPosUser.setIcon(GoogleMaterial.Icon.gmd_check_box);
        } else {
            holder.markedPosUser.setIcon(GoogleMaterial.Icon.gmd_check_box_outline_blank);
        }
        return rowView;
    }

    public void setSelectedPosUser(PosUser posUser) {
        this.selectedPosUser = posUser;
    }

    public PosUser getSelectedPosUser() {
        return this.selectedPosUser;
    }

    @Override
    public int getCount() {
        return this.posUsers.size();
    }

    @Override
    public PosUser getItem(int position) {
        return posUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public Filter getFilter() {
        if (posUserSearchFilter == null) {
            posUserSearchFilter = new PosUserSearchFilter();
        }
        return posUserSearchFilter;
    }

    /**
     * Each matcher is a case-insensitive substring test that fails for a null or empty field. For
     * example, "ann" matches a first name of "Anna", but an empty last name never matches.
     */
    private boolean matchesPosUserUsername(PosUser posUser, String constraint) {
        return StringUtils.isNotEmpty(posUser.getUserName()) && posUser.getUserName().toLowerCase().contains(constraint.toLowerCase());
    }

    private boolean matchesPosUserFirstName(PosUser posUser, String constraint) {
        return StringUtils.isNotEmpty(posUser.getFirstName()) && posUser.getFirstName().toLowerCase().contains(constraint.toLowerCase());
    }

    private boolean matchesPosUserLastName(PosUser posUser, String constraint) {
        return StringUtils.isNotEmpty(posUser.getLastName()) && posUser.getLastName().toLowerCase().contains(constraint.toLowerCase());
    }

    private boolean matchesPosUserOib(PosUser posUser, String constraint) {
        return StringUtils.isNotEmpty(posUser.getHrOib()) && posUser.getHrOib().toLowerCase().contains(constraint.toLowerCase());
    }

    private boolean matchesPosUserFiscalID(PosUser posUser, String constraint) {
        return StringUtils.isNotEmpty(posUser.getRsCode()) && posUser.getRsCode().toLowerCase().contains(constraint.toLowerCase());
    }

    /**
     * Username, first and last name are searched in both cases; only the fourth field switches. So
     * in Montenegro, typing part of an HrOib finds a user only if another searched field also
     * matches.
     */
    private boolean matchesPosUser(PosUser posUser, String constraint) {
        if(basicData.isCompanyInMontenegro()){
            return matchesPosUserUsername(posUser, constraint) ||
                    matchesPosUserFirstName(posUser, constraint) ||
                    matchesPosUserLastName(posUser, constraint) ||
                    matchesPosUserFiscalID(posUser, constraint);
        } else {
            return matchesPosUserUsername(posUser, constraint) ||
                    matchesPosUserFirstName(posUser, constraint) ||
                    matchesPosUserLastName(posUser, constraint) ||
                    matchesPosUserOib(posUser, constraint);
        }
    }

    private class PosUserSearchFilter extends android.widget.Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // A null constraint returns the full original list. An empty string is tested against
            // every user and keeps those with at least one non-empty searched field.
            if (constraint == null) {
                results.values = originPosUsers;
                results.count = originPosUsers.size();
            } else {
                List<PosUser> pus = new ArrayList<>();
                for (PosUser posUser : originPosUsers) {
                    if (matchesPosUser(posUser, String.valueOf(constraint))) {
                        pus.add(posUser);
                    }
                }
                results.values = pus;
                results.count = pus.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults result) {
            if (result.values != null) {
                // The filtered list replaces posUsers while originPosUsers is left as it was, so
                // changing the text filters the full set again rather than the previous result.
                posUsers = (ArrayList<PosUser>) result.values;
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }
}
