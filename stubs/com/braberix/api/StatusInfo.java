// Stand-in for the Bluetooth card terminal SDK's transaction progress report (com.braberix.api, not served).
package com.braberix.api;

public class StatusInfo {

    private final String message;

    public StatusInfo(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
