/*
 * Request-side financial block with setters; Gson writes each field under its own name, except id.
 */
package hr.fenmera.adeopos.integration.payment.card.payten.request;

import com.google.gson.annotations.SerializedName;

/**
 * A financial transaction: its kind (SALE, REFUND, VOID), identifiers, amounts and options.
 */
public class Financial {

    /**
     * A free String: nothing here limits it to the three transaction kinds.
     */
    private String transaction;
    /**
     * Written under the JSON key "ID" rather than "id".
     */
    @SerializedName("ID")
    private ID id;
    private FinancialAmounts amounts;
    private Options options;

    public String getTransaction() {
        return transaction;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    public ID getID() {
        return id;
    }

    public void setID(ID id) {
        this.id = id;
    }

    public FinancialAmounts getAmounts() {
        return amounts;
    }

    public void setAmounts(FinancialAmounts amounts) {
        this.amounts = amounts;
    }

    public Options getOptions() {
        return options;
    }

    public void setOptions(Options options) {
        this.options = options;
    }
}
