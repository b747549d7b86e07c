/*
 * Data holder for one line of a KdsOrder; Gson writes its capitalized field names as the JSON keys
 * and leaves out null fields.
 */
package hr.fenmera.adeopos.integration.restful.kds.model;

/**
 * An order line as the kitchen display shows it.
 */
public class KdsOrderItem {

    private String IntegrationId;
    private String Name;
    private String Note;
    /**
     * A double, so a fractional quantity such as 0.5 goes out unchanged.
     */
    private double Qty;
    /**
     * Primitive, so 0 is sent when it is not set.
     */
    private int AddedOrder;
    /**
     * Left out of the item's JSON when null, like the other string fields.
     */
    private String KdsTypeIntegrationId;

    public String getIntegrationId() {
        return IntegrationId;
    }

    public void setIntegrationId(String integrationId) {
        IntegrationId = integrationId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }

    public double getQty() {
        return Qty;
    }

    public void setQty(double qty) {
        Qty = qty;
    }

    public int getAddedOrder() {
        return AddedOrder;
    }

    public void setAddedOrder(int addedOrder) {
        AddedOrder = addedOrder;
    }

    public String getKdsTypeIntegrationId() {
        return KdsTypeIntegrationId;
    }

    public void setKdsTypeIntegrationId(String kdsTypeIntegrationId) {
        KdsTypeIntegrationId = kdsTypeIntegrationId;
    }
}
