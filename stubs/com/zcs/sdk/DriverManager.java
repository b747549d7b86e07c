// Stand-in for the ZCS device SDK's driver manager (not served): one system driver and one printer.
package com.zcs.sdk;

public class DriverManager {

    private static final DriverManager instance = new DriverManager();

    private final Sys sys = new Sys();
    private final Printer printer = new Printer();

    public static DriverManager getInstance() {
        return instance;
    }

    public Sys getBaseSysDevice() {
        return sys;
    }

    public Printer getPrinter() {
        return printer;
    }
}
