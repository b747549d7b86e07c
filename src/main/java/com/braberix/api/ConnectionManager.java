package com.braberix.api;

import java.util.List;
import java.util.Map;

/**
 * Manages the connection related information.
 *
 */
abstract class ConnectionManager {

    /**
     * Upper bound on enqueue tries in sendToDevice; each try is followed by a 300 ms sleep, so a
     * value of 3 costs up to about 0.9 s before giving up.
     */
    private static final int MAX_ATTEMPTS = HapiManager.Settings.SendToDeviceMaxAttempts;
    Connection activeConnection;
    private HardwareMonitor hardwareMonitor;

    /**
     * Empty means no global secret; getConnection only copies it onto a device when this is
     * non-empty.
     */
    private String globalSharedSecret = "";

    /**
     * Set a shared secret which will be used in case there is no shared secret defined for a new
     * or existing Device.
     * Note that shared secrets of a Device will take priority
     *
     * @param globalSharedSecret default shared secret to encrypt communications between the device and CloudPos API.
     */
    ConnectionManager defaultSharedSecret(String globalSharedSecret) {
        this.globalSharedSecret = globalSharedSecret;
        return this;
    }

    /**
     * Retrieves the default device.
     *
     * @return a Device instance or null
     */
    protected Device getDefaultDevice() {
        // The default device is whatever the single active connection was built for; with no
        // connection there is no default.
        if (activeConnection != null) {
            return activeConnection.device;
        }

        return null;
    }

    /**
     * Sets the shared secret for the specified device.
     *
     * @param device       the device to send the sharedSecret to.
     * @param sharedSecret to be set on the device.
     */
    public void setSharedSecret(Device device, String sharedSecret) {
        device.setSharedSecret(sharedSecret);
    }


    /**
     * Initiates a connection to the specified device. If there is already an active one we will try to disconnect it.
     *
     * @param device the device to connect to.
     * @return true if we were able to begin the connection process.
     */
    public final boolean connect(Device device) {

        // Checked first so that no existing connection is torn down when the transport is
        // unavailable.
        if (!isHardwareReady(device.getConnectionMethod())) {
            Logger.Log(LogLevel.Info, "Please check your hardware connection. Please turn on bluetooth");

            return false;
        }

        Device connectedDevice = getDefaultDevice();
        if (connectedDevice != null) {
            // Reconnecting to the same device is a no-op apart from re-announcing the Connected
            // status.
            if (isConnectedTo(device)) {
                Logger.Log(LogLevel.Debug, "Already connected to device");
                activeConnection.setConnectionStatus(ConnectionStatus.Connected);
                return true;
            }

            // An automatic reconnection already running for this device counts as success, so a
            // second open is not started.
            if (isConnectingTo(device)) {
                Logger.Log(LogLevel.Debug, "Already connecting to device");
                return true;
            }

            Logger.Log(LogLevel.Debug, "Disconnecting from previous device");
            // Only one connection is kept; it must be released before getConnection will build a
            // new one, because getConnection reuses activeConnection when set.
            disconnect(connectedDevice);
        }

        // Null here means the device's connection method matched no case in getConnection.
        Connection connection = getConnection(device);
        if (connection == null) {
            Logger.Log(LogLevel.Info, "Unable to start a connection to device. Unsupported connection method.");
            return false;
        }

        try {

            if (connection.open()) {
                return true;
            } else {
                Logger.Log(LogLevel.Info, "Unable to open a connection to " + device.getName());
                return false;
            }

        } catch (Exception e) {
            Logger.Log(LogLevel.Info, "Unable to open a connection to " + device.getName() + ". Reason " + e.getMessage());
            return false;
        }
    }

    /**
     * Tries to disconnect from the specified device.
     *
     * @param device the device to disconnect.
     * @return true if there is no active connection after this method call.
     */
    public boolean disconnect(Device device) {
        if (!isHardwareReady(device.getConnectionMethod())) {
            Logger.Log(LogLevel.Info, "Please check your hardware connection. Please turn on bluetooth");

            return false;
        }
        // Nothing to close counts as disconnected.
        if (this.activeConnection == null) return true;

        // A graceful stop may still refuse; the connection is then kept and false returned.
        if (!activeConnection.stopWorking(true)) {
            Logger.Log(LogLevel.Info, "Unable to disconnect from " + device.getName() + ". A transaction is in progress");
            return false;
        }

        try {
            Logger.Log(LogLevel.Info, "Disconnecting from " + device.getName() + ".");
            // The reconnection thread is stopped before closing so it cannot reopen the link.
            activeConnection.stopReconnectionThread();
            activeConnection.close();
        } catch (Exception e) {
            Logger.Log(LogLevel.Info, "Unable to close a connection. Reason: " + e.getMessage());
            return false;
        }
        // Cleared only after a successful close; on failure the old connection stays active.
        activeConnection = null;
        return true;
    }

