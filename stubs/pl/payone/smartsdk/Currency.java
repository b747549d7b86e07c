// Stand-in for the Payone smart SDK's currencies (pl.payone.smartsdk, not served).
package pl.payone.smartsdk;

public enum Currency {
    USD, PLN, RSD, EUR
}
