/*
 * Ties each listed currency to its numeric ISO 4217 code.
 */
package rs.zenrivel.smartsdk;

public enum Currency {
    EUR(978),
    USD(840),
    PLN(985),
    RSD(941);

    public final int code;

    Currency(int code) {
        this.code = code;
    }
}
