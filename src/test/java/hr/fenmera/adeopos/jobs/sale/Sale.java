/*
 * Helpers that drive the app's screens the way a user would. They find a fragment, switch pager
 * pages, tap a view by its visible text, type into fields, read dialogs, start the print service
 * and move activities through their lifecycle. Most helpers idle the main looper after acting, so
 * queued UI work runs before the caller asserts. tap also lets a full second of looper time pass.
 * Lists only create rows after a measure and layout, so swipeTo and dialog lay views out at a
 * fixed 1280 by 800 before anything is searched. cloud starts a server on a temporary copy of the
 * server's data file with chosen parameter values.
 */
package hr.fenmera.adeopos.jobs.sale;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.FiscalPeriodListActivity;
import hr.fenmera.adeopos.activity.PosActivity;
import hr.fenmera.adeopos.service.PrintService;
import hr.fenmera.adeopos.start.Host;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import server.cloud.CloudBackOfficeServer;

/** The steps a cashier takes on the sale pages: find a page, tap a text, read the current receipt. */
final class Sale {

    private Sale() {
    }

    /** The cloud stand-in on its port, its data file's parameters set. */
    static CloudBackOfficeServer cloud(Map<String, String> parameters) throws Exception {
        // The data file is read whole and parsed as JSON; it must hold a Parameters array of
        // objects with Key and Value fields.
        String text = new String(Files.readAllBytes(Paths.get(CloudBackOfficeServer.DATA_FILE)), StandardCharsets.UTF_8);
        JsonObject data = JsonParser.parseString(text).getAsJsonObject();
        for (JsonElement parameter : data.getAsJsonArray("Parameters")) {
            String key = parameter.getAsJsonObject().get("Key").getAsString();
            // Only parameters already in the file are overwritten; map keys the file lacks are
            // ignored and no parameter is added.
            if (parameters.containsKey(key)) parameter.getAsJsonObject().addProperty("Value", parameters.get(key));
        }
        // A temporary copy is written so the shared data file is never changed; the JVM deletes
        // the copy when it exits.
        Path file = Files.createTempFile("cloud-data", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        file.toFile().deleteOnExit();
        // The server is started on the default port before it is returned, and the caller must
        // stop it.
        CloudBackOfficeServer cloud = new CloudBackOfficeServer(CloudBackOfficeServer.DEFAULT_PORT, file.toString());
        cloud.start();
        return cloud;
    }

    static <F extends Fragment> F page(Activity pos, Class<F> type) {
        // Idling first lets pending fragment transactions commit, so newly added fragments are
        // found. The first fragment of the type wins; none gives an AssertionError.
        ShadowLooper.idleMainLooper();
        for (Fragment f : ((FragmentActivity) pos).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Shows the page (0 sale, last the receipt list) laid out, as after a swipe. */
    static void swipeTo(Activity pos, int page) {
        ((ViewPager) pos.findViewById(R.id.viewpager)).setCurrentItem(page, false);
        // Idling runs the page change, and the layout then makes the new page's lists build their
        // rows.
        ShadowLooper.idleMainLooper();
        layOut(pos.getWindow().getDecorView());
    }

    /** Taps the view (or the adapter item, not a field) whose text is the given one; a second goes by, as between a user's taps. */
    static void tap(View root, String text) {
        if (!tapIn(root, text)) throw new AssertionError("nothing shows " + text);
        // A second of looper time lets guards that refuse a repeated tap within a second accept
        // the caller's next tap, and runs delayed work the tap posted.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    static void tap(Dialog dialog, String text) {
        tap(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first, first match wins; an invisible view and everything under it are skipped. For an
     * AdapterView, each item view is built fresh from the adapter, so items are found even when
     * not laid out, and the item is clicked by position. For a RecyclerView only attached children
     * are searched, so it must be laid out and scrolled to the row. A TextView must match the
     * whole text exactly, and EditText is excluded so field contents are never tapped.
     */
    private static boolean tapIn(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                View item = list.getAdapter().getView(i, null, list);
                if (shows(item, text)) return list.performItemClick(item, i, list.getItemIdAtPosition(i));
            }
            return false;
        }
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), text)) return list.getChildAt(i).performClick();
            }
            return false;
        }
        if (view instanceof TextView && !(view instanceof EditText) && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tapIn(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Unlike tapIn, this ignores visibility and also matches EditText; any TextView in the subtree
     * whose whole text equals the given one counts.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView) return text.contentEquals(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Picks the entry that shows the text in a spinner. */
    static void choose(Spinner spinner, String text) {
        // The first entry whose built view shows the text is selected, and the looper idles so the
        // selection listener runs; no match throws.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (shows(spinner.getAdapter().getView(i, null, spinner), text)) {
                spinner.setSelection(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no " + text + " to choose");
    }

    /**
     * The text is set directly, with no key events or looper idling. The root must contain a
     * TextView with this id.
     */
    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Lays the view out on a tablet-sized screen, so lists make their rows. */
    static void layOut(View view) {
        // EXACTLY specs force the view to exactly 1280 by 800, whatever size it asks for.
        view.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1280, 800);
    }

    static Dialog dialog() {
        ShadowLooper.idleMainLooper();
        // The most recently created dialog is returned after pending work runs, and it is laid out
        // so tap can find its buttons and list rows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        layOut(dialog.getWindow().getDecorView());
        return dialog;
    }

    /** The message of the dialog shown last. */
    static String message() {
        // android.R.id.message is the message view of the platform's alert dialog layout, so this
        // works for dialogs built that way.
        return text(dialog().getWindow().getDecorView(), android.R.id.message);
    }

    static Receipt receipt(Activity pos) {
        return ((PosActivity) pos).getReceiptManager().getCurrentReceipt();
    }

    /** Opens a shift the way the shifts screen of the drawer does, and leaves that screen. */
    static void openShift(Activity pos) throws Exception {
        // The shifts screen is launched on its own; its floating button opens the shift, then
        // close ends the screen so the sale screen is the current one again.
        Activity shifts = Host.launch(new Intent(pos, FiscalPeriodListActivity.class));
        shifts.findViewById(R.id.fab).performClick();
        close(shifts);
    }

    /**
     * The screen's window gets the focus, as on a device, and the print service it then starts is
     * run (Robolectric only records the start).
     */
    static void runPrintService(Activity screen) {
        // Window focus makes the screen start the print service. Started services are read off the
        // queue, skipping others, until PrintService is found or the queue is empty.
        screen.onWindowFocusChanged(true);
        Intent started;
        do {
            started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started != null && !PrintService.class.getName().equals(started.getComponent().getClassName()));
        if (started == null) throw new AssertionError("the print service was not started");
        // The recorded start is not run by itself, so the service is created here.
        Robolectric.setupService(PrintService.class);
    }

    /** The screen goes to the background and comes back (e.g. after another screen). */
    static void pauseAndResume(Activity activity) {
        // Resume goes through the hidden performResume method with the arguments false and back,
        // so it depends on that signature in the SDK the tests run on.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false), ReflectionHelpers.ClassParameter.from(String.class, "back"));
        ShadowLooper.idleMainLooper();
    }

    /** Leaves the screen for good: pause, stop, destroy. */
    static void close(Activity activity) {
        // Pause, stop and destroy are called in lifecycle order, then the looper idles so work
        // posted while closing runs.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
        ShadowLooper.idleMainLooper();
    }

    /** Idles until the background work (tax service, lists) has answered. */
    static void settle() throws Exception {
        // A fixed wait rather than a completion signal, so work that takes longer than this wait
        // surfaces as failing assertions.
        Host.idleFor(1500);
    }
}
