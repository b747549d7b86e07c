/*
 * Message codes put in Message.what by both sides of the Messenger link.
 */
package rs.zenrivel.unibridgebinder.api;

class IPCConstants {
    public static final int MSG_PAY = 1;
    public static final int MSG_RESULT = 2;
    public static final int MSG_ACK = 3;
    public static final int MSG_AUTH = 4;
    public static final int MSG_TERMINATE = 9;
}
