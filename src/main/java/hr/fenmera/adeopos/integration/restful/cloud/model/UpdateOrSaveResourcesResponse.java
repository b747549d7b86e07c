package hr.fenmera.adeopos.integration.restful.cloud.model;

/**
 * Answer to UpdateOrSaveResources.
 */
public class UpdateOrSaveResourcesResponse extends CloudBaseResponse {

}
