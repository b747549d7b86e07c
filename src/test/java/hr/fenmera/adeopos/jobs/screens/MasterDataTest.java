/*
 * Tests the master-data screens. Each test calls start, opens a screen from the drawer or the
 * options menu, drives it, and checks both the screen's list and the matching manager in the app,
 * so a change must reach storage as well as the adapter. The starting counts, such as seven items,
 * three users and one partner, come from the activated database. Background work is awaited with
 * fixed Host.idleFor waits rather than completion signals. The location test first switches the
 * country to SK through country, and the message test runs the sync service by hand to receive its
 * message.
 */
package hr.fenmera.adeopos.jobs.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.PosActivity;
import hr.fenmera.adeopos.helper.PartnerValidator;
import hr.fenmera.adeopos.intentservice.PosJobIntentService;
import hr.fenmera.adeopos.start.Host;
import hr.fenmera.adeoposlib.dao.generated.Partner;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.provider.fiscalization.FiscalState;
import hr.fenmera.adeoposlib.provider.fiscalization.LocationType;
import hr.fenmera.adeoposlib.repository.filter.MessageFilter;
import hr.fenmera.adeoposlib.repository.filter.ResourceFilter;

/** Master data screens, each opened from its drawer entry or menu item, showing the activated database's data. */
@RunWith(RobolectricTestRunner.class)
public class MasterDataTest extends ScreenTest {

    /** The items, searchable; the add-item dialog names the groups, checks its fields, saves the item through the back office and lists it. */
    @Test
    public void resourcesListAndAdd() throws Exception {
        start();
        Activity resources = drawer(pos, R.integer.nav_drawer_resource_list_activity_position);
        ListView list = resources.findViewById(R.id.list_view);
        // The activated data holds seven items; typing wine and idling for the search to run
        // narrows the list to one.
        assertEquals(7, list.getAdapter().getCount());
        ((EditText) resources.findViewById(R.id.list_search)).setText("wine");
        Host.idleFor(200);
        assertEquals(1, list.getAdapter().getCount());
        ((EditText) resources.findViewById(R.id.list_search)).setText("");

        resources.findViewById(R.id.fab).performClick();
        Dialog add = dialog();
        ((EditText) add.findViewById(R.id.editText_resource_property_name)).setText("Lemonade");
        // Saving with only a name refuses with the empty-code message in a separate dialog, which
        // is dismissed before the fields are completed.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(resources.getString(R.string.msg_resource_code_empty), message(dialog()));
        dialog().dismiss();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the save button takes one tap a second
        ((EditText) add.findViewById(R.id.editText_resource_property_code)).setText("005");
        ((EditText) add.findViewById(R.id.resource_price)).setText("2.50");
        ((Spinner) add.findViewById(R.id.resource_vat_tax)).setSelection(1);
        Spinner group = add.findViewById(R.id.resource_group);
        assertEquals("Drinks", ((TextView) group.getAdapter().getView(1, null, group)).getText().toString());
        ((AlertDialog) add).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idleFor(1000);
        // The seven items plus Lemonade make eight once the back office has answered.
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("005", app().getPosManager().getResourceManager().find(new ResourceFilter()).stream()
                .filter(r -> "Lemonade".equals(r.getName())).findFirst().get().getCode());
    }

    /** The POS users and the partners; PartnerValidator passes the partner and names what a wrong one lacks. */
    @Test
    public void usersAndPartners() throws Exception {
        start();
        // The activated database holds three POS users.
        assertEquals(3, ((ListView) drawer(pos, R.integer.nav_drawer_pos_user_list_activity_position).findViewById(R.id.list_view)).getAdapter().getCount());
        Activity partners = drawer(pos, R.integer.nav_drawer_partner_list_activity_position);
        ListAdapter rows = ((ListView) partners.findViewById(R.id.list_view)).getAdapter();
        assertEquals(1, rows.getCount());
        Partner partner = (Partner) rows.getItem(0);
        // A null result means the partner passes validation.
        assertNull(validate(partner));
        // A number differing only in its last digit is refused, and the message names the number
        // and the identification type's label.
        partner.setIdentificationNumber("69435151531");
        assertEquals(partners.getString(R.string.validation_partner_id_number_not_valid, "69435151531",
                partner.getPartnerIdentificationType().getLabel()), validate(partner));
        // With the valid number back, an address of a single space counts as missing and gives the
        // required-field warning.
        partner.setIdentificationNumber("69435151530");
        partner.setAddress(" ");
        assertEquals(partners.getString(R.string.partner_property_required_warning), validate(partner));
    }

    /**
     * Validates with the partner's own identification type and country and the company's country
     * code; the result is null when valid or the message to show.
     */
    private String validate(Partner partner) {
        BasicData basicData = app().getBasicData();
        return PartnerValidator.validate(partner, partner.getPartnerIdentificationType(), partner.getCountry(), basicData.getCompanyCountryCode(),
                app(), app().getPosManager().getCountryManager(), basicData);
    }

