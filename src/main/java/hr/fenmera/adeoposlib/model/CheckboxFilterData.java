/*
 * Holds one filter option as plain mutable state: a numeric id, an integration id, a display name
 * and whether it is checked. checked starts false and the others start null until set.
 */
package hr.fenmera.adeoposlib.model;

/**
 * One check box of the receipt list filter (a receipt state, payment type or document type).
 */
public class CheckboxFilterData {

    /**
     * Boxed, so it stays null until setId is called and an option can be identified by
     * integrationId alone.
     */
    private Integer id;
    private String integrationId;
    private String name;
    private boolean checked;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getIntegrationId() {
        return integrationId;
    }

    public void setIntegrationId(String integrationId) {
        this.integrationId = integrationId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
