package hr.fenmera.adeopos;

import androidx.work.impl.WorkManagerImpl;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The program's Application as the tests run it (robolectric.properties): AdeoPOSApplication itself, plus
 * the end of a test as a device's process end. WorkManager is one per process, and under Robolectric the
 * process outlives each test's Application: without this the next test's onCreate would initialize it a
 * second time.
 */
public class TestAdeoPOSApplication extends AdeoPOSApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        try {
            for (String instance : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
                Field field = WorkManagerImpl.class.getDeclaredField(instance);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
