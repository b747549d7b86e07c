/*
 * Keeps one RFID reader from the factory for the screen's lifetime, initialised in onCreate and
 * closed in onDestroy. For the ACS reader it also looks up the USB manager and device, which the
 * getters return. Card numbers arrive as RfidCardNoDetectedEvent on the main thread and are saved
 * at once. Typed values are checked and saved only when the save button is pressed, which then
 * finishes the screen.
 */
package hr.fenmera.adeopos.activity;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.eventbus.events.RfidCardNoDetectedEvent;
import hr.fenmera.adeopos.helper.UsbHelper;
import hr.fenmera.adeopos.peripherals.rfid.IRfidReader;
import hr.fenmera.adeopos.peripherals.rfid.RfidReaderAcsImpl;
import hr.fenmera.adeopos.peripherals.rfid.RfidReaderFactory;
import hr.fenmera.adeoposlib.dao.generated.PosUser;
import hr.fenmera.adeoposlib.util.Md5Util;
import hr.fenmera.adeoposlib.util.StringUtils;

/**
 * The logged-in user changes their password and/or PIN, or holds a new RFID card to the reader.
 * Password and PIN are stored as MD5, like the ones the login compares, and the user is marked for
 * synchronization to the back office.
 */
public class AuthenticationDataChangeActivity extends CommonListActivity {

    private IRfidReader rfidReader;
    private UsbManager mUsbManager;
    private UsbDevice mUsbDevice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        // Returns before building anything when the base class has flagged an application restart.
        if (restartApplication) return;

        View view = LayoutInflater.from(this).inflate(R.layout.authentication_data_change_layout, null);
        EditText password = view.findViewById(R.id.auth_new_password);
        EditText passwordRepeat = view.findViewById(R.id.auth_new_password_repeat);
        EditText pin = view.findViewById(R.id.auth_new_pin);
        view.findViewById(R.id.auth_save).setOnClickListener(v -> save(password.getText().toString(),
                passwordRepeat.getText().toString(), pin.getText().toString()));
        addToContentFrame(view);

        rfidReader = RfidReaderFactory.getRfid(getApp());
        // Only the ACS reader gets the USB lookups; for any other reader both fields stay null.
        if (rfidReader instanceof RfidReaderAcsImpl) {
            mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
            mUsbDevice = UsbHelper.getAcsNfcDevice(mUsbManager);
        }
        rfidReader.init(this);
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate returned early for a restart, since the reader is created only after
        // that check.
        if (rfidReader != null) {
            rfidReader.close(this);
        }
        super.onDestroy();
    }

    public UsbManager getUsbManager() {
        return mUsbManager;
    }

    public UsbDevice getUsbDevice() {
        return mUsbDevice;
    }

    /** A card held to the reader becomes the user's RFID login. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RfidCardNoDetectedEvent event) {
        PosUser user = getLoggedInUser();
        // Saved straight away without confirmation, replacing any earlier card, and marked for
        // synchronization.
        user.setRfidIdentifier(event.cardNo);
        user.setSyncRequired(true);
        getApp().getDaoSession().getPosUserDao().update(user);
        Toast.makeText(this, R.string.auth_saved, Toast.LENGTH_SHORT).show();
    }

    private void save(String password, String passwordRepeat, String pin) {
        // Nothing is saved when both password and PIN are empty; either one alone is enough.
        if (StringUtils.isNullOrEmpty(password) && StringUtils.isNullOrEmpty(pin)) {
            Toast.makeText(this, R.string.auth_nothing_entered, Toast.LENGTH_SHORT).show();
            return;
        }
        // Also applies when only a PIN is entered: then the repeat must be empty too, e.g. PIN
        // "1234" with repeat "x" is rejected.
        if (!password.equals(passwordRepeat)) {
            Toast.makeText(this, R.string.auth_passwords_differ, Toast.LENGTH_SHORT).show();
            return;
        }
        // A PIN, when given, must have exactly the configured length, which the message shows.
        if (StringUtils.isNotEmpty(pin) && pin.length() != getResources().getInteger(R.integer.pin_length)) {
            Toast.makeText(this, getString(R.string.auth_pin_length, getResources().getInteger(R.integer.pin_length)), Toast.LENGTH_SHORT).show();
            return;
        }
        PosUser user = getLoggedInUser();
        // Only entered values are replaced; an empty field leaves the stored hash as it was.
        if (StringUtils.isNotEmpty(password)) {
            user.setPassword(Md5Util.md5Encode(password));
        }
        if (StringUtils.isNotEmpty(pin)) {
            user.setPin(Md5Util.md5Encode(pin));
        }
        user.setSyncRequired(true);
        getApp().getDaoSession().getPosUserDao().update(user);
        Toast.makeText(this, R.string.auth_saved, Toast.LENGTH_SHORT).show();
        finish();
    }
}
