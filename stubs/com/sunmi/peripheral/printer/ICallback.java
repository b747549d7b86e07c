// Stand-in for the result callback of the Sunmi printer service (not served); the app passes null.
package com.sunmi.peripheral.printer;

public interface ICallback {
}
