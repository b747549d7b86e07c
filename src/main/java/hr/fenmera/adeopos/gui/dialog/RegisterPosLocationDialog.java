/*
 * Lets the user register a point-of-sale location as one of the LocationType kinds: GPS
 * coordinates, a street address or free text. show() builds an AlertDialog whose single-choice
 * list switches which input rows are visible through showHideLocationInputs. The GPS button first
 * tries a recent cached fix and otherwise listens to both the GPS and network providers until a
 * fix is accurate enough or a timeout fires. The timeout, a successful fix, a change of type and
 * dismissal of the dialog all end a request through stopLocationRequest, which clears the shared
 * listener, manager and timeout fields. Confirm builds a PosLocation from the selected type's
 * inputs and passes it with the dialog to the callback, and the dialog stays open unless that
 * callback closes it.
 */
package hr.fenmera.adeopos.gui.dialog;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.PosLocationsListActivity;
import hr.fenmera.adeoposlib.dao.generated.PosLocation;
import hr.fenmera.adeoposlib.provider.fiscalization.LocationType;
import hr.fenmera.adeoposlib.util.StringUtils;

public class RegisterPosLocationDialog {

    /**
     * isAcceptableAccuracy rejects a fix whose reported accuracy radius is above this many metres;
     * a fix that reports no accuracy passes.
     */
    private static final float MAX_ACCEPTABLE_ACCURACY_METERS = 100.0f;
    /**
     * A live location request is abandoned after 30 seconds, with a warning toast and the GPS
     * button re-enabled.
     */
    private static final long LOCATION_TIMEOUT_MS = 30_000L;
    /**
     * A cached fix counts as recent only if System.currentTimeMillis() minus its getTime() is at
     * most two minutes.
     */
    private static final long LAST_KNOWN_MAX_AGE_MS = 120_000L;

    /**
     * The view fields are assigned only in show() through findViewById, so showHideLocationInputs
     * and the click handlers must not run before show().
     */
    EditText axisXEditText;
    EditText axisYEditText;
    EditText cityEditText;
    EditText postalCodeEditText;
    EditText streetNameEditText;
    EditText buildingNumberEditText;
    EditText propertyRegistrationNumberEditText;
    EditText otherEditText;
    LinearLayout axisXTableRow;
    LinearLayout axisYTableRow;
    LinearLayout cityTableRow;
    LinearLayout postalCodeTableRow;
    LinearLayout streetNameTableRow;
    LinearLayout buildingNumberTableRow;
    LinearLayout propertyRegistrationNumberTableRow;
    LinearLayout otherTableRow;
    TableRow gpsButtonTableRow;
    Button gpsButton;
    TextView cityLabel;
    TextView streetNameLabel;
    TextView postalCodeLabel;
    TextView buildingNumberLabel;
    TextView propertyRegistrationNumberLabel;
    TextView otherLabel;
    /**
     * Serves as the context for inflation, strings, toasts, the location service and permission
     * requests.
     */
    private final PosLocationsListActivity posLocationsListActivity;
    private final OnLocationTypeSelectedEventListener onLocationTypeSelectedEventListener;
    /**
     * The listener and the manager are non-null only while a live request is running;
     * stopLocationRequest sets both back to null.
     */
    private LocationListener locationListener;
    private LocationManager locationManager;
    /**
     * Best fix seen during the current button press, chosen by pickBetterCandidate; it is reset to
     * null at the start of each press.
     */
    private Location bestLocationSoFar;

    /**
     * Read by the confirm handler to decide which inputs go into the PosLocation; it starts as the
     * first enum constant.
     */
    private LocationType selectedLocationType;

    public RegisterPosLocationDialog(PosLocationsListActivity posLocationsListActivity, OnLocationTypeSelectedEventListener onLocationTypeSelectedEventListener) {
        this.onLocationTypeSelectedEventListener = onLocationTypeSelectedEventListener;
        this.posLocationsListActivity = posLocationsListActivity;
    }

    /**
     * Bound to the main looper, so the timeout runnable runs on the UI thread and can update views
     * directly.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Non-null only while a timeout is pending, which lets stopLocationRequest cancel exactly that
     * callback.
     */
    private Runnable locationTimeoutRunnable;

