/*
 * Top level of the JSON message; the header must be filled after the request body is final, since
 * its length and hash describe that body.
 */
package hr.fenmera.adeopos.integration.payment.card.payten.request;

/**
 * The ECR message sent to the Payten app: a header describing the request body (its length and
 * SHA-512) and the body itself.
 */
public class PaytenRequest {

    private Header header;
    private Request request;

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }
}
