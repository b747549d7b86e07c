package hr.fenmera.adeopos.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeoposlib.dao.generated.PosUser;
import hr.fenmera.adeoposlib.util.Md5Util;
import hr.fenmera.adeoposlib.util.StringUtils;

/**
 * The logged-in user changes their password and/or PIN. Both are stored as MD5, like the ones the
 * login compares, and the user is marked for synchronization to the back office.
 */
public class AuthenticationDataChangeActivity extends CommonListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        if (restartApplication) return;

        View view = LayoutInflater.from(this).inflate(R.layout.authentication_data_change_layout, null);
        EditText password = view.findViewById(R.id.auth_new_password);
        EditText passwordRepeat = view.findViewById(R.id.auth_new_password_repeat);
        EditText pin = view.findViewById(R.id.auth_new_pin);
        view.findViewById(R.id.auth_save).setOnClickListener(v -> save(password.getText().toString(),
                passwordRepeat.getText().toString(), pin.getText().toString()));
        addToContentFrame(view);
    }

    private void save(String password, String passwordRepeat, String pin) {
        if (StringUtils.isNullOrEmpty(password) && StringUtils.isNullOrEmpty(pin)) {
            Toast.makeText(this, R.string.auth_nothing_entered, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!password.equals(passwordRepeat)) {
            Toast.makeText(this, R.string.auth_passwords_differ, Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isNotEmpty(pin) && pin.length() != getResources().getInteger(R.integer.pin_length)) {
            Toast.makeText(this, getString(R.string.auth_pin_length, getResources().getInteger(R.integer.pin_length)), Toast.LENGTH_SHORT).show();
            return;
        }
        PosUser user = getLoggedInUser();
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
