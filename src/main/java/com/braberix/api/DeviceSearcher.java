package com.braberix.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Tries to find bluetooth devices which can be paired with the Android device.
 *
 */
final class DeviceSearcher {
    static void listBluetoothDevicesAsync(BluetoothAdapter bluetoothAdapter) {
        searchDevices(bluetoothAdapter);
    }

    /* Does the device discovery */
    private static void searchDevices(BluetoothAdapter bt) {
        try {
            // A running discovery is cancelled first so that a fresh one can be started.
            if (bt.isDiscovering()) {
                bt.cancelDiscovery();
            }
            Logger.Log("Starting discovery");
            // Results arrive asynchronously through the platform's discovery broadcasts, not
            // through a return value.
            bt.startDiscovery();
        } catch (Exception e) {
            // Failures are only logged; the caller gets no signal.
            Logger.Log(LogLevel.Debug, "An error occurred while listing devices: " + e.getMessage());
        }
    }

    /**
     * Returns a list of paired Bluetooth devices.
     *
     * @param bluetoothAdapter the bluetooth Adapter
     * @return a list of paired bt devices
     */
    static List<Device> getPairedDevices(BluetoothAdapter bluetoothAdapter) {
        List<Device> result = new ArrayList<>();

        // A null adapter, as on hardware without Bluetooth, yields an empty list.
        if (bluetoothAdapter != null) {
            try {

                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

                for (BluetoothDevice device : pairedDevices) {
                    String deviceName = device.getName();
                    String deviceAddress = device.getAddress();
                    // Paired devices get an empty shared secret, so getConnection may later apply
                    // the global one.
                    result.add(new Device(deviceName, deviceAddress, "", ConnectionMethod.BLUETOOTH));
                }

            } catch (Exception e) {
                Logger.Log(LogLevel.Debug, "An error occurred while listing devices: " + e.getMessage());
            }
        }

        return result;
    }
}
