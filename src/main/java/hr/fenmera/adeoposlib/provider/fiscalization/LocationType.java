/*
 * Lists the three ways a location can be given to the tax service and maps each one to its
 * localized label from the string resources, so a picker can show the constants directly.
 */
package hr.fenmera.adeoposlib.provider.fiscalization;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.Res;

/**
 * How a (movable) POS location is given to the tax service: a street address, GPS coordinates or
 * free text. Stored by ordinal, so the order must not change. toString gives the shown label.
 */
public enum LocationType {
    Address,
    GPS,
    Other;

    @Override
    public String toString() {
        switch (this) {
            case Address:
                return Res.getString(R.string.location_type_address);
            case GPS:
                return Res.getString(R.string.location_type_gps);
            // Other falls through to this branch, and so would any constant added later without
            // its own case.
            default:
                return Res.getString(R.string.location_type_other);
        }
    }
}
