// Stand-in for the Bluetooth card terminal SDK's connection states (com.braberix.api, not served).
package com.braberix.api;

public enum ConnectionStatus {
    Connected, Connecting, Disconnected
}
