/*
 * Gson model of the order-number answer; data is boxed so that a missing or blank value reads as
 * null through JsonTypeAdapterFactory.
 */
package hr.fenmera.adeopos.integration.restful.xvisio.model;

/**
 * Answer of the xVisio order-number service: status "success" with the next order number in
 * data, or another status and no data.
 */
public class GetNextOrderResponse {

    private String status;
    private Integer data;

    public String getStatus() {
        return status;
    }

    public Integer getData() {
        return data;
    }
}
