/*
 * Runs the app the way a user does: launch returns the created and resumed activity, following at
 * once when it finishes by starting another, and follow polls a screen for the next started
 * activity while letting real time and the main looper advance. logIn and activateAndLogIn build
 * on these two, and show prints visible texts and renders a PNG of the window. All waits use 100
 * ms ticks of Thread.sleep followed by idling the main looper, so background threads get real time
 * and their posted results reach the UI.
 */
package hr.fenmera.adeopos.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.LoginActivity;
import server.cloud.CloudBackOfficeServer;

/**
 * Runs the program under Robolectric the way a user goes: the launcher's LoginActivity, the screens it
 * starts, the steps a user takes. Used by ProgramStart and by the job tests.
 */
public final class Host {

    /** Codes of the cloud stand-in's data file (one-time each per server instance). */
    public static final String OTP = "482915";
    public static final String USER = "ana";
    public static final String PASSWORD = "ana123";

    private Host() {
    }

    /** The cloud back office stand-in on the port the app's cloud_endpoint names. */
    public static CloudBackOfficeServer startCloud() throws Exception {
        // Serves the data file as it is, with no parameters changed.
        CloudBackOfficeServer cloud = new CloudBackOfficeServer(CloudBackOfficeServer.DEFAULT_PORT, CloudBackOfficeServer.DATA_FILE);
        cloud.start();
        return cloud;
    }

    /** Launcher -> ActivationActivity -> code -> LoginActivity -> user name and password -> PosActivity. */
    public static Activity activateAndLogIn() throws Exception {
        // Sent without CATEGORY_LAUNCHER, unlike StartSteps.launcher.
        Activity screen = launch(new Intent(Intent.ACTION_MAIN).setClassName("hr.fenmera.adeopos", LoginActivity.class.getName()));
        ((EditText) screen.findViewById(R.id.activation_code)).setText(OTP);
        screen.findViewById(R.id.button_activate).performClick();
        // Continues with whatever screen follow returns, which is the login screen once activation
        // hands over.
        screen = follow(screen, 60);
        return logIn(screen, USER, PASSWORD);
    }

    public static Activity logIn(Activity login, String user, String password) throws Exception {
        ((EditText) login.findViewById(R.id.editText1)).setText(user);
        ((EditText) login.findViewById(R.id.editText2)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
        // Waits up to 30 s for the sale screen.
        return follow(login, 30);
    }

    /** Lets the looper and the background work run until the screen starts another one, or the time is up. */
    public static Activity follow(Activity screen, int seconds) throws Exception {
        // Each tick sleeps 100 ms real time, then runs the due main-looper tasks; seconds * 10
        // ticks, so 60 means about 60 s, and the original screen comes back on timeout.
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                return launch(next);
            }
        }
        return screen;
    }

    /** Creates, starts and resumes the screen an intent names; a screen that hands over at once is followed. */
    public static Activity launch(Intent intent) throws Exception {
        // The intent must name a component, since the activity class is loaded from its class
        // name; setup() takes the activity through create, start and resume.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        ShadowLooper.idleMainLooper();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        // Recurses only when the new activity finishes while starting another; a screen that
        // starts another but stays open is returned itself.
        if (next != null && activity.isFinishing()) {
            return launch(next);
        }
        return activity;
    }

    /** Idles the main looper while background work finishes, for up to the given time. */
    public static void idleFor(long millis) throws Exception {
        // Works in 100 ms steps rounded up, so 150 runs two ticks, 200 ms.
        for (long waited = 0; waited < millis; waited += 100) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Prints the screen's texts and writes a PNG of its window to target/screens/. */
    public static void show(Activity activity) throws Exception {
        View window = activity.getWindow().getDecorView();
        System.out.println("=== " + activity.getClass().getSimpleName());
        printTexts(window);
        // The window is measured and laid out at a fixed 1280 × 800 before drawing, independent of
        // the device configuration.
        int width = 1280, height = 800;
        window.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(picture: " + png.getPath() + ")");
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
