/*
 * Plain data holder that KdsModelConverter returns filled from a receipt and that KDSHelper
 * serializes with Gson. The capitalized field names become the JSON keys verbatim, so renaming a
 * field changes what the display receives.
 */
package hr.fenmera.adeopos.integration.restful.kds.model;

import java.util.List;

/**
 * An order sent to the kitchen displays; State 1 is an order to prepare, 2 a canceled one.
 */
public class KdsOrder {

    /**
     * With the default Gson that KDSHelper uses, a null string field is left out of the JSON
     * instead of being sent as null.
     */
    private String IntegrationId;
    private String PosId;
    private String PosIntegrationId;
    /**
     * Boxed, so a null Order is omitted from the JSON, unlike the primitive State.
     */
    private Integer Order;
    private String Number;
    /**
     * Date and Time are plain strings, sent in whatever format the converter writes.
     */
    private String Date;
    private String Time;
    private String PosUserFirstName;
    private String PosUserLastName;
    private String PosUserUsername;
    private String PrintRemark;
    /**
     * Primitive int, so it is always written; 0 goes out unless the converter or a cancel sets
     * another value.
     */
    private int State;
    /**
     * Written as a JSON array of KdsOrderItem objects; a null list is omitted.
     */
    private List<KdsOrderItem> KdsOrderItemList;

    public String getIntegrationId() {
        return IntegrationId;
    }

    public void setIntegrationId(String integrationId) {
        IntegrationId = integrationId;
    }

    public String getPosId() {
        return PosId;
    }

    public void setPosId(String posId) {
        PosId = posId;
    }

    public String getPosIntegrationId() {
        return PosIntegrationId;
    }

    public void setPosIntegrationId(String posIntegrationId) {
        PosIntegrationId = posIntegrationId;
    }

    public Integer getOrder() {
        return Order;
    }

    public void setOrder(Integer order) {
        Order = order;
    }

    public String getNumber() {
        return Number;
    }

    public void setNumber(String number) {
        Number = number;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public String getPosUserFirstName() {
        return PosUserFirstName;
    }

    public void setPosUserFirstName(String posUserFirstName) {
        PosUserFirstName = posUserFirstName;
    }

    public String getPosUserLastName() {
        return PosUserLastName;
    }

    public void setPosUserLastName(String posUserLastName) {
        PosUserLastName = posUserLastName;
    }

    public String getPosUserUsername() {
        return PosUserUsername;
    }

    public void setPosUserUsername(String posUserUsername) {
        PosUserUsername = posUserUsername;
    }

    public String getPrintRemark() {
        return PrintRemark;
    }

    public void setPrintRemark(String printRemark) {
        PrintRemark = printRemark;
    }

    public int getState() {
        return State;
    }

    public void setState(int state) {
        State = state;
    }

    public List<KdsOrderItem> getKdsOrderItemList() {
        return KdsOrderItemList;
    }

    public void setKdsOrderItemList(List<KdsOrderItem> kdsOrderItemList) {
        KdsOrderItemList = kdsOrderItemList;
    }
}
