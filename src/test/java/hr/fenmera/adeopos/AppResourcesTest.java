package hr.fenmera.adeopos;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The plain Application stands in until AdeoPOSApplication compiles.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppResourcesTest {

    @Test
    public void appStringResolvesThroughR() {
        assertEquals("adeoPOS", ApplicationProvider.getApplicationContext().getString(R.string.app_name));
    }
}
