// Stand-in for the Bluetooth card terminal SDK's transaction types (com.braberix.api, not served).
package com.braberix.api;

public enum TransactionType {
    SALE, REFUND, VOID_SALE, VOID_REFUND
}
