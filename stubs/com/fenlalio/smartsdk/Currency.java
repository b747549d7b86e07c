// Stand-in for the myPOS smart SDK's currencies (com.fenlalio.smartsdk, not served).
package com.fenlalio.smartsdk;

public enum Currency {
    HRK, BGN, CHF, EUR, GBP, RON
}
