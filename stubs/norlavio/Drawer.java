// Stand-in for the Aclas device SDK's cash drawer (a native library on the device): counts the
// openings.
package norlavio;

import java.util.concurrent.atomic.AtomicInteger;

public class Drawer {

    public static final AtomicInteger OPENINGS = new AtomicInteger();

    public void open() {
        OPENINGS.incrementAndGet();
    }
}
