package rs.zenrivel.unibridgebinder;

public final class R {
    private R() {} // Prevent instantiation
}