    public void show() {

        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(posLocationsListActivity);
        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        View registerPosLocationLayoutView = inflater.inflate(R.layout.pos_location_registration_layout, null);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(posLocationsListActivity);
        dialogBuilder.setView(registerPosLocationLayoutView);
        dialogBuilder.setTitle(posLocationsListActivity.getString(R.string.pos_location_popup_menu_register));
        gpsButton = registerPosLocationLayoutView.findViewById(R.id.button_pos_location_gps);
        axisXEditText = registerPosLocationLayoutView.findViewById(R.id.pos_location_axis_x);
        axisYEditText = registerPosLocationLayoutView.findViewById(R.id.pos_location_axis_y);
        cityEditText = registerPosLocationLayoutView.findViewById(R.id.pos_location_city);
        postalCodeEditText = registerPosLocationLayoutView.findViewById(R.id.pos_location_postal_code);
        streetNameEditText = registerPosLocationLayoutView.findViewById(R.id.pos_location_street_name);
        buildingNumberEditText = registerPosLocationLayoutView.findViewById(R.id.pos_location_building_number);
        propertyRegistrationNumberEditText = registerPosLocationLayoutView.findViewById(R.id.pos_location_property_registration_number);
        otherEditText = registerPosLocationLayoutView.findViewById(R.id.pos_location_other);
        gpsButtonTableRow = registerPosLocationLayoutView.findViewById(R.id.table_row_pos_location_gps);
        axisXTableRow = registerPosLocationLayoutView.findViewById(R.id.table_row_pos_location_axis_x);
        axisYTableRow = registerPosLocationLayoutView.findViewById(R.id.table_row_pos_location_axis_y);
        cityTableRow = registerPosLocationLayoutView.findViewById(R.id.table_row_pos_location_city);
        postalCodeTableRow = registerPosLocationLayoutView.findViewById(R.id.table_row_pos_location_postal_code);
        streetNameTableRow = registerPosLocationLayoutView.findViewById(R.id.table_row_pos_location_street_name);
        buildingNumberTableRow = registerPosLocationLayoutView.findViewById(R.id.table_row_pos_location_building_number);
        propertyRegistrationNumberTableRow = registerPosLocationLayoutView.findViewById(R.id.table_row_pos_location_property_registration_number);
        otherTableRow = registerPosLocationLayoutView.findViewById(R.id.table_row_pos_location_other);
        cityLabel = registerPosLocationLayoutView.findViewById(R.id.pos_location_city_label);
        streetNameLabel = registerPosLocationLayoutView.findViewById(R.id.pos_location_street_name_label);
        postalCodeLabel = registerPosLocationLayoutView.findViewById(R.id.pos_location_postal_code_label);
        buildingNumberLabel = registerPosLocationLayoutView.findViewById(R.id.pos_location_building_number_label);
        propertyRegistrationNumberLabel = registerPosLocationLayoutView.findViewById(R.id.pos_location_reg_num_label);
        otherLabel = registerPosLocationLayoutView.findViewById(R.id.pos_location_other_label);
        // The mandatory-field suffix goes on the city, street, postal code, building number and
        // other labels; the property registration number label gets none, and confirm does not
        // enforce any of them.
        cityLabel.append(posLocationsListActivity.getString(R.string.mandatory_field));
        streetNameLabel.append(posLocationsListActivity.getString(R.string.mandatory_field));
        postalCodeLabel.append(posLocationsListActivity.getString(R.string.mandatory_field));
        buildingNumberLabel.append(posLocationsListActivity.getString(R.string.mandatory_field));
        otherLabel.append(posLocationsListActivity.getString(R.string.mandatory_field));

        // Permission is asked for as soon as the dialog opens. The result goes to the activity,
        // and the dialog does not wait for it.
        if (ActivityCompat.checkSelfPermission(posLocationsListActivity,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission();
        }

        gpsButton.setOnClickListener(view -> {
            // Checked again on each click because the user may have denied the first request; the
            // user then has to press the button again after granting.
            if (ActivityCompat.checkSelfPermission(posLocationsListActivity,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestLocationPermission();
                return;
            }

            // The disabled button with its wait text is the only progress indicator; every
            // finishing path (cached fix, provider off, accepted fix, timeout, type change)
            // restores it.
            gpsButton.setEnabled(false);
            gpsButton.setText(posLocationsListActivity.getString(R.string.msg_progress_dialog_wait));

            Toast.makeText(posLocationsListActivity, R.string.gps_location_time_warning, Toast.LENGTH_LONG).show();

            // Never allow more than one active request.
            stopLocationRequest();
            // Clears the candidate from any earlier press so that an old fix is not compared with
            // new ones.
            bestLocationSoFar = null;

            locationManager = (LocationManager) posLocationsListActivity.getSystemService(Context.LOCATION_SERVICE);
            boolean providerEnabled;
            try {
                // Either provider being enabled is enough to go on; an exception from the check is
                // treated as both providers being off.
                providerEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                        || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception e) {
                providerEnabled = false;
            }

            if (!providerEnabled) {
                Toast.makeText(posLocationsListActivity, R.string.register_pos_location_gps_warning, Toast.LENGTH_LONG).show();
                gpsButton.setEnabled(true);
                gpsButton.setText(posLocationsListActivity.getString(R.string.pos_location_get_gps_location));
                return;
            }

            // 1) Prefer a recent cached fix (try GPS first, then NETWORK)
            try {
                // Each provider is queried in its own try, so an exception from one still leaves
                // the other's cached fix usable.
                Location lastGps = null;
                Location lastNetwork = null;
                try {
                    lastGps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                } catch (Exception ignored) {
                }
                try {
                    lastNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                } catch (Exception ignored) {
                }

                // The newer of the two cached fixes is used, preferring the GPS one on equal
                // timestamps.
                Location last = pickBetterLast(lastGps, lastNetwork);
                bestLocationSoFar = pickBetterCandidate(bestLocationSoFar, last);

                long now = System.currentTimeMillis();
                // For example, a cached fix 90 s old with 40 m accuracy fills the fields at once
                // and no listener is registered, while one 150 s old or with 250 m accuracy falls
                // through to live updates. Latitude goes into the X field and longitude into the Y
                // field.
                if (last != null && (now - last.getTime()) <= LAST_KNOWN_MAX_AGE_MS && isAcceptableAccuracy(last)) {
                    axisXEditText.setText(Double.toString(last.getLatitude()));
                    axisYEditText.setText(Double.toString(last.getLongitude()));
                    gpsButton.setEnabled(true);
                    gpsButton.setText(posLocationsListActivity.getString(R.string.pos_location_get_gps_location));
                    return;
                }
            } catch (SecurityException ignored) {
            }

            // 2) Start updates from both providers.
            // Timeout: stop listening after N seconds and give user a warning.
            locationTimeoutRunnable = () -> {
                // Timeout path: removes the listener, warns that no location was obtained and
                // gives the button back.
                stopLocationRequest();
                Toast.makeText(posLocationsListActivity, R.string.register_pos_location_gps_warning, Toast.LENGTH_LONG).show();
                gpsButton.setEnabled(true);
                gpsButton.setText(posLocationsListActivity.getString(R.string.pos_location_get_gps_location));
            };
            // The timer starts before the listeners are registered; if neither provider accepts
            // the registration, this timeout is the only thing that re-enables the button.
            mainHandler.postDelayed(locationTimeoutRunnable, LOCATION_TIMEOUT_MS);

            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(@NonNull Location location) {
                    // Every delivered fix updates the best candidate, but only the delivered fix
                    // itself is tested and written to the fields.
                    bestLocationSoFar = pickBetterCandidate(bestLocationSoFar, location);
                    // The first acceptable fix from either provider ends the request; for example,
                    // a network fix at 500 m is skipped and a later GPS fix at 12 m is used. A fix
                    // without accuracy is accepted at once.
                    if (isAcceptableAccuracy(location)) {
                        // Done: stop listening and fill UI
                        stopLocationRequest();
                        axisXEditText.setText(Double.toString(location.getLatitude()));
                        axisYEditText.setText(Double.toString(location.getLongitude()));
                        gpsButton.setEnabled(true);
                        gpsButton.setText(posLocationsListActivity.getString(R.string.pos_location_get_gps_location));
                    }
                    // else: keep listening until acceptable accuracy or timeout
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(@NonNull String s) {

                }

                @Override
                public void onProviderDisabled(@NonNull String s) {

                }
            };

            // Request actual updates: no fixed minimum time/distance
            try {
                // Zero minimum time and distance deliver every fix, and callbacks run on the main
                // looper. IllegalArgumentException covers a provider that does not exist on the
                // device, and each provider is registered separately so one failing leaves the
                // other listening.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, locationListener,
                        Looper.getMainLooper());
            } catch (IllegalArgumentException ignored) {
            } catch (SecurityException ignored) {
            }

            try {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0f, locationListener,
                        Looper.getMainLooper());
            } catch (IllegalArgumentException ignored) {
            } catch (SecurityException ignored) {
            }
        });

        // Enum order decides both the default type and the mapping from the list position `which`
        // back to a constant.
        final LocationType[] posLocationTypes = LocationType.values();
        selectedLocationType = posLocationTypes[0];

        showHideLocationInputs(selectedLocationType);

        String[] posLocationTypesNames = new String[posLocationTypes.length];
        for (int i = 0; i < posLocationTypes.length; i++) {
            // List labels come from each constant's toString().
            posLocationTypesNames[i] = posLocationTypes[i].toString();
        }

        // The initially checked item 0 matches selectedLocationType set above, so the list and the
        // visible inputs agree.
        dialogBuilder.setSingleChoiceItems(posLocationTypesNames, 0, (dialog, which) -> {
            selectedLocationType = posLocationTypes[which];
            showHideLocationInputs(selectedLocationType);

            // If user leaves GPS mode, stop any in-flight location request.
            if (selectedLocationType != LocationType.GPS) {
                stopLocationRequest();
                // stopLocationRequest does not touch the button, so it is restored here.
                if (gpsButton != null) {
                    gpsButton.setEnabled(true);
                    gpsButton.setText(posLocationsListActivity.getString(R.string.pos_location_get_gps_location));
                }
            }
        });

        dialogBuilder.setCancelable(true);
        // Add action buttons
        dialogBuilder.setPositiveButton(posLocationsListActivity.getString(R.string.confirm), null);
        // Cancelling also fires the dismiss listener, which stops any running location request.
        dialogBuilder.setNegativeButton(posLocationsListActivity.getString(R.string.cancel), (dialog, id) -> {
            dialog.cancel();
        });

        AlertDialog registerPosLocationDialog = dialogBuilder.create();
        // Resize the dialog when the on-screen keyboard is shown
        registerPosLocationDialog.getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Every kind of dismissal, including the confirm callback closing the dialog, stops
        // location updates and the timeout so the listener does not outlive the dialog.
        registerPosLocationDialog.setOnDismissListener(dialog -> stopLocationRequest());

        // getButton only returns the button once the dialog is showing, so the confirm handler is
        // attached here.
        registerPosLocationDialog.setOnShowListener(dialog -> {
            Button b = registerPosLocationDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            b.setOnClickListener(view -> {

                PosLocation posLocation = new PosLocation();
                // The type is stored as its ordinal, so reordering LocationType changes the
                // meaning of locations already saved.
                posLocation.setLocationType(selectedLocationType.ordinal());
                String posLocationCity;
                String posLocationPostalCode;
                String posLocationStreetName;
                String posLocationBuildingNumber;
                Double axisX;
                Double axisY;
                Integer posLocationPropertyRegistrationNumber;
                String posLocationOther;
                // Only the fields of the selected type are set; the others stay at the values
                // PosLocation has on creation.
                switch (selectedLocationType) {
                    case GPS:
                        try {
                            // Empty text becomes null and other text is parsed with
                            // Double.valueOf; for example "45.81" gives 45.81, "" gives null and
                            // "45,81" throws, so a toast shows the parser message and the callback
                            // is not called.
                            axisX = (axisXEditText.getText() != null &&
                                    StringUtils.isNotEmpty(axisXEditText.getText().toString()))
                                    ? Double.valueOf(axisXEditText.getText().toString()) : null;
                            axisY = (axisYEditText.getText() != null &&
                                    StringUtils.isNotEmpty(axisYEditText.getText().toString()))
                                    ? Double.valueOf(axisYEditText.getText().toString()) : null;
                        } catch (NumberFormatException e) {
                            Toast.makeText(posLocationsListActivity, e.getMessage(), Toast.LENGTH_LONG).show();
                            return;
                        }

                        posLocation.setAxisX(axisX);
                        posLocation.setAxisY(axisY);
                        break;
                    case Address:
                        // Address strings are passed on as typed, empty strings included; no field
                        // is checked for being filled in.
                        posLocationCity = (cityEditText.getText() != null) ? cityEditText.getText().toString() : null;
                        posLocationPostalCode = (postalCodeEditText.getText() != null) ? postalCodeEditText.getText().toString() : null;
                        posLocationStreetName = (streetNameEditText.getText() != null) ? streetNameEditText.getText().toString() : null;
                        posLocationBuildingNumber = (buildingNumberEditText.getText() != null) ? buildingNumberEditText.getText().toString() : null;
                        try {
                            // For example, "1234" becomes 1234, an empty field becomes null, and
                            // "12a" or a value above Integer.MAX_VALUE throws
                            // NumberFormatException, which shows a toast and keeps the dialog
                            // open.
                            posLocationPropertyRegistrationNumber = (propertyRegistrationNumberEditText.getText() != null
                                    && StringUtils.isNotEmpty(propertyRegistrationNumberEditText.getText().toString()))
                                    ? Integer.valueOf(propertyRegistrationNumberEditText.getText().toString()) : null;
                        } catch (NumberFormatException e) {
                            Toast.makeText(posLocationsListActivity, e.getMessage(), Toast.LENGTH_LONG).show();
                            return;
                        }
                        posLocation.setCity(posLocationCity);
                        posLocation.setPostalCode(posLocationPostalCode);
                        posLocation.setStreetName(posLocationStreetName);
                        posLocation.setBuildingNumber(posLocationBuildingNumber);
                        posLocation.setPropertyRegistrationNumber(posLocationPropertyRegistrationNumber);
                        break;
                    case Other:
                        posLocationOther = (otherEditText.getText() != null) ? otherEditText.getText().toString() : null;
                        posLocation.setOther(posLocationOther);
                        break;
                    // A type without a case here still reaches the callback, carrying only its
                    // ordinal.
                    default:
                        // Do nothing
                        break;
                }

                // The callback gets the dialog itself so that it can dismiss it once the
                // PosLocation is handled.
                this.onLocationTypeSelectedEventListener.locationTypeSelectedEvent(registerPosLocationDialog, posLocation);
            });
        });

        registerPosLocationDialog.show();
    }


