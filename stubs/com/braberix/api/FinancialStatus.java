// Stand-in for the Bluetooth card terminal SDK's financial status of a transaction (com.braberix.api, not served).
package com.braberix.api;

public enum FinancialStatus {
    AUTHORISED, DECLINED, PROCESSED, FAILED, CANCELLED
}
