package hr.fenmera.adeopos.integration.restful.cloud;

import hr.fenmera.adeopos.integration.restful.cloud.model.ActivateResponse;
import hr.fenmera.adeopos.integration.restful.cloud.model.ActivationRequest;
import hr.fenmera.adeopos.integration.restful.cloud.model.CheckUpdateRequest;
import hr.fenmera.adeopos.integration.restful.cloud.model.CheckUpdateResponse;
import hr.fenmera.adeopos.integration.restful.cloud.model.CloudBaseResponse;
import hr.fenmera.adeopos.integration.restful.cloud.model.CloudReceipt;
import hr.fenmera.adeopos.integration.restful.cloud.model.GetReceiptsRequest;
import hr.fenmera.adeopos.integration.restful.cloud.model.CloudWarehouseBalance;
import hr.fenmera.adeopos.integration.restful.cloud.model.GetWarehouseBalanceRequest;
import hr.fenmera.adeopos.integration.restful.cloud.model.MePeriodicReportRequest;
import hr.fenmera.adeopos.integration.restful.cloud.model.MePeriodicReportResponse;
import hr.fenmera.adeopos.integration.restful.cloud.model.SaveReceiptsRequest;
import hr.fenmera.adeopos.integration.restful.cloud.model.SaveReceiptsResponse;
import hr.fenmera.adeopos.integration.restful.cloud.model.SyncRequest;
import hr.fenmera.adeopos.integration.restful.cloud.model.SyncResponse;
import hr.fenmera.adeopos.integration.restful.cloud.model.UpdateOrSaveResourcesRequest;
import hr.fenmera.adeopos.integration.restful.cloud.model.UpdateOrSaveResourcesResponse;
import hr.fenmera.adeoposlib.exception.AdeoPOSException;

import java.util.List;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Streaming;

/**
 * The cloud back office's REST calls (Retrofit 1, synchronous: call them off the main thread).
 * A failed call throws the AdeoPOSException that RetrofitErrorHandler makes of it.
 */
public interface ICloudServiceClient {

    /** Activates the POS with a one-time code and returns all its data. */
    @POST("/api/pos/activate")
    ActivateResponse Activate(@Body ActivationRequest request) throws AdeoPOSException;

    /** The POS's receipts of one day between two times. */
    @POST("/api/pos/receipts/get")
    List<CloudReceipt> GetReceipts(@Body GetReceiptsRequest request) throws AdeoPOSException;

    /** Stores receipts created or changed on the POS. */
    @POST("/api/pos/receipts/save")
    SaveReceiptsResponse SaveReceipts(@Body SaveReceiptsRequest request) throws AdeoPOSException;

    /** Sends what changed on the POS and returns the current master data. */
    @POST("/api/pos/sync")
    SyncResponse Sync(@Body SyncRequest request) throws AdeoPOSException;

    /** Creates or changes resources in the cloud's register. */
    @POST("/api/pos/resources/save")
    UpdateOrSaveResourcesResponse UpdateOrSaveResources(@Body UpdateOrSaveResourcesRequest request) throws AdeoPOSException;

    /** The newest published POS version. */
    @POST("/api/pos/update/check")
    CheckUpdateResponse CheckUpdate(@Body CheckUpdateRequest request) throws AdeoPOSException;

    /** The installation file of a published version, as a stream. */
    @Streaming
    @GET("/api/pos/update/file/{fileName}")
    Response DownloadUpdate(@Path("fileName") String fileName) throws AdeoPOSException;

    /** Montenegrin periodic report of the POS. */
    @POST("/api/pos/report/me")
    MePeriodicReportResponse GetMePeriodicReport(@Body MePeriodicReportRequest request) throws AdeoPOSException;

    /** The quantity of each resource left in the warehouse. */
    @POST("/api/pos/warehouse/balance")
    List<CloudWarehouseBalance> GetWarehouseBalance(@Body GetWarehouseBalanceRequest request) throws AdeoPOSException;

    /** Answers with ErrorCode 1 when the service is reachable and the credentials are accepted. */
    @GET("/api/ping")
    CloudBaseResponse Ping() throws AdeoPOSException;
}