    /** Slovakia: a cash register location is registered through the fiscalization provider and listed; not with an empty mandatory field. */
    @Test
    public void posLocationRegistered() throws Exception {
        start();
        country("SK");
        Activity locations = drawer(pos, R.integer.nav_drawer_cash_register_location_activity_position);
        locations.findViewById(R.id.fab).performClick();
        Dialog register = dialog();
        ((AlertDialog) register).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(locations.getString(R.string.msg_pos_location_field_missing, locations.getString(R.string.pos_location_city_label)),
                ShadowToast.getTextOfLatestToast());
        assertTrue(register.isShowing());
        ((AlertDialog) register).getListView().performItemClick(null, LocationType.GPS.ordinal(), 0);
        ((EditText) register.findViewById(R.id.pos_location_axis_x)).setText("48.1486");
        ((EditText) register.findViewById(R.id.pos_location_axis_y)).setText("17.1077");
        ((AlertDialog) register).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idleFor(500);
        assertEquals(1, ((ListView) locations.findViewById(R.id.list_view)).getAdapter().getCount());
        // The single stored location must be in the Registered fiscal state.
        assertEquals(FiscalState.Registered.name(), app().getPosManager().getPosLocationManager().getAllPosLocations().get(0).getFiscalState());
    }

    /** Tables: the button adds one by name, a long press deletes it. */
    @Test
    public void tablesAddAndDelete() throws Exception {
        start();
        Activity tables = drawer(pos, R.integer.nav_drawer_tables_activity_position);
        tables.findViewById(R.id.fab).performClick();
        // Saving without typing a name gives a table named 1.
        press(AlertDialog.BUTTON_POSITIVE);
        ListView list = tables.findViewById(R.id.list_view);
        assertEquals("1", list.getAdapter().getItem(0));
        assertEquals(1, app().getPosManager().getOrderLocationManager().getAllTables().size());
        // The long-click listener is called directly with no view at position 0; the positive
        // button of the confirm dialog then deletes the table.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(app().getPosManager().getOrderLocationManager().getAllTables().isEmpty());
    }

    /** Messages come with a sync; the unread one rings the menu's bell and shows in bold; a tap shows it and marks it read. */
    @Test
    public void messageShownAndRead() throws Exception {
        start();
        // With no unread messages, the menu has no bell item.
        assertNull(pos.findViewById(R.id.menu_action_message));
        menu(pos, R.id.menu_sync_last_success);
        // The recorded start of the sync service is run by hand so the message actually arrives.
        Robolectric.buildService(PosJobIntentService.class, Shadows.shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
        Host.idleFor(2000);
        assertNotNull(pos.findViewById(R.id.menu_action_message));
        Activity messages = menu(pos, R.id.menu_action_message);
        ListView list = messages.findViewById(R.id.list_view);
        // The first row is built straight from the adapter to read its title and type style.
        TextView title = list.getAdapter().getView(0, null, list).findViewById(R.id.message_title);
        assertEquals("Welcome", title.getText().toString());
        // The unread message's title is shown in bold.
        assertEquals(Typeface.BOLD, title.getTypeface().getStyle());
        list.performItemClick(null, 0, 0);
        assertEquals("Your POS is connected to the back office.", message(dialog()));
        // Tapping the row shows the message and marks it read, so no unread messages remain.
        assertTrue(app().getPosManager().getMessageManager().find(new MessageFilter().setIsRead(false)).isEmpty());
        Host.idleFor(300);
        // After a short idle the menu is rebuilt and the bell is gone.
        assertNull(pos.findViewById(R.id.menu_action_message));
    }

    /** The user changes password and PIN (refused while the passwords differ or the PIN is short) and logs in with the new password. */
    @Test
    public void authenticationDataChanged() throws Exception {
        start();
        Activity change = menu(pos, R.id.menu_authentication_data_change);
        ((EditText) change.findViewById(R.id.auth_new_password)).setText("novo123");
        ((EditText) change.findViewById(R.id.auth_new_password_repeat)).setText("novo12");
        change.findViewById(R.id.auth_save).performClick();
        assertEquals(change.getString(R.string.auth_passwords_differ), ShadowToast.getTextOfLatestToast());
        ((EditText) change.findViewById(R.id.auth_new_password_repeat)).setText("novo123");
        ((EditText) change.findViewById(R.id.auth_new_pin)).setText("432");
        change.findViewById(R.id.auth_save).performClick();
        assertEquals(change.getString(R.string.auth_pin_length, 4), ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());
        ((EditText) change.findViewById(R.id.auth_new_pin)).setText("4321");
        change.findViewById(R.id.auth_save).performClick();
        // With matching passwords and a four-digit PIN, the save succeeds and the screen finishes.
        assertTrue(change.isFinishing());

        Activity login = menu(pos, R.id.menu_action_logout);
        ((EditText) login.findViewById(R.id.editText1)).setText(Host.USER);
        ((EditText) login.findViewById(R.id.editText2)).setText(Host.PASSWORD);
        login.findViewById(R.id.buttonLogin).performClick();
        Host.idleFor(1000);
        // The old password no longer logs in; only the new one reaches the sale screen.
        assertEquals(login.getString(R.string.msg_username_and_password_error), ShadowToast.getTextOfLatestToast());
        assertEquals(PosActivity.class, Host.logIn(login, Host.USER, "novo123").getClass());
    }
}
