/*
 * Names every request the POS can make to the eKasa app. Each constant keeps the request's wire
 * string and derives the reply string from it, so the two never need listing apart.
 */
package hr.fenmera.adeoposlib.provider.fiscalization.sk;

/**
 * The calls the eKasa app serves. The request type goes out in the intent's req_type extra; the
 * app's broadcast reply carries the matching response type in resp_type.
 */
public enum EKasaFunction {
    REGISTER_RECEIPT("register_receipt"),
    READ_REGISTRATION_HISTORY("read_registration_history"),
    STATUS("status"),
    SEND_UNSENT("send_unsent"),
    IDENTIFICATION_READ("identification_read"),
    RETRIEVE_REQUEST("retrieve_request"),
    PRINT_UNSENT("print_unsent"),
    REGISTER_LOCATION("register_location"),
    PRINT("print"),
    PRINT_RECEIPT_COPY("print_receipt_copy"),
    IDENTIFICATION_WRITE("identification_write"),
    AUTHENTICATION_WRITE("authentication_write"),
    ENVIRONMENT_UPDATE("environment_update");

    private final String reqType;

    EKasaFunction(String reqType) {
        this.reqType = reqType;
    }

    public String getReqType() {
        return reqType;
    }

    /**
     * Appends _resp to the request string, e.g. STATUS gives status_resp and REGISTER_RECEIPT
     * gives register_receipt_resp.
     */
    public String getRespType() {
        return reqType + "_resp";
    }
}
