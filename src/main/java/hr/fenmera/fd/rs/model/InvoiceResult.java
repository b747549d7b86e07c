/*
 * Filled by Gson from the SDC's reply in SDCClient.call: fields are matched to JSON keys by name
 * and set without setters, so a renamed field would stay null. sdcDateTime is parsed with
 * SDCClient.DATE_FORMAT.
 */
package hr.fenmera.fd.rs.model;

import java.util.Date;
import java.util.List;

/**
 * The SDC's answer to a fiscalized invoice: its number and counter, the time the SDC signed it, the
 * taxpayer and shop data it was signed for, and the taxes per label. Kept with the receipt (JSON)
 * and printed on it.
 */
public class InvoiceResult {

    private String invoiceNumber;
    private String invoiceCounter;
    private Date sdcDateTime;
    private String tin;
    private String businessName;
    private String locationName;
    private String address;
    private String district;
    /**
     * Null, not empty, when the reply has no taxItems key.
     */
    private List<TaxItem> taxItems;

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public String getInvoiceCounter() {
        return invoiceCounter;
    }

    public Date getSdcDateTime() {
        return sdcDateTime;
    }

    public String getTin() {
        return tin;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getAddress() {
        return address;
    }

    public String getDistrict() {
        return district;
    }

    public List<TaxItem> getTaxItems() {
        return taxItems;
    }
}
