/*
 * Hosts the app's settings screen: the activity places a preference fragment in its content area
 * and, while visible, listens for changes to the default shared preferences. The fragment inflates
 * the preference XML, then removes, disables or validates entries based on the company's country,
 * the enabled integrations and the basic data held by the application object. Any saved change
 * makes the activity reload basic data, and some keys also trigger follow-up work. The listener is
 * registered in onResume and removed in onPause, so changes are only handled while the screen is
 * in front.
 */
package hr.fenmera.adeopos.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.asynctask.CheckCloudAndTaxAuthorityConnectionTask;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.util.IntegrationUtil;
import hr.fenmera.adeopos.util.PreferenceUtil;
import hr.fenmera.adeoposlib.util.StringUtils;
import hr.fenmera.adeoposlib.util.ValidationUtil;

/**
 * Activity shell that owns the change listener; all preference building is delegated to the nested
 * fragment.
 */
public class SettingsActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Default shared preferences of the application context, set in onCreate and used to register
     * and unregister this listener.
     */
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the base activity has flagged a restart, no fragment is attached and the
        // preferences field is not set.
        if (restartApplication) return;

        // Replacing android.R.id.content shows the fragment as the whole screen, without a
        // separate layout file.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, new AdeoPOSPreferencesFragment())
                .commit();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so no callback reaches an activity that is off
        // screen.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Runs for every key before the switch, so code that reads basic data after any change
        // sees the new value.
        getApp().loadBasicData();

        switch (key) {
            case "is_tables_filter_enabled":
                EventFireHelper.postStickyTableFilterSettingChangedEvent();
                // falls through: the fiscalization provider is reinitialized as well
            case "fiscalization_timeout_in_seconds":
                getApp().reinitFiscalizationProvider();
                break;
            // Both layout keys send the user to the login screen instead of updating this screen
            // in place; the fragment also uses these values when deciding which entries to show.
            case "is_horizontal_layout":
            case "is_order_location_enabled":
                redirectToLoginScreen(this);
                break;
        }
    }

    /**
     * Builds the preference list once per creation; every visibility and validation rule is fixed
     * at that point, apart from the weight barcode entry, which is toggled live.
     */
    public static class AdeoPOSPreferencesFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The XML must define every key looked up below; a missing key returns null, and the
            // casts and calls that follow would fail.
            addPreferencesFromResource(R.xml.preferences);

            final PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("settings_category");
            final CheckBoxPreference isHorizontalLayout = (CheckBoxPreference) findPreference("is_horizontal_layout");
            final EditTextPreference cardSlipPrintDelay = (EditTextPreference) findPreference("pos_card_slip_print_delay");
            final EditTextPreference fiscalPeriodDefaultDeposit = (EditTextPreference) findPreference("fiscal_period_default_deposit");
            final ListPreference listPreferenceReceiptDeleteType = (ListPreference) findPreference("receipt_delete_type");
            final CheckBoxPreference printOrderLocation = (CheckBoxPreference) findPreference("is_order_location_enabled");
            final ListPreference tablesNumOfCols = (ListPreference) findPreference("tables_num_of_cols");
            final CheckBoxPreference isTablesFilterEnabled = (CheckBoxPreference) findPreference("is_tables_filter_enabled");
            final CheckBoxPreference isPrintLastDepositEnabled = (CheckBoxPreference) findPreference("is_print_last_deposit_enabled");
            final CheckBoxPreference useCodeEntry = (CheckBoxPreference) findPreference("use_code_entry");
            final CheckBoxPreference isWeightBarcodeEnabled = (CheckBoxPreference) findPreference("is_weight_barcode_enabled");
            final EditTextPreference timeoutEditText = (EditTextPreference) findPreference("fiscalization_timeout_in_seconds");
            final CheckBoxPreference preferEsdc = (CheckBoxPreference) findPreference("prefer_esdc");
            final CheckBoxPreference printMerchantSlip = (CheckBoxPreference) findPreference("print_merchant_slip");

            // The horizontal layout toggle appears only when the resource flag for orientation
            // change is true.
            if(!getActivity().getResources().getBoolean(R.bool.orientation_change_avaliable)){
                preferenceCategory.removePreference(isHorizontalLayout);
            }

            // The card slip delay only matters when a card integration is active, so the entry is
            // removed otherwise.
            if (!IntegrationUtil.isAnyCardIntegrationOn(getApp())) {
                preferenceCategory.removePreference(cardSlipPrintDelay);
            }

            // When the cloud supplies the receipt delete type, the entry stays visible but cannot
            // be edited.
            if (getApp().getBasicData().getReceiptDeleteTypeReceivedFromCloud()) {
                listPreferenceReceiptDeleteType.setEnabled(false);
            }

            if (!getApp().getBasicData().isCompanyInSlovakia()) {
                preferenceCategory.removePreference(printMerchantSlip);
            }

            // Shows a numeric keyboard that also allows a decimal point; the change listener below
            // decides which values are kept.
            fiscalPeriodDefaultDeposit.setOnBindEditTextListener(editText -> editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL));
            // Returning false rejects the value and leaves the stored setting unchanged; the key
            // check always passes here, because this listener is only attached to this preference.
            fiscalPeriodDefaultDeposit.setOnPreferenceChangeListener((preference, valueObj) -> {
                if ("fiscal_period_default_deposit".equals(preference.getKey())) {
                    return ValidationUtil.isIntAndNotNegative(valueObj);
                }
                return true;
            });

            // Tapping this entry starts the signature code check screen through its intent,
            // without a click listener.
            findPreference("signature_code_check")
                    .setIntent(new Intent(getActivity(), SettingsSignatureCodeCheckActivity.class));
            findPreference("connection_check")
                    .setOnPreferenceClickListener(preference -> {
                        // Runs on the thread pool executor rather than the default serial one, so
                        // it is not queued behind other AsyncTasks.
                        new CheckCloudAndTaxAuthorityConnectionTask(getActivity())
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        // Returning false lets the preference continue its normal click handling.
                        return false;
                    });
            // Kept only for Croatia and the AL/ME group, the two cases
            // SettingsSignatureCodeCheckActivity handles.
            if (!getApp().getBasicData().isCompanyInCroatia() && !getApp().getBasicData().isCompanyInALOrME()) {
                preferenceCategory.removePreference(findPreference("signature_code_check"));
            }
            if (!getApp().getBasicData().isCompanyInCroatia() && !getApp().getBasicData().isCompanyInSerbia()) {
                preferenceCategory.removePreference(findPreference("connection_check"));
            }

            // Table entries need both order location permission and horizontal layout; the next
            // check removes the table entries again when isOrderLocationEnabledAndAllowed is
            // false, even if this check passed.
            if (!getApp().getBasicData().isOrderLocationAllowed() || !getApp().getBasicData().isHorizontalLayout()) {
                preferenceCategory.removePreference(printOrderLocation);
                preferenceCategory.removePreference(tablesNumOfCols);
                preferenceCategory.removePreference(isTablesFilterEnabled);
            }

            if (!getApp().getBasicData().isOrderLocationEnabledAndAllowed()) {
                preferenceCategory.removePreference(tablesNumOfCols);
                preferenceCategory.removePreference(isTablesFilterEnabled);
            }

            // With the advanced POS period enabled, the last deposit print option is hidden.
            if (getApp().getBasicData().isAdvancedPosPeriodEnabled()) {
                preferenceCategory.removePreference(isPrintLastDepositEnabled);
            }

            // The weight barcode option only exists while code entry is on; the listener below
            // keeps this in sync as the user toggles it.
            if (!getApp().getBasicData().isUseCodeEntry()) {
                preferenceCategory.removePreference(isWeightBarcodeEnabled);
            }
            // The new value arrives before it is saved, so the entry is added or removed at once
            // instead of waiting for a reload.
            useCodeEntry.setOnPreferenceChangeListener((preference, newValue) -> {
                boolean value = (boolean)newValue;

                if (value) {
                    preferenceCategory.addPreference(isWeightBarcodeEnabled);
                } else {
                    // Writes false first so that weight barcode handling cannot stay on after its
                    // entry disappears.
                    PreferenceUtil.setSharedPreferenceValue(getActivity(), "is_weight_barcode_enabled", false);
                    preferenceCategory.removePreference(isWeightBarcodeEnabled);
                }

                return true;
            });

            timeoutEditText.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                @Override
                public void onBindEditText(@NonNull EditText editText) {
                    // The signed number flag lets a minus sign be typed; the range check below
                    // still rejects negative values.
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                }
            });

            timeoutEditText.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String value = (String)newValue;

                    try {
                        // Accepts whole seconds from 5 to 60 inclusive, for example "30" is saved
                        // while "4", "61" and "" are rejected.
                        if (!StringUtils.isNullOrEmpty(value) && Integer.valueOf(value) >= 5 && Integer.valueOf(value) <= 60) {
                            return true;
                        }
                    } catch (NumberFormatException e) {
                        // Text that is not an integer, such as "1.5", is rejected without a
                        // message.
                        return false;
                    }

                    return false;
                }
            });

            // ESDC preference is relevant only for Serbian companies.
            if (!getApp().getBasicData().isCompanyInSerbia()) {
                preferenceCategory.removePreference(preferEsdc);
            }

            // Accepts whole seconds from 0 to 60 inclusive; "61" or "abc" show the same toast and
            // are not saved.
            cardSlipPrintDelay.setOnPreferenceChangeListener((preference, newValue) -> {
                String stringValue = newValue.toString();
                try {
                    int intValue = Integer.parseInt(stringValue);
                    if(intValue >= 0 && intValue <= 60) {
                        return true;
                    } else {
                        Toast.makeText(getContext(),
                                R.string.preference_pos_card_slip_print_delay_validation_error,
                                Toast.LENGTH_SHORT).show();
                        return false;
                    }
                } catch (NumberFormatException e) {
                    Toast.makeText(getContext(),
                            R.string.preference_pos_card_slip_print_delay_validation_error,
                            Toast.LENGTH_SHORT).show();
                    return false;
                }
            });
        }

        /**
         * Casts the activity's application context; it needs the fragment to be attached,
         * otherwise getActivity returns null.
         */
        private AdeoPOSApplication getApp() {
            return (AdeoPOSApplication) getActivity().getApplicationContext();
        }
    }
}
