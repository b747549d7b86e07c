/*
 * Describes how a cloud synchronization ended: flags for the kind of sync that ran and whether an
 * update file exists, plus the collected error messages.
 */
package hr.fenmera.adeopos.eventbus.events;

import java.util.ArrayList;

/**
 * A synchronization with the cloud finished; {@code synchronizationErrorList} holds its error messages.
 */
public class SyncFinishedEvent {
    public final boolean isSyncManual;
    public final boolean isReportSync;
    public final boolean isUpdateOnly;
    public final boolean updateFileExists;
    public final ArrayList<String> synchronizationErrorList;

    /**
     * The four booleans come one after another, so callers must keep the order: manual, report,
     * update-only, update file exists.
     */
    public SyncFinishedEvent(boolean isSyncManual, boolean isReportSync, boolean isUpdateOnly, boolean updateFileExists, ArrayList<String> synchronizationErrorList) {
        this.isSyncManual = isSyncManual;
        this.isReportSync = isReportSync;
        this.isUpdateOnly = isUpdateOnly;
        this.updateFileExists = updateFileExists;
        this.synchronizationErrorList = synchronizationErrorList;
    }
}
