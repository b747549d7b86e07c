/*
 * Shows recorded POS locations with a localized time, a location text chosen by location type, a
 * fiscal state and a check box for the selected location. getView reads from the posLocations
 * list, which setData can swap out. setData does not call notifyDataSetChanged, so the caller has
 * to do that before the new rows appear. The selected location is only a field, compared with each
 * row as it is drawn.
 */
package hr.fenmera.adeopos.gui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.view.IconicsImageView;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeoposlib.dao.generated.PosLocation;
import hr.fenmera.adeoposlib.provider.fiscalization.FiscalState;
import hr.fenmera.adeoposlib.provider.fiscalization.LocationType;
import hr.fenmera.adeoposlib.util.DateTimeUtil;
import hr.fenmera.adeoposlib.util.EntitiesHelper;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.List;

public class PosLocationsListViewAdapter extends ArrayAdapter<PosLocation> {
    private final Context context;
    private List<PosLocation> posLocations;
    private PosLocation selectedPosLocation;

    public PosLocationsListViewAdapter(Context context, List<PosLocation> values) {
        super(context, android.R.layout.simple_list_item_1, values);
        this.context = context;
        posLocations = values;
    }

    static class ViewHolder {
        public TextView dateTime;
        public TextView location;
        public TextView fiscalState;
        public IconicsImageView markedPosLocation;
    }

    public PosLocation getSelectedPosLocation() {
        return this.selectedPosLocation;
    }

    public void setSelectedPosLocation(PosLocation selectedPosLocation) {
        this.selectedPosLocation = selectedPosLocation;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // Recycled rows keep their ViewHolder in the tag. A new row is inflated and its holder
        // built only when none is given.
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.pos_location_list_item, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.dateTime = (TextView) rowView.findViewById(R.id.dateTime);
            viewHolder.location = (TextView) rowView.findViewById(R.id.location);
            viewHolder.fiscalState = (TextView) rowView.findViewById(R.id.fiscalState);
            viewHolder.markedPosLocation = (IconicsImageView) rowView.findViewById(R.id.iv_mark_pos_location);
            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        PosLocation posLocation = posLocations.get(position);
        if (posLocation != null) {
            //get pos location data
            if (posLocation.getDateTime() != null) {
                String localizedDateTime = DateTimeUtil.getLocalizedDateTime(posLocation.getDateTime());
                holder.dateTime.setText(localizedDateTime);
            } else {
                holder.dateTime.setText("");
            }

            // The stored integer is used as an index into LocationType.values(). It must lie
            // between zero and the number of constants minus one, or an
            // ArrayIndexOutOfBoundsException is thrown.
            LocationType locationType = LocationType.values()[posLocation.getLocationType()];
            switch (locationType) {
                case GPS:
                    // GPS shows the two axes as decimal numbers separated by a semicolon,
                    // formatted in the default locale by String.format.
                    holder.location.setText(String.format("%f;%f", posLocation.getAxisX(), posLocation.getAxisY()));
                    break;
                case Address:
                    holder.location.setText(String.format("%s, %s", posLocation.getCity(), posLocation.getStreetName()));
                    break;
                case Other:
                    holder.location.setText(posLocation.getOther());
                    break;
            }

            // The stored string must be the exact name of a FiscalState constant, since valueOf
            // throws IllegalArgumentException for anything else.
            if (StringUtils.isNotEmpty(posLocation.getFiscalState())) {
                FiscalState fiscalState = FiscalState.valueOf(posLocation.getFiscalState());
                holder.fiscalState.setText(fiscalState.toString());
                // The state text is enabled only when the stored name equals Registered, and
                // disabled for every other state.
                holder.fiscalState.setEnabled(posLocation.getFiscalState().equals(FiscalState.Registered.name()));
            } else {
                holder.fiscalState.setText("");
            }

            // A row is marked when it matches selectedPosLocation, which is null until
            // setSelectedPosLocation is called.
            if (EntitiesHelper.posLocationsHaveSameId(selectedPosLocation, posLocation)) {
                holder.markedPosLocation.setIcon(GoogleMaterial.Icon.gmd_check_box);
            } else {
                holder.markedPosLocation.setIcon(GoogleMaterial.Icon.gmd_check_box_outline_blank);
            }
        }
        return rowView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return this.posLocations.size();
    }

    @Override
    public PosLocation getItem(int position) {
        return posLocations.get(position);
    }

    /**
     * Replaces the shown list without copying it. getCount and getItem read the new list at once.
     */
    public void setData(List<PosLocation> posLocations) {
        this.posLocations = posLocations;
    }
}
