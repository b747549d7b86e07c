// Stand-in for the Bluetooth card terminal SDK's currencies (com.braberix.api, not served).
package com.braberix.api;

public enum Currency {
    EUR, HRK, BGN, CHF, RON, GBP
}
