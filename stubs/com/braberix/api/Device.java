// Stand-in for the Bluetooth card terminal SDK's device description (com.braberix.api, not served).
package com.braberix.api;

public class Device {

    private final String name;
    private final String address;
    private String sharedSecret;
    private final ConnectionMethod connectionMethod;

    public Device(String name, String address, String sharedSecret, ConnectionMethod connectionMethod) {
        this.name = name;
        this.address = address;
        this.sharedSecret = sharedSecret;
        this.connectionMethod = connectionMethod;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getSharedSecret() {
        return sharedSecret;
    }

    public void setSharedSecret(String sharedSecret) {
        this.sharedSecret = sharedSecret;
    }

    public ConnectionMethod getConnectionMethod() {
        return connectionMethod;
    }
}
