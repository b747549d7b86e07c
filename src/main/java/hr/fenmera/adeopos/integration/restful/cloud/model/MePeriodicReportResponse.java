/*
 * Carries the report returned for a date range: the range itself, the invoice counts and three
 * totals, plus whatever CloudBaseResponse adds. All values are nullable wrappers that the class
 * only stores. It does not check that Total equals TotalWithoutVat plus TotalVat, nor that the
 * corrective count stays within the invoice count.
 */
package hr.fenmera.adeopos.integration.restful.cloud.model;

/**
 * Montenegrin periodic report as the tax authority summed it for the POS: the number of invoices and of corrective ones among them, and the totals with and without VAT for the period.
 */
public class MePeriodicReportResponse extends CloudBaseResponse {

    private String DateFrom;
    private String DateTo;
    /**
     * Nullable Integer counts, so unboxing a missing count into an int throws
     * NullPointerException.
     */
    private Integer InvoiceCount;
    private Integer CorrectiveInvoiceCount;
    /**
     * Nullable Doubles, so a report without totals yields null from these getters rather than 0.
     */
    private Double TotalWithoutVat;
    private Double TotalVat;
    private Double Total;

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

    public Integer getCorrectiveInvoiceCount() {
        return CorrectiveInvoiceCount;
    }

    public void setCorrectiveInvoiceCount(Integer correctiveInvoiceCount) {
        CorrectiveInvoiceCount = correctiveInvoiceCount;
    }

    public Double getTotalWithoutVat() {
        return TotalWithoutVat;
    }

    public void setTotalWithoutVat(Double totalWithoutVat) {
        TotalWithoutVat = totalWithoutVat;
    }

    public Double getTotalVat() {
        return TotalVat;
    }

    public void setTotalVat(Double totalVat) {
        TotalVat = totalVat;
    }

    public Double getTotal() {
        return Total;
    }

    public void setTotal(Double total) {
        Total = total;
    }
}
