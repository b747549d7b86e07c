/*
 * Shared helpers for the cloud job tests, all driven on the Robolectric main looper. sell taps an
 * item and Finish, opens a shift when asked, and polls the database for the new receipt. sync
 * clicks the menu item, runs the service it started and reads the outcome dialog's errors. The
 * dialog lookup searches showing dialogs' view trees for text, and field reads private state by
 * reflection.
 */
package hr.fenmera.adeopos.jobs.cloud;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.start.Host;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.Resource;

/** Steps the cloud job tests share: selling an item, synchronizing, running a started service, reading a stand-in. */
final class Till {

    /**
     * Only static helpers; no instances.
     */
    private Till() {
    }


    /**
     * The cast holds because the tests run with the program's application class.
     */
    static AdeoPOSApplication app(Activity activity) {
        return (AdeoPOSApplication) activity.getApplication();
    }

    /** Taps the item and Finish (opening a shift first when the POS asks for one); returns the issued receipt. */
    static Receipt sell(Activity pos, String item) throws Exception {
        // The receipt count before the sale lets the loop below see when a new one is written.
        int before = app(pos).getDaoSession().getReceiptDao().loadAll().size();
        GridView grid = pos.findViewById(R.id.resource_grid);
        // Every grid entry with the name is clicked, so duplicate names add each match.
        for (int i = 0; i < grid.getCount(); i++) {
            if (item.equals(((Resource) grid.getItemAtPosition(i)).getName())) {
                // No view is needed; the position doubles as the item id.
                grid.performItemClick(null, i, i);
            }
        }
        finish(pos);
        // Null when no shift is open-required; otherwise the shift is opened and Finish is pressed
        // again.
        AlertDialog openShift = dialog(pos.getString(R.string.msg_period_open_required));
        if (openShift != null) {
            openShift.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.follow(pos, 5).findViewById(R.id.fab).performClick();
            finish(pos);
        }
        List<Receipt> receipts = app(pos).getDaoSession().getReceiptDao().loadAll();
        // Polls up to 100 times, 100 ms apart, until loadAll returns more receipts than before.
        // The last element is taken as the new one.
        for (int i = 0; i < 100 && receipts.size() == before; i++) {
            Host.idleFor(100);
            receipts = app(pos).getDaoSession().getReceiptDao().loadAll();
        }
        return receipts.get(receipts.size() - 1);
    }

    private static void finish(Activity pos) {
        // Also lets delayed work from the previous step run before the click.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // past the button's double-tap guard
        pos.findViewById(R.id.button_fiskal_cancel).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Menu > Synchronize; returns the errors the outcome dialog lists. */
    static ArrayList<String> sync(Activity pos) throws Exception {
        Shadows.shadowOf(pos).clickMenuItem(R.id.menu_sync_last_success);
        // The menu click only records the service start, so it is run here by hand.
        runStartedService(pos.getApplication());
        // Polls up to 100 times, 100 ms apart, for the outcome fragment by its tag, then dismisses
        // it so later dialogs are not hidden behind it.
        for (int i = 0; i < 100; i++) {
            Host.idleFor(100);
            DialogFragment outcome = (DialogFragment) ((FragmentActivity) pos).getSupportFragmentManager()
                    .findFragmentByTag("SynchronizationMessageDialogFragment");
            if (outcome != null) {
                outcome.dismiss();
                ShadowLooper.idleMainLooper();
                // The error list comes from the fragment's arguments; the callers read an empty
                // list as a successful sync.
                return outcome.requireArguments().getStringArrayList("errors");
            }
        }
        throw new AssertionError("no synchronization outcome");
    }

    /** Runs the service the program last started (Robolectric only records the start). */
    static void runStartedService(Application app) throws Exception {
        // Takes the next recorded start; it is null if nothing was started, and the next line then
        // fails.
        Intent intent = Shadows.shadowOf(app).getNextStartedService();
        Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
                .create().startCommand(0, 1);
    }

    /** The newest showing dialog that shows the text, or null. */
    static AlertDialog dialog(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from newest to oldest, so a dialog reopened with the same text wins over an older
        // one.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i) instanceof AlertDialog && shows(dialogs.get(i).getWindow().getDecorView(), text)) {
                return (AlertDialog) dialogs.get(i);
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        // contentEquals compares the characters only, so styled text still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // Depth-first search through every child view, down to the leaves.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** What a stand-in kept (its private field). */
    static Object field(Object target, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the object's own class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
