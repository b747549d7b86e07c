package hr.fenmera.adeopos.integration.restful.cloud.sync;

import hr.fenmera.adeoposlib.exception.AdeoPOSException;

import java.util.ArrayList;

/**
 * Synchronization of the POS database with the cloud back office. The calls are blocking: run
 * them on a background thread (the jobs and the sync service do).
 */
public interface ICloudSyncServiceClient {

    /**
     * Sends the receipts and the other local changes, then takes over the cloud's master data.
     * Returns the error messages; an empty list means everything went through.
     */
    ArrayList<String> synchronize();

    /** Sends the receipts waiting for the cloud; returns the error messages. */
    ArrayList<String> sendReceipts();

    /**
     * Downloads a POS version newer than this one when the cloud publishes it. Returns the path
     * of the installation file (also when it was downloaded before), or null when there is none.
     */
    String downloadUpdateIfAvailable() throws AdeoPOSException;
}
