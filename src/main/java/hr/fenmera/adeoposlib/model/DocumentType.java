/*
 * Enumerates document types, each with a numeric id and a GUID-style integration id, and resolves
 * either key back to its constant. Labels are fetched from string resources through Res at call
 * time. Both lookups scan values() in order and throw AssertionError for an unknown key; a catch
 * block for Exception does not intercept that error.
 */
package hr.fenmera.adeoposlib.model;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.Res;

public enum DocumentType {
    INVOICE(1, "5FB08FD6-3DEB-47B4-BF1E-095825450A22"),
    PROFORMA(2, "C2913C5E-2B36-4E89-BCBD-C6D44293E5D7"),
    COPY(3, "5E381DD7-966E-408E-83CC-BB3A46A1E381"),
    TRAINING(4, "0A01D224-B4DE-4CC2-978C-A2FBC081EDD2"),
    TIP(5, "CA385193-0324-4473-83D1-9E706E6CA9B1"),
    E_RACUN(6, "94BAB911-6F4A-4AB5-A2CD-0708C530928E"),
    INVOICE_PAYMENT(7, "1F081503-4FEE-4CA2-8FD8-7D2F539907F3"),
    ADVANCE(8, "83647DF7-5BCD-44B2-9935-06539969CC5D");

    /**
     * Numeric key matched by getDocumentType(int); the constants use the distinct values 1 to 8.
     */
    private int id;
    /**
     * String key compared case-insensitively by getDocumentType(String).
     */
    private String integrationId;

    DocumentType(int id, String integrationId) {
        this.id = id;
        this.integrationId = integrationId;
    }

    public int getId() {
        return id;
    }

    public String getIntegrationId() {
        return integrationId;
    }

    public String label() {
        switch (this) {
            case INVOICE:
                return Res.getString(R.string.document_type_label_invoice);
            case PROFORMA:
                return Res.getString(R.string.document_type_label_proforma);
            case COPY:
                return Res.getString(R.string.document_type_label_copy);
            case TRAINING:
                return Res.getString(R.string.document_type_label_training);
            case INVOICE_PAYMENT:
                return Res.getString(R.string.document_type_label_invoice_payment);
            case TIP:
                return Res.getString(R.string.document_type_label_tip);
            case E_RACUN:
                return Res.getString(R.string.document_type_label_eracun);
            case ADVANCE:
                return Res.getString(R.string.document_type_label_advance);
            default:
                // Not reached while every constant has a case above.
                return "";
        }
    }

    public String shortLabel() {
        // INVOICE_PAYMENT has no case here, so its short label falls to the default empty string.
        // E_RACUN gets a fixed "E" rather than a resource string.
        switch (this) {
            case INVOICE:
                return Res.getString(R.string.document_type_short_label_invoice);
            case PROFORMA:
                return Res.getString(R.string.document_type_short_label_proforma);
            case COPY:
                return Res.getString(R.string.document_type_short_label_copy);
            case TRAINING:
                return Res.getString(R.string.document_type_short_label_training);
            case TIP:
                return Res.getString(R.string.document_type_short_label_tip);
            case E_RACUN:
                return "E";
            case ADVANCE:
                return Res.getString(R.string.document_type_short_label_advance);
            default:
                return "";
        }
    }


    public static DocumentType getDocumentType(int id) {
        for (DocumentType type : values()) {
            if (type.id == id) {
                return type;
            }
        }

        // Reached for any id outside 1 to 8, such as 0 or 9. AssertionError is an Error, so
        // callers that catch Exception do not see it.
        throw new AssertionError("Unknown document type with id=" + id);
    }

    public static DocumentType getDocumentType(String integrationId) {
        for (DocumentType type : values()) {
            // equalsIgnoreCase is called on the constant's id, so a null argument fails every
            // comparison and reaches the error below, while a lowercase form of a stored id still
            // matches.
            if (type.integrationId.equalsIgnoreCase(integrationId)) {
                return type;
            }
        }

        throw new AssertionError("Unknown document type with integrationid=" + integrationId);
    }

}