    /**
     * Shows the rows of the given type, hides the rest and empties the hidden inputs, so switching
     * back shows blank fields; the GPS branch leaves the coordinate fields as they are. It is also
     * called once before the dialog is shown to set the first layout, and a type with no case here
     * changes nothing.
     */
    private void showHideLocationInputs(LocationType selectedLocationType) {
        switch (selectedLocationType) {
            case GPS:
                gpsButtonTableRow.setVisibility(View.VISIBLE);
                axisXTableRow.setVisibility(View.VISIBLE);
                axisYTableRow.setVisibility(View.VISIBLE);
                cityTableRow.setVisibility(View.GONE);
                postalCodeTableRow.setVisibility(View.GONE);
                streetNameTableRow.setVisibility(View.GONE);
                buildingNumberTableRow.setVisibility(View.GONE);
                propertyRegistrationNumberTableRow.setVisibility(View.GONE);
                cityEditText.setText("");
                postalCodeEditText.setText("");
                streetNameEditText.setText("");
                buildingNumberEditText.setText("");
                propertyRegistrationNumberEditText.setText("");
                otherTableRow.setVisibility(View.GONE);
                otherEditText.setText("");
                break;
            case Address:
                cityTableRow.setVisibility(View.VISIBLE);
                postalCodeTableRow.setVisibility(View.VISIBLE);
                streetNameTableRow.setVisibility(View.VISIBLE);
                buildingNumberTableRow.setVisibility(View.VISIBLE);
                propertyRegistrationNumberTableRow.setVisibility(View.VISIBLE);
                gpsButtonTableRow.setVisibility(View.GONE);
                axisXTableRow.setVisibility(View.GONE);
                axisYTableRow.setVisibility(View.GONE);
                axisXEditText.setText("");
                axisYEditText.setText("");
                otherTableRow.setVisibility(View.GONE);
                otherEditText.setText("");
                break;
            case Other:
                otherTableRow.setVisibility(View.VISIBLE);
                gpsButtonTableRow.setVisibility(View.GONE);
                axisXTableRow.setVisibility(View.GONE);
                axisYTableRow.setVisibility(View.GONE);
                axisXEditText.setText("");
                axisYEditText.setText("");
                cityTableRow.setVisibility(View.GONE);
                postalCodeTableRow.setVisibility(View.GONE);
                streetNameTableRow.setVisibility(View.GONE);
                buildingNumberTableRow.setVisibility(View.GONE);
                propertyRegistrationNumberTableRow.setVisibility(View.GONE);
                cityEditText.setText("");
                postalCodeEditText.setText("");
                streetNameEditText.setText("");
                buildingNumberEditText.setText("");
                propertyRegistrationNumberEditText.setText("");
                break;
        }
    }

