/*
 * Argument type of API.openRefundActivity, which ignores the value passed.
 */
package rs.zenrivel.smartsdk;

public class Refund {
}
