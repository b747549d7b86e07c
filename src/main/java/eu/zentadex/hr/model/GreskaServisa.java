package eu.zentadex.hr.model;

import eu.zentadex.model.IServiceError;

/**
 * Known service error codes; signatureProblem marks the signature and certificate failures.
 */
public enum GreskaServisa implements IServiceError {

    XML_GRESKA("s001", false),
    CERT_CA("s002", true),
    CERT_NAZIV("s003", true),
    NEISPRAVAN_POTPIS("s004", true),
    NEISPRAVAN_OIB("s005", false),
    SISTEMSKA_POGRESKA("s006", false),
    RESTRIKTIVNA_POGRESKA("s013", false),
    /**
     * Fallback for unknown codes; its code string is not a real service code.
     */
    SEMANTIC_ERROR("s???", false),
    ;

    private String errorCode;
    private boolean signatureProblem;

    private GreskaServisa(String code, boolean isSignatureProblem) {
        this.errorCode = code;
        this.signatureProblem = isSignatureProblem;
    }

    /**
     * Never returns null; an unknown code or null gives SEMANTIC_ERROR.
     */
    public static GreskaServisa findByCode(String code) {
        for (GreskaServisa s : GreskaServisa.values()) {
            if (s.code().equals(code)) {
                return s;
            }
        }
        return SEMANTIC_ERROR;
    }

    @Override
    public String code() {
        return errorCode;
    }

    @Override
    public boolean isSignatureProblem() {
        return signatureProblem;
    }
}
