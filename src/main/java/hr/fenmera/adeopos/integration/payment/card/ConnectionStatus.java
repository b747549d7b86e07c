/*
 * Written by the terminal wrapper from SDK callbacks and read by callers through
 * getConnectionStatus.
 */
package hr.fenmera.adeopos.integration.payment.card;

/**
 * Connection state of a card terminal that keeps a connection (Bluetooth); clients that hand each
 * transaction to another app report none.
 */
public enum ConnectionStatus {
    CONNECTED,
    CONNECTING,
    DISCONNECTED
}
