/*
 * Holds a resource group as an id, a name and a nullable GroupOrder. The class only stores these
 * values; sorting groups by GroupOrder, and handling a null order while doing so, falls to the
 * code that uses them.
 */
package hr.fenmera.adeopos.integration.restful.cloud.model;

/**
 * A resource group and its place in the group list.
 */
public class CloudResourceGroup {

    private String IntegrationId;
    private String Name;
    private Integer GroupOrder;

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

    public Integer getGroupOrder() {
        return GroupOrder;
    }

    public void setGroupOrder(Integer groupOrder) {
        GroupOrder = groupOrder;
    }
}
