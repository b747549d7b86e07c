/*
 * Lets the user scan for nearby Bluetooth devices, pair or unpair them, and pick one as the
 * printer. The chosen printer's name, address and driver type are kept in shared preferences.
 * onCreate wires the views and registers a receiver for adapter on/off changes. Starting a scan
 * registers a second receiver, which fills two lists kept in the same order: the raw
 * BluetoothDevice list and the list adapter's display models. A row click uses its position to
 * index the raw list. Pairing and unpairing go through reflective calls, and every change to the
 * stored printer fires a printer-data-changed event.
 */
package hr.fenmera.adeopos.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.gui.adapter.BluetoothDeviceListViewAdapter;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.MessageDialogFragmentCancelOk;
import hr.fenmera.adeopos.helper.BroadcastReceiverHelper;
import hr.fenmera.adeopos.helper.bluetooth.BluetoothDeviceModel;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeopos.util.PreferenceUtil;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;

/**
 * Activity for bluetooth printer selection
 */
public class PrinterSetupBluetoothActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tag passed to LoggingUtil when a reflective bond call fails.
     */
    public static String TAG = "PrinterSetupBluetoothActivity";

    /**
     * Driver type written by setPrinter next to the name and address; every printer picked on this
     * screen gets this same value.
     */
    private static final String BLUETOOTH_DRIVER = "RongtaBT";
    private static final int ACCESS_FINE_LOCATION_REQUEST_CODE = 1;
    private TextView btNotSupportedText;
    private Button btnScanForBtDevices;
    private Button btnTurnOnBt;
    private Button btnClearSelectedPrinter;
    private Button btnTestPrint;
    private View devicesList;
    private TextView currSelectedDevice;

    /**
     * Display models shown in the list view; rows are appended and updated only by the device
     * receiver and cleared when a scan starts.
     */
    private BluetoothDeviceListViewAdapter listViewAdapter;
    /**
     * Devices in the same order as the adapter rows, so row N of the list view is element N here;
     * both lists are always cleared and appended together to keep that alignment.
     */
    private ArrayList<BluetoothDevice> arrayListBluetoothDevices;

    private BroadcastReceiver mBluetoothDeviceReceiver;
    private BroadcastReceiver mBluetoothOnOffReceiver;

    /**
     * True from a scan start until the user cancels, clicks a row or discovery finishes; it
     * decides whether the scan button starts or cancels discovery.
     */
    private boolean scanInProgress;
    /**
     * Null on hardware without Bluetooth; onResume then hides the scan, enable and list views, and
     * no receiver is created.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Device from the last row click, kept in a field because the dialog callbacks and the
     * bond-state broadcast run later and compare against it.
     */
    private BluetoothDevice bdDevice;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.printer_setup_bt_device_list_layout);

        // Views, lists and receivers are set up only when the base-class flag restartApplication
        // is false; otherwise these fields stay null.
        if (!restartApplication) {
            ListView listViewDetected = findViewById(R.id.listViewDetected);
            btnClearSelectedPrinter = findViewById(R.id.btn_clear_selected_printer);
            btnTestPrint = findViewById(R.id.btn_test_print);
            this.btnScanForBtDevices = findViewById(R.id.buttonSearch);
            this.btnTurnOnBt = findViewById(R.id.buttonOn);
            this.devicesList = findViewById(R.id.btDevicesWrapper);
            this.btNotSupportedText = findViewById(R.id.bluetooth_not_supprted);
            this.currSelectedDevice = findViewById(R.id.bt_curr_selected_device);

            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            arrayListBluetoothDevices = new ArrayList<>();
            // The adapter starts empty; rows only appear once a scan delivers ACTION_FOUND or
            // bond-state broadcasts.
            listViewAdapter = new BluetoothDeviceListViewAdapter(this, new ArrayList<BluetoothDeviceModel>());
            listViewDetected.setAdapter(listViewAdapter);
            ListItemClicked listItemClicked = new ListItemClicked();
            listViewAdapter.notifyDataSetChanged();

            scanInProgress = false;

            this.btnClearSelectedPrinter.setOnClickListener(this);
            this.btnTestPrint.setOnClickListener(this);
            this.btnTurnOnBt.setOnClickListener(this);
            this.btnScanForBtDevices.setOnClickListener(this);

            listViewDetected.setOnItemClickListener(listItemClicked);

            // The on/off receiver is registered once here, while the device receiver is only
            // created now and is registered on the first scan. The device receiver is unregistered
            // in onStop and the on/off receiver in onDestroy, both through the safe helper, which
            // means one of them may not be registered at that point.
            if (mBluetoothAdapter != null) {
                mBluetoothDeviceReceiver = new BluetoothDeviceBroadcastReceiver();
                mBluetoothOnOffReceiver = new BluetoothOnOffBroadcastReceiver();

                IntentFilter intentFilter = new IntentFilter();

                intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                registerReceiver(mBluetoothOnOffReceiver, intentFilter);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Without an adapter, every Bluetooth control is hidden and the selected-printer block
        // too, so nothing that dereferences mBluetoothAdapter can be reached from these views.
        if (mBluetoothAdapter == null) {
            this.btNotSupportedText.setVisibility(View.VISIBLE);
            this.btnTurnOnBt.setVisibility(View.INVISIBLE);
            this.btnScanForBtDevices.setVisibility(View.INVISIBLE);
            this.devicesList.setVisibility(View.INVISIBLE);
            findViewById(R.id.selected_device_layout).setVisibility(View.INVISIBLE);
        } else {
            // getPrinter gives null when no address is stored, which yields the "none" text and
            // hides the clear and test buttons.
            BluetoothDeviceModel selectedPrinter = getPrinter();
            setCurrentSelectedDeviceText(selectedPrinter);
            currentDeviceSelectedShowHide(selectedPrinter);
            showHideOnBtOnOff();
        }
    }

    @Override
    protected void onStop() {
        BroadcastReceiverHelper.safeUnregisterReceiver(this, mBluetoothDeviceReceiver);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        BroadcastReceiverHelper.safeUnregisterReceiver(this, mBluetoothOnOffReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View btn) {
        switch (btn.getId()) {
            case R.id.btn_clear_selected_printer:
                OnClickBtnClearSelectedPrinter();
                break;
            case R.id.btn_test_print:
                // The activity only fires an event carrying the test text built by the print
                // manager; it does not print anything itself.
                EventFireHelper.firePrintTestPrintEvent(getPrintManager().getTestPrinterText(getApp()));
                break;
            case R.id.buttonOn:
                OnClickBtnTurnOnBt();
                break;
            case R.id.buttonSearch:
                OnClickBtnScanForBtDevices();
                break;
            default:
                break;
        }
    }


    /**
     * Stops discovery, then branches on bond state and on whether the device is the stored
     * printer. A paired printer offers only unpairing, and another paired device offers a choice
     * between selecting it and unpairing. An unpaired device offers pairing, and it becomes the
     * printer only when the later BOND_BONDED broadcast matches bdDevice.
     */
    class ListItemClicked implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView adapterView, View view, int position, long id) {
            scanInProgress = false;
            mBluetoothAdapter.cancelDiscovery();
            btnScanForBtDevices.setText(R.string.sct_bt_start_scan);

            // The click position indexes the raw device list, which is correct only while both
            // lists stay aligned.
            bdDevice = arrayListBluetoothDevices.get(position);
            boolean isPaired = isDevicePaired(bdDevice.getAddress());
            // The address comparison ignores case, matching how every lookup in this class
            // compares addresses.
            boolean isSelectedAsPrinter = bdDevice.getAddress().equalsIgnoreCase(getBasicData().getDeviceSelectedPrinterAddress());

            if (isPaired) {
                DialogInterface.OnClickListener printerUnpair = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int btn) {
                        // The stored printer and its text are cleared before the reflective
                        // unbond, so a failing removeBond is only logged and still leaves no
                        // printer selected.
                        removePrinter();
                        setCurrentSelectedDeviceText(null);
                        currentDeviceSelectedShowHide(null);

                        try {
                            PrinterSetupBluetoothActivity.this.removeBond(bdDevice);
                        } catch (Exception e) {
                            LoggingUtil.e(TAG, e);
                        }
                    }
                };

                DialogInterface.OnClickListener printerSelectPair = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int btn) {
                        // The device is already paired here, so the model is built with both the
                        // paired and the selected-as-printer flags set.
                        BluetoothDeviceModel item = new BluetoothDeviceModel(bdDevice.getName(), bdDevice.getAddress(), true, true);

                        setPrinter(bdDevice.getName(), BLUETOOTH_DRIVER, bdDevice.getAddress());
                        setCurrentSelectedDeviceText(item);
                        currentDeviceSelectedShowHide(item);

                        // Writes the device read from this index back into the same slot, keeping
                        // the raw list in step with the adapter row refreshed next.
                        arrayListBluetoothDevices.set(position, bdDevice);
                        listViewAdapter.update(item);
                        listViewAdapter.notifyDataSetChanged();
                    }
                };

                if (isSelectedAsPrinter) {
                    MessageDialogFragmentCancelOk.show(getSupportFragmentManager(), getString(R.string.message_alert_title_info),
                            getString(R.string.sct_bt_pair_dialog_text_unpair), printerUnpair);
                } else {
                    MessageDialogFragmentCancelOk.show(getSupportFragmentManager(), getString(R.string.message_alert_title_info),
                            getString(R.string.sct_bt_click_select_action), R.string.sct_bt_click_select_action_action_pair_and_set, printerSelectPair,
                            R.string.sct_bt_click_select_action_action_unpair, printerUnpair);
                }
            } else {
                // Starts pairing only; the outcome arrives as ACTION_BOND_STATE_CHANGED in the
                // device receiver, which a scan has registered because rows exist only after a
                // scan.
                DialogInterface.OnClickListener select = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int btn) {
                        try {
                            createBond(bdDevice);
                        } catch (Exception ignore) {
                            LoggingUtil.e(TAG, ignore);
                        }
                    }
                };
                MessageDialogFragmentCancelOk.show(getSupportFragmentManager(), getString(R.string.message_alert_title_info),
                        getString(R.string.sct_bt_select_and_pair_dialog_text), select);
            }

        }
    }

    /**
     * Reacts to STATE_ON and STATE_OFF only, so the transitional turning-on and turning-off states
     * leave the views alone. A missing extra defaults to ERROR, which matches no case.
     */
    class BluetoothOnOffBroadcastReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // The default ERROR value for a missing extra matches no case in the switch, so
                // the views stay as they are.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                    case BluetoothAdapter.STATE_OFF:
                        showHideOnBtOnOff();
                        break;
                }
            }
        }
    }

    /**
     * Handles discovery end, found devices and bond changes. For the device broadcasts it builds a
     * model whose paired flag comes from the adapter's bonded set and whose selected flag comes
     * from the stored printer address. It then finds the device's index by address.
     */
    class BluetoothDeviceBroadcastReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                scanInProgress = false;
                btnScanForBtDevices.setText(R.string.sct_bt_start_scan);
            } else {
                BluetoothDevice bb = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                boolean isPaired = isDevicePaired(bb.getAddress());
                boolean isSelectedAsPrinter = bb.getAddress().equalsIgnoreCase(getBasicData().getDeviceSelectedPrinterAddress());

                BluetoothDeviceModel item = new BluetoothDeviceModel(bb.getName(), bb.getAddress(), isPaired, isSelectedAsPrinter);

                Integer itPos = getIndexOfDeviceInList(bb.getAddress());

                // A new address is appended to both lists in the same order, while a repeat
                // replaces the entry in place. For example, device A found again at index 0
                // updates row 0, so each address appears once.
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    if (itPos == null) {
                        listViewAdapter.add(item);
                        listViewAdapter.notifyDataSetChanged();
                        arrayListBluetoothDevices.add(bb);
                    } else {
                        listViewAdapter.update(item);
                        listViewAdapter.notifyDataSetChanged();
                        arrayListBluetoothDevices.set(itPos, bb);
                    }
                } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                    // When the bond that completes belongs to the device the user asked to pair,
                    // it is stored as the printer here. This is the second half of the createBond
                    // flow.
                    if (bb.getBondState() == BluetoothDevice.BOND_BONDED) {
                        if (bdDevice != null && bb.getAddress().equalsIgnoreCase(bdDevice.getAddress())) {
                            setPrinter(bdDevice.getName(), BLUETOOTH_DRIVER, bdDevice.getAddress());
                            item.setSelecetedAsPrinter(true);
                            setCurrentSelectedDeviceText(item);
                            currentDeviceSelectedShowHide(item);
                        }

                        if (itPos == null) {
                            listViewAdapter.add(item);
                            listViewAdapter.notifyDataSetChanged();
                            arrayListBluetoothDevices.add(bb);
                        } else {
                            arrayListBluetoothDevices.set(itPos, bb);
                            listViewAdapter.update(item);
                            listViewAdapter.notifyDataSetChanged();
                        }
                    } else if (bb.getBondState() == BluetoothDevice.BOND_NONE && itPos != null) {
                        arrayListBluetoothDevices.set(itPos, bb);
                        listViewAdapter.update(item);
                        listViewAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * The stored printer is unbonded only if its address is in the current scan list; it is
     * cleared from preferences either way. For example, with no scan since opening the screen, the
     * list is empty, so only the stored values are removed.
     */
    private void OnClickBtnClearSelectedPrinter() {
        BluetoothDeviceModel selPrinter = this.getPrinter();
        BluetoothDevice unpairDevice = null;

        if (selPrinter != null && StringUtils.isNotEmpty(selPrinter.getMacAddress())) {
            unpairDevice = getDeviceFromList(selPrinter.getMacAddress());
        }

        if (unpairDevice != null) {
            try {
                PrinterSetupBluetoothActivity.this.removeBond(unpairDevice);
            } catch (Exception e) {
                LoggingUtil.e(TAG, e);
            }
        }

        removePrinter();
        setCurrentSelectedDeviceText(null);
        currentDeviceSelectedShowHide(null);
    }

    /**
     * Asks the system to enable Bluetooth only when it is off; the views switch once the on/off
     * receiver sees STATE_ON.
     */
    private void OnClickBtnTurnOnBt() {
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
        }
    }

    /**
     * A start clears both lists so indices begin again at 0, registers the device receiver for
     * found, bond-change and discovery-finished broadcasts, and then starts discovery. A second
     * press cancels discovery; the receiver stays registered until onStop.
     */
    private void OnClickBtnScanForBtDevices() {
        Log.i("Log", "in the start searching method");

        if (!scanInProgress) {
            scanInProgress = true;

            arrayListBluetoothDevices.clear();
            listViewAdapter.clear();
            listViewAdapter.notifyDataSetChanged();

            IntentFilter intentFilterNearOff = new IntentFilter();
            intentFilterNearOff.addAction(BluetoothDevice.ACTION_FOUND);
            intentFilterNearOff.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            intentFilterNearOff.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            registerReceiver(mBluetoothDeviceReceiver, intentFilterNearOff);

            mBluetoothAdapter.startDiscovery();
            this.btnScanForBtDevices.setText(R.string.sct_bt_cancel_scan);
        } else {
            scanInProgress = false;
            mBluetoothAdapter.cancelDiscovery();
            this.btnScanForBtDevices.setText(R.string.sct_bt_start_scan);
        }
    }

    /**
     * Returns a boxed Integer so that null can mean "not found", which stays distinct from a match
     * at index 0. The search is a linear pass with case-insensitive matching.
     */
    private Integer getIndexOfDeviceInList(String address) {
        for (int i = 0; i < arrayListBluetoothDevices.size(); i++) {
            BluetoothDevice bd = arrayListBluetoothDevices.get(i);

            if (address.equalsIgnoreCase(bd.getAddress())) {
                return i;
            }
        }

        return null;
    }

    /**
     * Uses the same case-insensitive match as getIndexOfDeviceInList but returns the device
     * itself, or null when the address is not in the current scan.
     */
    private BluetoothDevice getDeviceFromList(String address) {
        for (int i = 0; i < arrayListBluetoothDevices.size(); i++) {
            BluetoothDevice bd = arrayListBluetoothDevices.get(i);

            if (address.equalsIgnoreCase(bd.getAddress())) {
                return arrayListBluetoothDevices.get(i);
            }
        }

        return null;
    }

    /**
     * The clear and test buttons are shown only when a printer exists and Bluetooth is on;
     * INVISIBLE keeps their layout space.
     */
    private void currentDeviceSelectedShowHide(BluetoothDeviceModel model) {
        if (model != null && mBluetoothAdapter.isEnabled()) {
            this.btnClearSelectedPrinter.setVisibility(View.VISIBLE);
            this.btnTestPrint.setVisibility(View.VISIBLE);
        } else {
            this.btnClearSelectedPrinter.setVisibility(View.INVISIBLE);
            this.btnTestPrint.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The text has two lines, with the name label and name followed by the MAC label and address;
     * a null model shows the "none" string.
     */
    private void setCurrentSelectedDeviceText(BluetoothDeviceModel model) {
        if (model != null) {
            currSelectedDevice.setText(String.format("%s %s \n%s %s",
                    getString(R.string.sct_bt_current_selected_text_name), model.getName(),
                    getString(R.string.sct_bt_current_selected_text_mac), model.getMacAddress()));
        } else {
            currSelectedDevice.setText(getString(R.string.sct_bt_current_selected_text_none));
        }
    }

    /**
     * A match against the adapter's bonded set ignores case; an empty set gives false.
     */
    private boolean isDevicePaired(String address) {
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

        if (pairedDevices.size() > 0) {
            for (BluetoothDevice tmp : pairedDevices) {
                if (tmp.getAddress().equalsIgnoreCase(address)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Builds the model from the stored address and name, always flagged as selected, with the
     * paired flag taken from the current bonded set; an empty address gives null.
     */
    private BluetoothDeviceModel getPrinter() {
        BluetoothDeviceModel model = null;
        String printerMac = getBasicData().getDeviceSelectedPrinterAddress();

        if (StringUtils.isNotEmpty(printerMac)) {
            model = new BluetoothDeviceModel();
            model.setMacAddress(printerMac);
            model.setName(getBasicData().getDeviceSelectedPrinterName());
            model.setSelecetedAsPrinter(true);
            model.setPaired(isDevicePaired(printerMac));
        }

        return model;
    }

    /**
     * Writes the three preference keys that removePrinter deletes and then fires the event, so
     * listeners can reload the printer data.
     */
    private void setPrinter(String printerName, String printerType, String printerAddress) {
        PreferenceUtil.setSharedPreferenceValue(getApp(), "device_selected_printer_type", printerType);
        PreferenceUtil.setSharedPreferenceValue(getApp(), "device_selected_printer_address", printerAddress);
        PreferenceUtil.setSharedPreferenceValue(getApp(), "device_selected_printer_name", printerName);
        EventFireHelper.firePrinterDataChangedEvent();
    }

    private void removePrinter() {
        PreferenceUtil.removeSharedPreference(getApp(), "device_selected_printer_type");
        PreferenceUtil.removeSharedPreference(getApp(), "device_selected_printer_address");
        PreferenceUtil.removeSharedPreference(getApp(), "device_selected_printer_name");
        EventFireHelper.firePrinterDataChangedEvent();
    }

    /**
     * Looks up createBond by name on BluetoothDevice and invokes it on the given device; any
     * reflection or invocation failure is thrown to the caller, which logs it.
     */
    private boolean createBond(BluetoothDevice btDevice) throws Exception {
        Class class1 = Class.forName("android.bluetooth.BluetoothDevice");
        Method createBondMethod = class1.getMethod("createBond");
        Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
        return returnValue;
    }

    /**
     * removeBond is not part of the public BluetoothDevice API, so it is reached by reflection in
     * the same way as createBond, and its failures are thrown to the caller.
     */
    private boolean removeBond(BluetoothDevice btDevice) throws Exception {
        Class class1 = Class.forName("android.bluetooth.BluetoothDevice");
        Method createBondMethod = class1.getMethod("removeBond");
        Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
        return returnValue;
    }

    /**
     * Shows either the enable button or the scan button with the device list, depending on whether
     * the adapter is currently on.
     */
    private void showHideOnBtOnOff() {
        if (this.mBluetoothAdapter.isEnabled()) {
            this.btnTurnOnBt.setVisibility(View.INVISIBLE);
            this.btnScanForBtDevices.setVisibility(View.VISIBLE);
            this.devicesList.setVisibility(View.VISIBLE);
        } else {
            this.btnTurnOnBt.setVisibility(View.VISIBLE);
            this.btnScanForBtDevices.setVisibility(View.INVISIBLE);
            this.devicesList.setVisibility(View.INVISIBLE);
        }
    }
}
