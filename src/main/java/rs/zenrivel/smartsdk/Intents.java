/*
 * Declares an empty public class that holds no fields or methods.
 */
package rs.zenrivel.smartsdk;

public class Intents {
}
