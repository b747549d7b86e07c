/*
 * Values are set by the caller, and nothing here computes or checks them against the body.
 */
package hr.fenmera.adeopos.integration.payment.card.payten.request;

/**
 * Describes the request body: its length, its SHA-512 as 128 hex digits, and the protocol
 * version.
 */
public class Header {

    private int length;
    /**
     * 128 hex digits are 64 bytes, the size of a SHA-512 digest.
     */
    private String hash;
    private String version;

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
