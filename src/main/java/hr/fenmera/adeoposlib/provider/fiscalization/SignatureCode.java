/*
 * Holds, unchanged after construction, the short receipt code together with the full signature it
 * came from where that is kept.
 */
package hr.fenmera.adeoposlib.provider.fiscalization;

/**
 * The issuer's code of a receipt, worked out before it is sent: zk is the short code printed on
 * the receipt (Croatian ZKI, Montenegrin IKOF...), signature the full signature it comes from where
 * the country keeps it (stored in SIG_CODE_FULL), else null.
 */
public class SignatureCode {

    private final String zk;
    private final String signature;

    /**
     * For countries that keep only the short code, so the signature is null.
     */
    public SignatureCode(String zk) {
        this(zk, null);
    }

    public SignatureCode(String zk, String signature) {
        this.zk = zk;
        this.signature = signature;
    }

    public String getZk() {
        return zk;
    }

    public String getSignature() {
        return signature;
    }
}
