/*
 * Keeps at most one live RFCOMM socket and guards all its fields with the object's lock. Each call
 * to connect or stop increments a generation counter (attempt). A background connect thread
 * remembers the generation it started in, and keeps its socket only if that generation is still
 * current when the blocking connect returns. This way a late or stale attempt never overwrites a
 * newer link or resets its state. write sends only while state is STATE_CONNECTED and tears the
 * link down on the first I/O error.
 */
package hr.fenmera.adeopos.helper.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * A serial-port-profile (RFCOMM) link to one Bluetooth device. connect() opens it on its own
 * thread; getState() tells how far it got. A failed connect or a lost link calls the listener.
 */
@SuppressLint("MissingPermission")
public class BluetoothChatService {

    public static final String TAG = "BluetoothChatService";

    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    /** The well-known serial port profile service id. */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public interface ConnectionListener {
        void onConnectionFailed(BluetoothDevice device);
    }

    private final ConnectionListener listener;
    private int state = STATE_NONE;
    private BluetoothSocket socket;
    private OutputStream outputStream;
    /**
     * Generation counter. stop() increments it, which invalidates any connect thread that is still
     * in flight.
     */
    private int attempt;

    public BluetoothChatService(ConnectionListener listener) {
        this.listener = listener;
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized void connect(final BluetoothDevice device) {
        // stop() closes the previous link and moves the generation on, so an older pending connect
        // discards its socket when it finishes.
        stop();
        state = STATE_CONNECTING;
        final int myAttempt = attempt;
        // The blocking socket connect runs without the lock, so getState, write and stop stay
        // responsive while it waits.
        new Thread(() -> {
            BluetoothSocket newSocket = null;
            try {
                newSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                newSocket.connect();
                synchronized (BluetoothChatService.this) {
                    // A stop or newer connect came in meanwhile. The fresh socket is closed and
                    // the listener is not called.
                    if (attempt != myAttempt) {
                        newSocket.close();
                        return;
                    }
                    socket = newSocket;
                    outputStream = newSocket.getOutputStream();
                    state = STATE_CONNECTED;
                }
            } catch (IOException e) {
                Log.w(TAG, "connect to " + device.getAddress() + " failed", e);
                if (newSocket != null) {
                    try {
                        newSocket.close();
                    } catch (IOException closeError) {
                        Log.w(TAG, closeError);
                    }
                }
                synchronized (BluetoothChatService.this) {
                    // Only the current attempt may reset state. A stale attempt's failure must not
                    // clear a newer attempt's state.
                    if (attempt == myAttempt) {
                        state = STATE_NONE;
                    }
                }
                // Runs on the background thread, outside the lock, and is called even when the
                // failed attempt has already been superseded.
                listener.onConnectionFailed(device);
            }
        }, TAG).start();
    }

    /** Sends the bytes; false when not connected or the link broke (it is then closed). */
    public synchronized boolean write(byte[] data) {
        // The lock is held for the whole blocking write, so concurrent writes go out one after
        // another and never interleave.
        if (state != STATE_CONNECTED) {
            return false;
        }
        try {
            outputStream.write(data);
            outputStream.flush();
            return true;
        } catch (IOException e) {
            Log.w(TAG, "write failed, link closed", e);
            // stop() also increments attempt, so the link has to be reopened with connect.
            stop();
            return false;
        }
    }

    public synchronized void stop() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.w(TAG, e);
            }
        }
        socket = null;
        outputStream = null;
        state = STATE_NONE;
        // Runs even when no socket was open, so stop() also cancels a connect that is still in
        // progress.
        attempt++;
    }
}
