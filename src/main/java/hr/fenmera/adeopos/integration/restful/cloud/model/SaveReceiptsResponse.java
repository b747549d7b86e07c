/*
 * Adds the ids the cloud reports as saved. The sync client clears the sync flag of each local
 * receipt it finds by these ids, whatever the error code says.
 */
package hr.fenmera.adeopos.integration.restful.cloud.model;

import java.util.List;

/**
 * Answer to SaveReceipts: the integration ids the cloud stored; receipts it refused are named in ErrorMessage.
 */
public class SaveReceiptsResponse extends CloudBaseResponse {

    private List<String> SavedIntegrationIdList;

    public List<String> getSavedIntegrationIdList() {
        return SavedIntegrationIdList;
    }

    public void setSavedIntegrationIdList(List<String> savedIntegrationIdList) {
        SavedIntegrationIdList = savedIntegrationIdList;
    }
}
