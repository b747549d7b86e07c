// Stand-in for the result callback AIDL of the Sunmi (woyou) printer service (not served); the app
// passes null.
package woyou.aidlservice.jiuiv5;

import android.os.IInterface;

/**
 * Empty here; the service's ICallback declares result methods such as onRunResult.
 */
public interface ICallback extends IInterface {
}
