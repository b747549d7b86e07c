/*
 * Holds scan results for a list view. update is called as devices are found again and keeps one
 * entry per MAC address, while getView shows each device as a name line and a MAC line with its
 * state.
 */
package hr.fenmera.adeopos.gui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.helper.bluetooth.BluetoothDeviceModel;

import java.util.ArrayList;

/**
 * Bluetooth devices found by the printer setup scan: name, MAC address and whether it is paired or
 * the chosen printer. A device is one row per MAC address; update replaces the row with the same
 * address.
 */
public class BluetoothDeviceListViewAdapter extends ArrayAdapter<BluetoothDeviceModel> {

    public BluetoothDeviceListViewAdapter(Context context, ArrayList<BluetoothDeviceModel> devices) {
        super(context, R.layout.bluetooth_device_list_item, devices);
    }

    public void update(BluetoothDeviceModel device) {
        for (int i = 0; i < getCount(); i++) {
            // Addresses are compared ignoring case, so the lower- and upper-case forms of one
            // address count as one device.
            if (getItem(i).getMacAddress().equalsIgnoreCase(device.getMacAddress())) {
                // Removing and inserting at the same index keeps the row in place, e.g. a device
                // at row 2 found again stays at row 2 with its new data.
                remove(getItem(i));
                insert(device, i);
                return;
            }
        }
        // An address not yet listed is appended at the end.
        add(device);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; every text is set below, so no old content remains.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.bluetooth_device_list_item, parent, false);
        BluetoothDeviceModel device = getItem(position);
        ((TextView) view.findViewById(R.id.bt_device_name)).setText(device.getName());
        // Being the chosen printer takes precedence over being paired. With neither, the state is
        // empty and the MAC line ends in a space.
        String state = device.isSelecetedAsPrinter() ? getContext().getString(R.string.bt_device_printer)
                : device.isPaired() ? getContext().getString(R.string.bt_device_paired) : "";
        ((TextView) view.findViewById(R.id.bt_device_mac)).setText(device.getMacAddress() + " " + state);
        return view;
    }
}
