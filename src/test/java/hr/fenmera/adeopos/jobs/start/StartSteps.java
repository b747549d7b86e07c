/*
 * Helpers the start tests share beside Host: a cloud server whose data file has chosen parameters
 * replaced, a launch that sends the home screen's exact intent, reading the open message dialog,
 * and tapping a button by its text. startCloud copies the data file into a temporary file so edits
 * never touch the shared file, and the server it returns must be stopped by the caller before
 * another takes the same port.
 */
package hr.fenmera.adeopos.jobs.start;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import hr.fenmera.adeopos.activity.LoginActivity;
import hr.fenmera.adeopos.start.Host;
import server.cloud.CloudBackOfficeServer;

/** Steps of the start path the job tests share (beside Host). */
final class StartSteps {

    private StartSteps() {
    }

    /** The cloud data file read as JSON. */
    static JsonObject cloudData() throws Exception {
        // The whole file is read as UTF-8; the path is resolved against the working directory.
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(CloudBackOfficeServer.DATA_FILE)), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The cloud stand-in on the app's port, serving its data file with these parameters (key, value, ...) changed. */
    static CloudBackOfficeServer startCloud(String... keyValues) throws Exception {
        JsonObject data = cloudData();
        // keyValues holds key at i and value at i + 1; every parameter with a matching Key is
        // changed, and a key with no match is left out without error.
        for (int i = 0; i < keyValues.length; i += 2) {
            for (JsonElement parameter : data.getAsJsonArray("Parameters")) {
                if (parameter.getAsJsonObject().get("Key").getAsString().equals(keyValues[i])) {
                    parameter.getAsJsonObject().addProperty("Value", keyValues[i + 1]);
                }
            }
        }
        // The temporary file goes under target, which must exist, and deleteOnExit removes it when
        // the JVM ends.
        File file = File.createTempFile("cloud-data", ".json", new File("target"));
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // Always the default port, so only one server runs at a time and each test stops it in
        // @After.
        CloudBackOfficeServer cloud = new CloudBackOfficeServer(CloudBackOfficeServer.DEFAULT_PORT, file.getPath());
        cloud.start();
        return cloud;
    }

    /** The launcher's intent, as the home screen sends it. */
    static Activity launcher() throws Exception {
        // Unlike Host.activateAndLogIn, this adds CATEGORY_LAUNCHER, matching what the home screen
        // sends.
        return Host.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("hr.fenmera.adeopos", LoginActivity.class.getName()));
    }

    /** The message of the dialog shown last, unless it is a progress dialog or closed. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns the text of the dialog's standard message view only when the latest dialog is
        // open and is not a progress dialog; otherwise null.
        return dialog == null || !dialog.isShowing() || dialog instanceof ProgressDialog ? null
                : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Like Host.follow, but also ends (on the same screen) when a message dialog shows. */
    static Activity follow(Activity screen, int seconds) throws Exception {
        // The dialog is checked before each tick, so if a message already shows the screen comes
        // back at once without idling.
        for (int i = 0; i < seconds * 10 && dialogMessage() == null; i++) {
            Host.idleFor(100);
            Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                return Host.launch(next);
            }
        }
        return screen;
    }

    /** A user's pause before the next tap (taps in quick succession are ignored). */
    static void pause() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Clicks the button that shows this text. */
    static boolean tap(View view, String text) {
        // contentEquals compares the button's text as a CharSequence; the search is depth-first
        // and the first match is clicked, returning performClick's result.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        // False when nothing in this subtree shows the text.
        return false;
    }
}