    /**
     * Sends a command to the card reader.
     *
     * @param device  the device which will receive the command.
     * @param command the command to be sent.
     * @param params  the parameters for the command.
     * @return true if the command was accepted.
     */
    public final boolean sendToDevice(Device device, Frame.Code command, Map params) {
        if (!isHardwareReady(device.getConnectionMethod())) {
            Logger.Log(LogLevel.Info, "Please check your hardware connection. Please turn on bluetooth");

            return false;
        }

        Connection connection = getConnection(device);
        if (connection == null) {
            Logger.Log(LogLevel.Info, "Unable to send to device. Unsupported connection method.");
            return false;
        }

        // Any other status, such as Initializing or a connect in progress, rejects the command
        // without retrying.
        if (connection.connectionStatus == ConnectionStatus.Disconnected
                || connection.connectionStatus == ConnectionStatus.NotConfigured
                || connection.connectionStatus == ConnectionStatus.Connected) {

            if ((connection.connectionStatus == ConnectionStatus.Disconnected
                    || connection.connectionStatus == ConnectionStatus.NotConfigured)) {
                // A disconnected or unconfigured link is opened first; the command is then queued
                // on the connection that connect left active.
                boolean isConnected = connect(device);
                if (!isConnected) {
                    return false;
                }
                connection = activeConnection;
            }

            boolean result = false;
            int attempt = 0;
            // attempt is post-incremented, so enqueue runs at most MAX_ATTEMPTS times; the 300 ms
            // pause follows every try, including a successful one.
            while (!result && attempt++ < MAX_ATTEMPTS) {
                result = connection.enqueue(command, params);

                if (!result) {
                    // Skips the retry message on the last tries, since attempt was already
                    // incremented.
                    if (attempt + 1 < MAX_ATTEMPTS) {
                        Logger.Log("Unable to send message to card reader. Will attempt again.");
                    }
                }

                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    Logger.Log("Exception while sleeping in send " + e.getMessage());
                    // Restores the interrupt flag; later sleeps in this loop then return at once.
                    Thread.currentThread().interrupt();
                }

            }
            return result;

        } else {
            return false;
        }
    }

    /**
     * Checks if there is a connection to the specified device.
     *
     * @param device the Device to check against the active connection
     * @return true if there is an active connection to the device.
     */
    public boolean isConnectedTo(Device device) {
        Device connectedDevice = getDefaultDevice();
        // Devices are matched by id, not by instance.
        if (connectedDevice != null && connectedDevice.getId().equals(device.getId())) {
            if (activeConnection != null && activeConnection.connectionStatus == ConnectionStatus.Connected) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if there is an active connection to the specyfied device. If AutomaticReconnection feature is disabled, or if
     * the device is currently connected to another Device instance, it will return false.
     *
     * @param device the Device instance to check if we are currently trying to connect to.
     * @return true if there is an active reconnection to the specifed Device reference.
     */
    public boolean isConnectingTo(Device device) {
        Device connectedDevice = getDefaultDevice();
        if (connectedDevice != null && connectedDevice.getId().equals(device.getId())) {
            // Without automatic reconnection this is always false, even if a connect is pending.
            if (HapiManager.Settings.AutomaticReconnection
                    && activeConnection.isConnecting()) {
                return true;
            }

        }
        return false;
    }

    /**
     * Retrieves the connection instace to the specified device.
     *
     * @param device the device to connect to.
     * @return the connection that is initialised to communicate with the specified device.
     */
    protected final Connection getConnection(Device device) {
        // A device's own secret wins; the global secret only fills in a blank one.
        if (Util.isBlank(device.getEncryptedSharedSecret()) && !getGlobalSharedSecret().equals("")) {
            device.setSharedSecret(getGlobalSharedSecret());
        }

        Connection connection = activeConnection;
        // A new connection is built only when none is active; otherwise the active one is returned
        // whatever device is passed.
        if (connection == null) {

            switch (device.getConnectionMethod()) {
                case BLUETOOTH:
                    connection = getBluetoothConnection(device, getMode());
                    break;
                case HTTPS:
                    connection = getHTTPSConnection(device, getMode());
                    break;
                case SIMULATOR:
                    connection = getSimulatorConnection(device, getMode());
                    break;
            }

            // Null when the method matches no case; activeConnection then stays null.
            activeConnection = connection;
        }
        return connection;
    }

    public void startHardwareMonitor() {
        // The monitor is created lazily once and reused on later starts.
        if (this.hardwareMonitor == null) {
            this.hardwareMonitor = getHardwareMonitor();
        }

        if (this.hardwareMonitor != null) {
            this.hardwareMonitor.start();
        }
    }

    public void stopHardwareMonitor() {
        if (this.hardwareMonitor != null) {
            this.hardwareMonitor.stop();
        }
    }

    protected abstract Connection getBluetoothConnection(Device device, Connection.Mode mode);

    protected abstract HardwareMonitor getHardwareMonitor();

    protected abstract Connection getHTTPSConnection(Device device, Connection.Mode mode);

    protected abstract boolean isHardwareReady(ConnectionMethod connectionMethod);

    /**
     * Returns a list of devices available with the given connection method.
     *
     * @param connectionMethod the connection method to list devices for.
     * @return the list of devices.
     */
    public abstract List<Device> listDevices(ConnectionMethod connectionMethod);

    /**
     * Executes device binding by listing all devices available using the provided connection method.
     *
     * @param connectionMethod the connection method to list devices for.
     */
    public abstract void listDevicesAsync(ConnectionMethod connectionMethod);

    /**
     * @param device The device to connect to.
     * @return Returns a connection instance to the specified device that we can communicate with.
     */
    protected Connection getSimulatorConnection(Device device, Connection.Mode mode) {
        return new SimulationConnection(device, mode);
    }

    protected Connection.Mode getMode() {
        // The reconnection setting is read each time a connection is built, so changes affect only
        // new connections.
        return HapiManager.Settings.AutomaticReconnection ? Connection.Mode.Automatic : Connection.Mode.Manual;
    }


    protected String getGlobalSharedSecret() {
        return globalSharedSecret;
    }

}