    /**
     * Request code 1 reaches the activity's permission callback; the dialog does not observe the
     * answer.
     */
    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(
                posLocationsListActivity,
                new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
                1);
    }

    /**
     * Can be called any number of times: after the first call the fields are null and the checks
     * skip the work. It leaves the button state to its callers.
     */
    private void stopLocationRequest() {
        // Cancel timeout
        if (locationTimeoutRunnable != null) {
            mainHandler.removeCallbacks(locationTimeoutRunnable);
            locationTimeoutRunnable = null;
        }

        // Stop updates
        if (locationManager != null && locationListener != null) {
            try {
                locationManager.removeUpdates(locationListener);
            } catch (SecurityException ignored) {
            }
        }

        locationListener = null;
        locationManager = null;
    }

    /**
     * Chooses between the cached GPS and network fixes: a null side yields the other, otherwise
     * the newer getTime() wins, and a tie keeps the first (GPS) argument.
     */
    private static Location pickBetterLast(Location a, Location b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        // Prefer more recent
        return (a.getTime() >= b.getTime()) ? a : b;
    }

    /**
     * A null candidate keeps the current best. When both report accuracy the smaller radius wins,
     * e.g. 20 m beats 35 m, and a tie keeps the current one. A fix that reports accuracy beats one
     * that does not. When neither does, the newer fix wins and a tie favours the candidate.
     */
    private static Location pickBetterCandidate(Location currentBest, Location candidate) {
        if (candidate == null) {
            return currentBest;
        }
        if (currentBest == null) {
            return candidate;
        }

        boolean currentHasAcc = currentBest.hasAccuracy();
        boolean candidateHasAcc = candidate.hasAccuracy();

        if (currentHasAcc && candidateHasAcc) {
            // Prefer better accuracy
            return (candidate.getAccuracy() < currentBest.getAccuracy()) ? candidate : currentBest;
        }

        // If only one has accuracy, prefer the one that has
        if (!currentHasAcc && candidateHasAcc) {
            return candidate;
        }
        if (currentHasAcc && !candidateHasAcc) {
            return currentBest;
        }

        // If neither has accuracy, prefer more recent
        return (candidate.getTime() >= currentBest.getTime()) ? candidate : currentBest;
    }

    /**
     * Null is never acceptable, a fix without accuracy always is, and otherwise the radius must be
     * at most 100 m, so 100.0 passes and 100.5 fails.
     */
    private static boolean isAcceptableAccuracy(Location location) {
        if (location == null) {
            return false;
        }
        // If provider doesn't report accuracy, accept what we got.
        if (!location.hasAccuracy()) {
            return true;
        }
        return location.getAccuracy() <= MAX_ACCEPTABLE_ACCURACY_METERS;
    }

    /**
     * Receives the dialog and the filled PosLocation when the user confirms with input that
     * parsed.
     */
    public interface OnLocationTypeSelectedEventListener {
        void locationTypeSelectedEvent(AlertDialog alertDialog, PosLocation posLocation);
    }
}
