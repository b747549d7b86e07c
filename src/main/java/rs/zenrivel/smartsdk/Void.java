/*
 * Ignored argument of API.openVoidActivity; in this package the name shadows java.lang.Void.
 */
package rs.zenrivel.smartsdk;

public class Void {
}
