// Stand-in for the Bluetooth card terminal SDK's connection methods (com.braberix.api, not served).
package com.braberix.api;

public enum ConnectionMethod {
    BLUETOOTH
}
