/*
 * Tests the frame shared by the app's screens, using helpers inherited from ScreenTest. Every test
 * calls start first. drawer opens a drawer entry from a given screen and returns the screen that
 * opens. menu picks an options item and returns the screen it opens, or null when none opens. The
 * drawer test walks a chain, each step starting from the screen the previous step opened. The menu
 * test covers the screen items, a sync job start, a three-step permission flow before printer
 * setup, logout, and a user who lacks the settings privilege. The last test clears the logged-in
 * user and builds a screen directly.
 */
package hr.fenmera.adeopos.jobs.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.AnalyticsActivity;
import hr.fenmera.adeopos.activity.AuthenticationDataChangeActivity;
import hr.fenmera.adeopos.activity.EKasaStatusActivity;
import hr.fenmera.adeopos.activity.FiscalPeriodListActivity;
import hr.fenmera.adeopos.activity.LoginActivity;
import hr.fenmera.adeopos.activity.MeReportingActivity;
import hr.fenmera.adeopos.activity.MessagesActivity;
import hr.fenmera.adeopos.activity.PartnerListActivity;
import hr.fenmera.adeopos.activity.PosActivity;
import hr.fenmera.adeopos.activity.PosLocationsListActivity;
import hr.fenmera.adeopos.activity.PosUserListActivity;
import hr.fenmera.adeopos.activity.PrinterSetupBluetoothActivity;
import hr.fenmera.adeopos.activity.ReportingActivity;
import hr.fenmera.adeopos.activity.ResourceListActivity;
import hr.fenmera.adeopos.activity.SettingsActivity;
import hr.fenmera.adeopos.activity.TablesActivity;
import hr.fenmera.adeopos.activity.WarehouseBalanceActivity;
import hr.fenmera.adeopos.intentservice.PosJobIntentService;
import hr.fenmera.adeopos.start.Host;

/** The screen frame (BaseActivity): the drawer, the options menu and the lost-user guard. */
@RunWith(RobolectricTestRunner.class)
public class FrameTest extends ScreenTest {

    /** Each drawer entry opens its screen, and each screen has the drawer that leads on. */
    @Test
    public void drawerOpensEveryScreen() throws Exception {
        start();
        // The two arrays are paired by index and must keep the same length and order; PosActivity
        // comes last, so the chain ends on the sale screen again.
        Class<?>[] screens = {ResourceListActivity.class, PosUserListActivity.class, FiscalPeriodListActivity.class,
                PartnerListActivity.class, ReportingActivity.class, AnalyticsActivity.class, WarehouseBalanceActivity.class,
                TablesActivity.class, MeReportingActivity.class, PosLocationsListActivity.class, EKasaStatusActivity.class, PosActivity.class};
        // Each entry is an integer resource that holds the drawer position of its screen.
        int[] entries = {R.integer.nav_drawer_resource_list_activity_position, R.integer.nav_drawer_pos_user_list_activity_position,
                R.integer.nav_drawer_fiscal_period_list_activity_position, R.integer.nav_drawer_partner_list_activity_position,
                R.integer.nav_drawer_reporting_activity_position, R.integer.nav_drawer_analytics_activity_position,
                R.integer.nav_drawer_warehouse_balance_position, R.integer.nav_drawer_tables_activity_position,
                R.integer.nav_drawer_me_reporting_activity_position, R.integer.nav_drawer_cash_register_location_activity_position,
                R.integer.nav_drawer_ekasa_status_activity_position, R.integer.nav_drawer_pos_activity_position};
        Activity screen = pos;
        for (int i = 0; i < entries.length; i++) {
            // Each step starts from the screen the previous step opened, which proves every screen
            // carries the drawer.
            screen = drawer(screen, entries[i]);
            assertEquals(screens[i], screen.getClass());
        }
    }

    /** The menu's items open their screens or start their work; logout goes back to login; no settings without the privilege. */
    @Test
    public void menuOpensScreensAndLogsOut() throws Exception {
        start();
        assertEquals(MessagesActivity.class, menu(pos, R.id.menu_action_message).getClass());
        assertEquals(AuthenticationDataChangeActivity.class, menu(pos, R.id.menu_authentication_data_change).getClass());
        assertEquals(SettingsActivity.class, menu(pos, R.id.menu_app_settings).getClass());
        // The sync item opens no screen; it is checked through the service it starts.
        menu(pos, R.id.menu_sync_last_success);
        assertEquals(PosJobIntentService.class.getName(), Shadows.shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // printer setup asks for location, Bluetooth scan and connect one by one; the last grant opens the setup
        Shadows.shadowOf(pos).clickMenuItem(R.id.menu_printer_setup);
        // The three permission requests are answered one by one. Each is granted in the shadow
        // application and then reported with a zero-filled result array, and zero is the
        // platform's granted value.
        for (int i = 0; i < 3; i++) {
            ShadowActivity.PermissionsRequest request = Shadows.shadowOf(pos).getLastRequestedPermission();
            Shadows.shadowOf(app()).grantPermissions(request.requestedPermissions);
            pos.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        }
        Intent started;
        // Started activities are read until one names a component; the system permission screens
        // are queued first and name none.
        do {
            started = Shadows.shadowOf(pos).getNextStartedActivity(); // the system's permission screens, then the setup
        } while (started.getComponent() == null);
        assertEquals(PrinterSetupBluetoothActivity.class.getName(), started.getComponent().getClassName());

        Activity login = menu(pos, R.id.menu_action_logout);
        assertEquals(LoginActivity.class, login.getClass());
        // Logging out finishes the sale screen.
        assertTrue(pos.isFinishing());
        // The second user lacks the settings privilege, so the settings item opens no screen and a
        // dialog says why.
        Activity marko = Host.logIn(login, "marko", "marko123");
        assertNull(menu(marko, R.id.menu_app_settings));
        assertEquals(marko.getString(R.string.msg_user_no_privileges_generic), message(dialog()));
    }

    /** A screen that finds no logged-in user goes back to login. */
    @Test
    public void lostUserGoesBackToLogin() throws Exception {
        start();
        // With no user set, the screen is built through resume directly rather than from the
        // drawer, so its own guard is what sends it to login.
        app().getUserManager().setCurrentLoggedInUser(null);
        Activity screen = Robolectric.buildActivity(PartnerListActivity.class).create().start().postCreate(null).resume().get();
        assertTrue(screen.isFinishing());
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
