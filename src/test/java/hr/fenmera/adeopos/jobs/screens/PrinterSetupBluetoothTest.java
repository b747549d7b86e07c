/*
 * Drives the printer setup screen through a whole Bluetooth flow on Robolectric's shadow adapter.
 * The test enables the adapter, marks one device as bonded, grants the location and Bluetooth
 * permissions, then opens the screen from the sale screen's options menu. Found-device and
 * bond-state events reach the screen as app-wide broadcasts through broadcast, which idles the
 * main looper so the screen's receivers have run before each assertion. The chosen printer is read
 * back from the application's basic data, which the screen writes.
 */
package hr.fenmera.adeopos.jobs.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeoposlib.util.StringUtils;

/** Bluetooth printer setup (PrinterSetupBluetoothActivity) with Robolectric's Bluetooth adapter. */
@RunWith(RobolectricTestRunner.class)
public class PrinterSetupBluetoothTest extends ScreenTest {

    /** A scan lists each device found once; a paired one is set as the printer; an unpaired one is paired and becomes the printer when bonded; clear removes it. */
    @Test
    public void scanPairAndSelect() throws Exception {
        start();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Robolectric's adapter starts disabled, and the assertion after the search click expects
        // discovery to be running, which needs it enabled.
        Shadows.shadowOf(adapter).setEnabled(true);
        BluetoothDevice paired = device("00:11:22:33:44:55", "Kitchen printer");
        BluetoothDevice unpaired = device("66:77:88:99:AA:BB", "Bar printer");
        // Only the first device is bonded, so selecting the second one has to go through pairing.
        Shadows.shadowOf(adapter).setBondedDevices(Collections.singleton(paired));
        // Granted before the screen opens, so it already holds them when it opens and when it
        // searches.
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        Activity setup = menu(pos, R.id.menu_printer_setup);
        TextView selected = setup.findViewById(R.id.bt_curr_selected_device);
        assertEquals(setup.getString(R.string.sct_bt_current_selected_text_none), selected.getText().toString());

        setup.findViewById(R.id.buttonSearch).performClick();
        assertTrue(adapter.isDiscovering());
        broadcast(BluetoothDevice.ACTION_FOUND, paired);
        broadcast(BluetoothDevice.ACTION_FOUND, unpaired);
        // The first device is reported a second time here, and the row count below checks that it
        // is not added twice.
        broadcast(BluetoothDevice.ACTION_FOUND, paired);
        // a bond reported before any row was tapped only refreshes its row
        Shadows.shadowOf(paired).setBondState(BluetoothDevice.BOND_BONDED);
        broadcast(BluetoothDevice.ACTION_BOND_STATE_CHANGED, paired);
        ListView devices = setup.findViewById(R.id.listViewDetected);
        // Two rows for three found broadcasts: one for each distinct device.
        assertEquals(2, devices.getAdapter().getCount());

        // Row 0 is the bonded device, which was found first. Confirming the dialog sets it as the
        // printer straight away, and discovery is cancelled.
        devices.performItemClick(null, 0, 0);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("00:11:22:33:44:55", app().getBasicData().getDeviceSelectedPrinterAddress());
        assertTrue(selected.getText().toString().contains("Kitchen printer"));
        assertFalse(adapter.isDiscovering());

        // Row 1 is the unbonded device. Confirming its dialog only starts pairing; it becomes the
        // printer once the bond-state broadcast below reports it as bonded.
        devices.performItemClick(null, 1, 1);
        press(AlertDialog.BUTTON_POSITIVE);
        Shadows.shadowOf(unpaired).setBondState(BluetoothDevice.BOND_BONDED);
        broadcast(BluetoothDevice.ACTION_BOND_STATE_CHANGED, unpaired);
        assertEquals("66:77:88:99:AA:BB", app().getBasicData().getDeviceSelectedPrinterAddress());
        assertEquals("Bar printer", app().getBasicData().getDeviceSelectedPrinterName());

        // Clearing removes both the stored address and the device name from the label.
        setup.findViewById(R.id.btn_clear_selected_printer).performClick();
        assertTrue(StringUtils.isNullOrEmpty(app().getBasicData().getDeviceSelectedPrinterAddress()));
        assertEquals(setup.getString(R.string.sct_bt_current_selected_text_none), selected.getText().toString());
    }

    /**
     * ShadowBluetoothDevice.newInstance creates a device for the address. The name is set on its
     * shadow so that getName returns it in the list and in the label.
     */
    private static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        Shadows.shadowOf(device).setName(name);
        return device;
    }

    /**
     * The device goes in EXTRA_DEVICE, the same extra the system's found and bond broadcasts
     * carry. Idling the main looper delivers the broadcast to the registered receivers before this
     * method returns.
     */
    private void broadcast(String action, BluetoothDevice device) {
        app().sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        ShadowLooper.idleMainLooper();
    }
}
