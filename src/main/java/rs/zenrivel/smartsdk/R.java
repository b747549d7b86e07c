package rs.zenrivel.smartsdk;

public final class R {
    private R() {}
}
