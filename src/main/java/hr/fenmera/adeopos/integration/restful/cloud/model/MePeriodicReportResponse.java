package hr.fenmera.adeopos.integration.restful.cloud.model;

/**
 * Montenegrin periodic report as the tax authority summed it for the POS: invoice count and totals with and without VAT for the period.
 */
public class MePeriodicReportResponse extends CloudBaseResponse {

    private String DateFrom;
    private String DateTo;
    private Integer InvoiceCount;
    private Double TotalAmount;
    private Double TotalAmountWithoutVat;
    private Double TotalVatAmount;

    public String getDateFrom() {
        return DateFrom;
    }

    public void setDateFrom(String dateFrom) {
        DateFrom = dateFrom;
    }

    public String getDateTo() {
        return DateTo;
    }

    public void setDateTo(String dateTo) {
        DateTo = dateTo;
    }

    public Integer getInvoiceCount() {
        return InvoiceCount;
    }

    public void setInvoiceCount(Integer invoiceCount) {
        InvoiceCount = invoiceCount;
    }

    public Double getTotalAmount() {
        return TotalAmount;
    }

    public void setTotalAmount(Double totalAmount) {
        TotalAmount = totalAmount;
    }

    public Double getTotalAmountWithoutVat() {
        return TotalAmountWithoutVat;
    }

    public void setTotalAmountWithoutVat(Double totalAmountWithoutVat) {
        TotalAmountWithoutVat = totalAmountWithoutVat;
    }

    public Double getTotalVatAmount() {
        return TotalVatAmount;
    }

    public void setTotalVatAmount(Double totalVatAmount) {
        TotalVatAmount = totalVatAmount;
    }
}
