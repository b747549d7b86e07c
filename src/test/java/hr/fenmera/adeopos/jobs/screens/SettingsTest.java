/*
 * Exercises the settings screen, which is opened from the sale screen's options menu. settings
 * finds its PreferenceFragmentCompat. enter fills and confirms a text preference's dialog. change
 * ticks a preference that takes effect through a new login and returns the new sale screen. pages
 * lists the pager's fragments by the tag the pager gives them, so a layout switch is checked
 * through the fragment classes the sale screen built.
 */
package hr.fenmera.adeopos.jobs.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.LoginActivity;
import hr.fenmera.adeopos.activity.TablesActivity;
import hr.fenmera.adeopos.fragment.PosFragmentHorizontalMain;
import hr.fenmera.adeopos.fragment.PosFragmentHorizontalTables;
import hr.fenmera.adeopos.fragment.PosFragmentReceiptList;
import hr.fenmera.adeopos.fragment.PosFragmentVerticalMain;
import hr.fenmera.adeopos.fragment.PosFragmentVerticalReceiptItems;
import hr.fenmera.adeopos.start.Host;

/** Settings (SettingsActivity, preferences XML, validators, connection check) and the sale screen's two layouts by the setting. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ScreenTest {

    /** The sale pages inflate vertically; the layout setting (back through login) makes them horizontal, and with tables on
     *  (allowed by the back office) the tables page joins them, whose button opens the tables screen's add dialog. */
    @Test
    public void settingsSwitchSalePages() throws Exception {
        // The tables setting only works when the back office allows order locations, so that value
        // is changed in the data before activation.
        start("is_order_location_allowed", "true");
        assertEquals(List.of(PosFragmentVerticalMain.class, PosFragmentVerticalReceiptItems.class, PosFragmentReceiptList.class), pages(pos));
        // A new sale screen comes out of the login, so pos is replaced and app() and the later
        // taps use that screen.
        pos = change(pos, "is_horizontal_layout");
        assertEquals(List.of(PosFragmentHorizontalMain.class, PosFragmentReceiptList.class), pages(pos));
        pos = change(pos, "is_order_location_enabled");
        assertEquals(List.of(PosFragmentHorizontalMain.class, PosFragmentHorizontalTables.class, PosFragmentReceiptList.class), pages(pos));
        // The tables page's button starts the tables screen. That screen shows its add dialog once
        // it is launched, and the dialog's title is checked.
        pos.findViewById(R.id.btn_define_tables).performClick();
        assertEquals(TablesActivity.class, next(pos).getClass());
        assertEquals(pos.getString(R.string.table_add_title), ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    /** Ticks a setting that takes effect through the login screen, and logs in again. */
    private static Activity change(Activity pos, String key) throws Exception {
        // menu launches the settings screen, and settings takes its preference fragment from it.
        PreferenceFragmentCompat settings = settings(menu(pos, R.id.menu_app_settings));
        settings.findPreference(key).performClick();
        // The preference click makes the settings screen start the login screen, and next launches
        // it.
        Activity login = next(settings.requireActivity());
        assertEquals(LoginActivity.class, login.getClass());
        return Host.logIn(login, Host.USER, Host.PASSWORD);
    }

    /** The pager's pages, each with its view. */
    private static List<Class<?>> pages(Activity pos) {
        List<Class<?>> pages = new ArrayList<>();
        for (Fragment page : ((FragmentActivity) pos).getSupportFragmentManager().getFragments()) {
            // The tag prefix is the one FragmentPagerAdapter gives its pages, so other fragments
            // are not counted. Each page must already have its view inflated. The order of the
            // list is the fragment manager's order.
            if (page.getTag() != null && page.getTag().startsWith("android:switcher:")) {
                assertNotNull(page.getView());
                pages.add(page.getClass());
            }
        }
        return pages;
    }

    private static PreferenceFragmentCompat settings(Activity screen) {
        for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PreferenceFragmentCompat) return (PreferenceFragmentCompat) fragment;
        }
        // An assertion error, so a missing preferences fragment fails the test with a clear cause.
        throw new AssertionError("no preferences");
    }

    /** Entries that don't apply to a Croatian company are left out; the deposit and timeout validators keep what they refuse from being stored; a new shift takes the default deposit. */
    @Test
    public void settingsValidated() throws Exception {
        start();
        PreferenceFragmentCompat settings = settings(menu(pos, R.id.menu_app_settings));
        // With the default Croatian company data, these two preferences are removed and the
        // signature code check stays.
        assertNull(settings.findPreference("prefer_esdc"));
        assertNull(settings.findPreference("print_merchant_slip"));
        assertNotNull(settings.findPreference("signature_code_check"));
        enter(settings, "fiscal_period_default_deposit", "25");
        // The deposit validator refuses -5, so the 25 entered just before stays stored.
        enter(settings, "fiscal_period_default_deposit", "-5");
        // The timeout validator refuses 4, and the assertion below expects the stored 10 to
        // remain.
        enter(settings, "fiscalization_timeout_in_seconds", "4");
        assertEquals("25", ((EditTextPreference) settings.findPreference("fiscal_period_default_deposit")).getText());
        assertEquals("10", ((EditTextPreference) settings.findPreference("fiscalization_timeout_in_seconds")).getText());
        // Opening a shift from the shifts screen uses the default deposit that was just saved.
        drawer(pos, R.integer.nav_drawer_fiscal_period_list_activity_position).findViewById(R.id.fab).performClick();
        assertEquals(25.0, app().getPosManager().getFiscalPeriodManager().getAllFiscalPeriods().get(0).getDeposit(), 0.001);
    }

    /** Types a value into a text setting's dialog and confirms it. */
    private static void enter(PreferenceFragmentCompat settings, String key, String value) {
        // The click opens the EditTextPreference dialog, whose field has the platform id
        // android.R.id.edit.
        settings.findPreference(key).performClick();
        ((EditText) dialog().findViewById(android.R.id.edit)).setText(value);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    /** The connection check asks the cloud and the tax authority (here the mock provider) and tells both results. */
    @Test
    public void connectionCheck() throws Exception {
        start();
        PreferenceFragmentCompat settings = settings(menu(pos, R.id.menu_app_settings));
        settings.findPreference("connection_check").performClick();
        // The check asks both services in the background, so the test waits before reading the
        // dialog.
        Host.idleFor(1000);
        assertEquals(pos.getString(R.string.connection_check_result, pos.getString(R.string.cloud_connection_check_ok),
                pos.getString(R.string.tax_administration_connection_check_ok)), message(dialog()));
        // With the server stopped, only the cloud part of the message changes; the tax authority
        // part is still reported as ok.
        cloud.stop();
        settings.findPreference("connection_check").performClick();
        Host.idleFor(1000);
        assertEquals(pos.getString(R.string.connection_check_result, pos.getString(R.string.cloud_connection_check_not_ok),
                pos.getString(R.string.tax_administration_connection_check_ok)), message(dialog()));
    }
}
