/*
 * Application class for Robolectric tests: it leaves the per-test setup hooks empty and, after
 * each test, clears the static singletons of WorkManager and EventBus.
 */
package hr.fenmera.adeopos;

import androidx.work.impl.WorkManagerImpl;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The program's Application as the tests run it (robolectric.properties): AdeoPOSApplication itself, plus
 * the end of a test as a device's process end. WorkManager and the event bus are one per process, and under
 * Robolectric the process outlives each test's Application: without this the next test's onCreate would
 * initialize WorkManager a second time, and earlier tests' screens would still hear events.
 */
public class TestAdeoPOSApplication extends AdeoPOSApplication implements TestLifecycleApplication {

    /**
     * Required by TestLifecycleApplication; nothing needs doing before a test.
     */
    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        try {
            // WorkManagerImpl keeps two static instances, and both must be cleared or the next
            // onCreate still finds one.
            for (String instance : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
                Field field = WorkManagerImpl.class.getDeclaredField(instance);
                field.setAccessible(true);
                // A static field takes null as its target object; the second null clears the
                // field.
                field.set(null, null);
            }
            // the event bus, its subscribers and sticky events end with the process too
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A renamed or removed field fails the run here, rather than letting state leak into
            // the next test.
            throw new IllegalStateException(e);
        }
    }
}
