// Stand-in for the ZCS device SDK's system driver (not served): the device is on and ready.
package com.zcs.sdk;

public class Sys {

    public static final String FIRMWARE_VERSION = "stand-in";

    public int getFirmwareVer(String[] version) {
        version[0] = FIRMWARE_VERSION;
        return 0;
    }

    public int sysPowerOn() {
        return 0;
    }

    public int sdkInit() {
        return 0;
    }
}
