// Stand-in for the ACS USB smart card reader SDK (not served): an opened reader has no card and
// its commands return nothing until a run presents one with presentCard; the reader then reports
// the card (slot state 2) and answers the get-UID command (FF CA 00 00) with the card's UID.
package com.acs.smartcard;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Reader {

    public static final int CARD_PRESENT = 2;
    private static final int CARD_ABSENT = 1;

    public interface OnStateChangeListener {
        void onStateChange(int slotNum, int prevState, int currState);
    }

    private static final List<Reader> OPENED = Collections.synchronizedList(new ArrayList<>());

    private OnStateChangeListener listener;
    private byte[] cardUid;
    private boolean opened;

    public Reader(UsbManager manager) {
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores the device and never fails, unlike the SDK, which opens a USB connection to it.
     */
    public void open(UsbDevice device) {
        opened = true;
        OPENED.add(this);
    }

    public boolean isOpened() {
        return opened;
    }

    public void close() {
        opened = false;
        cardUid = null;
        OPENED.remove(this);
    }

    /** Copies the answer into response and returns its length (0: no answer). */
    public int control(int slotNum, int controlCode, byte[] command, int commandLength, byte[] response, int responseBufferLength) {
        // Never throws; the SDK sends the command to the reader and throws ReaderException when
        // that fails.
        byte[] uid = cardUid;
        boolean getUid = commandLength >= 4 && command[0] == (byte) 0xFF && command[1] == (byte) 0xCA;
        if (!opened || uid == null || !getUid || responseBufferLength < uid.length + 2) {
            return 0;
        }
        System.arraycopy(uid, 0, response, 0, uid.length);
        response[uid.length] = (byte) 0x90;
        response[uid.length + 1] = 0x00;
        return uid.length + 2;
    }

    /** A card with this UID is laid on every opened reader. */
    public static void presentCard(byte[] uid) {
        List<Reader> readers;
        synchronized (OPENED) {
            readers = new ArrayList<>(OPENED);
        }
        for (Reader reader : readers) {
            reader.cardUid = uid;
            if (reader.listener != null) {
                reader.listener.onStateChange(0, CARD_ABSENT, CARD_PRESENT);
            }
        }
    }
}
