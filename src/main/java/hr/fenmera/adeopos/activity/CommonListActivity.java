/*
 * Keeps the options menu it is given and rebuilds the main POS menu into it on demand.
 */
package hr.fenmera.adeopos.activity;

import android.view.Menu;

import hr.fenmera.adeopos.R;

/**
 * Base of the list screens opened from the drawer. The options menu is the main POS menu; a
 * screen swaps it for its own item menu while a row is selected and calls setMainMenu to get the
 * main one back.
 */
public abstract class CommonListActivity extends BaseActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so setMainMenu can rebuild it later, outside this callback.
        this.menu = menu;
        setMainMenu();
        return true;
    }

    public void setMainMenu() {
        // Null before the options menu has been created, in which case nothing happens.
        if (menu != null) {
            // Cleared first so the items of a screen's own menu do not stay next to the main
            // items.
            menu.clear();
            getMenuInflater().inflate(R.menu.action_buttons_pos_main, menu);
            // Each helper adjusts one item of the inflated main menu, such as the user name or the
            // message bell.
            showHideOpenCashDrawerMenuItem(menu);
            showHideSetupPrinterMenuItem(menu);
            showHideRestartPrinterMenuItem(menu);
            showUserNameOnMenuItem(menu);
            showHideUpdateBraberixDeviceMenuItem(menu);
            showHideMessageBellMenuItem(menu);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setBackgroundDrawable(getColorDrawable(R.color.action_bar_default));
            }
        }
    }
}
