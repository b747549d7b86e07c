/*
 * Runs the cloud exchange for the one POS whose integration id is given at construction.
 * synchronize first uploads pending receipts. It then builds a SyncRequest from rows flagged for
 * sync and, on a success code, clears those flags and merges the reply in one database
 * transaction. Events caused by the merge are collected as Runnables and posted to the main looper
 * only after the transaction and the last-sync time are written. The two sync methods are
 * synchronized on the instance, so a receipt upload and a full sync on one client never overlap.
 * downloadUpdateIfAvailable separately fetches a newer installer into app storage.
 */
package hr.fenmera.adeopos.integration.restful.cloud.sync;

import android.os.Handler;
import android.os.Looper;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.integration.restful.cloud.CloudModelConverter;
import hr.fenmera.adeopos.integration.restful.cloud.ICloudServiceClient;
import hr.fenmera.adeopos.integration.restful.cloud.model.CheckUpdateRequest;
import hr.fenmera.adeopos.integration.restful.cloud.model.CheckUpdateResponse;
import hr.fenmera.adeopos.integration.restful.cloud.model.CloudCountry;
import hr.fenmera.adeopos.integration.restful.cloud.model.CloudEventLog;
import hr.fenmera.adeopos.integration.restful.cloud.model.CloudFiscalPeriod;
import hr.fenmera.adeopos.integration.restful.cloud.model.CloudFiscalPeriodTransaction;
import hr.fenmera.adeopos.integration.restful.cloud.model.CloudMessage;
import hr.fenmera.adeopos.integration.restful.cloud.model.CloudParameter;
import hr.fenmera.adeopos.integration.restful.cloud.model.CloudPartner;
import hr.fenmera.adeopos.integration.restful.cloud.model.CloudPartnerIdentificationType;
import hr.fenmera.adeopos.integration.restful.cloud.model.CloudPosUser;
import hr.fenmera.adeopos.integration.restful.cloud.model.CloudReceipt;
import hr.fenmera.adeopos.integration.restful.cloud.model.CloudResource;
import hr.fenmera.adeopos.integration.restful.cloud.model.CloudTax;
import hr.fenmera.adeopos.integration.restful.cloud.model.CloudUserLoginData;
import hr.fenmera.adeopos.integration.restful.cloud.model.PosOrderingSystemRest;
import hr.fenmera.adeopos.integration.restful.cloud.model.SaveReceiptsRequest;
import hr.fenmera.adeopos.integration.restful.cloud.model.SaveReceiptsResponse;
import hr.fenmera.adeopos.integration.restful.cloud.model.SyncRequest;
import hr.fenmera.adeopos.integration.restful.cloud.model.SyncResponse;
import hr.fenmera.adeopos.util.AndroidUtil;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.dao.generated.Country;
import hr.fenmera.adeoposlib.dao.generated.DaoSession;
import hr.fenmera.adeoposlib.dao.generated.EventLog;
import hr.fenmera.adeoposlib.dao.generated.EventLogDao;
import hr.fenmera.adeoposlib.dao.generated.FiscalPeriod;
import hr.fenmera.adeoposlib.dao.generated.FiscalPeriodDao;
import hr.fenmera.adeoposlib.dao.generated.FiscalPeriodTransaction;
import hr.fenmera.adeoposlib.dao.generated.FiscalPeriodTransactionDao;
import hr.fenmera.adeoposlib.dao.generated.KdsConnectionInfo;
import hr.fenmera.adeoposlib.dao.generated.KdsConnectionInfoDao;
import hr.fenmera.adeoposlib.dao.generated.Message;
import hr.fenmera.adeoposlib.dao.generated.MessageDao;
import hr.fenmera.adeoposlib.dao.generated.Partner;
import hr.fenmera.adeoposlib.dao.generated.PartnerIdentificationType;
import hr.fenmera.adeoposlib.dao.generated.PaymentType;
import hr.fenmera.adeoposlib.dao.generated.PosUser;
import hr.fenmera.adeoposlib.dao.generated.PosUserDao;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.Resource;
import hr.fenmera.adeoposlib.dao.generated.ResourceLinkedResourcesDao;
import hr.fenmera.adeoposlib.dao.generated.Tax;
import hr.fenmera.adeoposlib.exception.AdeoPOSException;
import hr.fenmera.adeoposlib.manager.IParamManager;
import hr.fenmera.adeoposlib.manager.IPosManager;
import hr.fenmera.adeoposlib.manager.ParamManager;
import hr.fenmera.adeoposlib.manager.UserManager;
import hr.fenmera.adeoposlib.provider.IRepositoryProvider;
import hr.fenmera.adeoposlib.repository.filter.ReceiptFilter;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import retrofit.client.Response;

/**
 * Synchronizes the POS with the cloud back office: receipts go up in batches (SaveReceipts),
 * then one Sync call sends the other local changes and brings back the master data, which is
 * merged into the database by integration id. Sent rows lose their sync flag only when the
 * cloud confirms them.
 */
public class CloudSyncServiceClient implements ICloudSyncServiceClient {

    private static final String TAG = CloudSyncServiceClient.class.getSimpleName();
    /**
     * Integration id of the receipt state whose receipts sendReceipts skips. It is compared
     * against each receipt's state id.
     */
    private static final String RECEIPT_STATE_INITIAL = "bd1b2037-7548-448a-b1be-f480679241e8";
    /**
     * Most receipts sent in one SaveReceipts call.
     */
    private static final int RECEIPT_BATCH_SIZE = 20;
    /**
     * Cap on partners and event logs per Sync call. Rows beyond it keep their flag and go in a
     * later sync, because only the loaded rows have their flags cleared.
     */
    private static final int SYNC_BATCH_SIZE = 200;

    private final AdeoPOSApplication app;
    private final ICloudServiceClient cloudService;
    private final IRepositoryProvider repositoryProvider;
    private final IParamManager paramManager;
    private final UserManager userManager;
    private final IPosManager posManager;
    /**
     * Sent as PosIntegrationId in every request this class builds.
     */
    private final String posIntegrationId;

    public CloudSyncServiceClient(AdeoPOSApplication app, ICloudServiceClient cloudService, IRepositoryProvider repositoryProvider,
                                  IParamManager paramManager, UserManager userManager, IPosManager posManager, String posIntegrationId) {
        this.app = app;
        this.cloudService = cloudService;
        this.repositoryProvider = repositoryProvider;
        this.paramManager = paramManager;
        this.userManager = userManager;
        this.posManager = posManager;
        this.posIntegrationId = posIntegrationId;
    }

    @Override
    public synchronized ArrayList<String> synchronize() {
        // Receipts go first and their errors start the returned list. A failed receipt upload does
        // not stop the Sync call that follows.
        ArrayList<String> errors = sendReceipts();
        try {
            // Every row sent is loaded up front and kept in these locals, because the same lists
            // later decide whose flags are cleared. A row flagged after this point keeps its flag
            // until the next sync.
            DaoSession daoSession = app.getDaoSession();
            List<Partner> partners = repositoryProvider.getPartnerRepository().getPartnersForSync(SYNC_BATCH_SIZE, true);
            List<FiscalPeriod> fiscalPeriods = daoSession.getFiscalPeriodDao().queryBuilder()
                    .where(FiscalPeriodDao.Properties.SyncRequired.eq(true)).list();
            List<FiscalPeriodTransaction> transactions = daoSession.getFiscalPeriodTransactionDao().queryBuilder()
                    .where(FiscalPeriodTransactionDao.Properties.SyncRequired.eq(true)).list();
            List<EventLog> eventLogs = daoSession.getEventLogDao().queryBuilder()
                    .where(EventLogDao.Properties.SyncRequired.eq(true)).limit(SYNC_BATCH_SIZE).list();
            List<PosUser> users = daoSession.getPosUserDao().queryBuilder()
                    .where(PosUserDao.Properties.SyncRequired.eq(true)).list();

            // Every list is set, even when empty, so the request never carries a null list.
            SyncRequest request = new SyncRequest();
            request.setPosIntegrationId(posIntegrationId);
            request.setPosVersion(String.valueOf(AndroidUtil.getPosVersion()));
            request.setPartnerList(new ArrayList<CloudPartner>());
            for (Partner partner : partners) {
                request.getPartnerList().add(CloudModelConverter.convert(partner));
            }
            request.setFiscalPeriodList(new ArrayList<CloudFiscalPeriod>());
            for (FiscalPeriod fiscalPeriod : fiscalPeriods) {
                request.getFiscalPeriodList().add(CloudModelConverter.convert(fiscalPeriod));
            }
            request.setFiscalPeriodTransactionList(new ArrayList<CloudFiscalPeriodTransaction>());
            for (FiscalPeriodTransaction transaction : transactions) {
                request.getFiscalPeriodTransactionList().add(CloudModelConverter.convert(transaction, repositoryProvider));
            }
            request.setEventLogList(new ArrayList<CloudEventLog>());
            for (EventLog eventLog : eventLogs) {
                request.getEventLogList().add(CloudModelConverter.convert(eventLog));
            }
            request.setMessageList(new ArrayList<CloudMessage>());
            // Messages are sent whole, flagged or not.
            for (Message message : daoSession.getMessageDao().loadAll()) {
                request.getMessageList().add(CloudModelConverter.convert(message));
            }
            request.setUserLoginDataList(new ArrayList<CloudUserLoginData>());
            for (PosUser user : users) {
                request.getUserLoginDataList().add(CloudModelConverter.convertToCloudUserLoginData(user));
            }

            // A null response counts as a connection failure. Error code 1 is the only success
            // value. Any other code reports the cloud's own message and leaves all flags set, so
            // the same rows are sent again next time.
            SyncResponse response = cloudService.Sync(request);
            if (response == null) {
                errors.add(app.getString(R.string.msg_alert_connection_failure));
            } else if (response.getErrorCode() != 1) {
                errors.add(response.getErrorMessage());
            } else {
                List<Runnable> events = new ArrayList<>();
                // Flag clearing and the merge share one transaction. greenDAO's callInTx rolls
                // back and rethrows when the callable throws, so the cleared flags stay set
                // whenever the merge fails. The exception then reaches the catch below, and
                // nothing is posted.
                daoSession.callInTx(() -> {
                    clearSyncFlags(daoSession, partners, fiscalPeriods, transactions, eventLogs, users);
                    saveMasterData(daoSession, response, events);
                    return null;
                });
                // Written only after the transaction commits, so a failed sync keeps the previous
                // time.
                paramManager.saveOrUpdateParam(ParamManager.KEY_LAST_SYNC_DATETIME, String.valueOf(System.currentTimeMillis()));
                // the screens receiving these run on the main thread; the new parameters are
                // loaded there first, which announces a deactivated or outdated POS
                events.add(0, app::loadBasicData);
                // Added last, after the type-specific events the merge queued.
                events.add(EventFireHelper::fireFullSyncFinishedEvent);
                // A single post keeps the order: basic data first, then the merge's events as
                // queued, then the full-sync notice.
                new Handler(Looper.getMainLooper()).post(() -> {
                    for (Runnable event : events) {
                        event.run();
                    }
                });
            }
        } catch (AdeoPOSException e) {
            // Known app errors become readable text through getErrorText. Any other exception is
            // wrapped in the generic sync-error text with its own message.
            LoggingUtil.e(TAG, e);
            errors.add(getErrorText(e));
        } catch (Exception e) {
            LoggingUtil.e(TAG, e);
            errors.add(app.getString(R.string.msg_sync_error, e.getMessage()));
        }
        // Empty only when the receipt upload and the Sync call both succeeded.
        return errors;
    }

    @Override
    public synchronized ArrayList<String> sendReceipts() {
        ArrayList<String> errors = new ArrayList<>();
        List<CloudReceipt> batch = new ArrayList<>();
        for (Receipt receipt : repositoryProvider.getReceiptRepository().find(new ReceiptFilter().setSyncRequired(true))) {
            // the receipt still being written on the sale screen goes up once it is issued
            if (receipt.getReceiptState() == null || RECEIPT_STATE_INITIAL.equals(receipt.getReceiptState().getIntegrationId())) {
                // Skipped receipts keep their sync flag, and so does a receipt with no state at
                // all, so a later run picks them up.
                continue;
            }
            // A receipt whose conversion throws is reported by its number and left out of the
            // batch. It keeps its flag for the next run.
            try {
                batch.add(CloudModelConverter.convert(receipt, posManager.getTaxManager()));
            } catch (Exception e) {
                LoggingUtil.e(TAG, e);
                errors.add(app.getString(R.string.msg_sync_receipt_error, receipt.getReceiptNumber(), String.valueOf(e.getMessage())));
            }
            // Checked after every receipt, even one whose conversion failed, so a batch goes out
            // as soon as it holds 20 converted receipts. A new list replaces the sent one because
            // the request holds a reference to it.
            if (batch.size() == RECEIPT_BATCH_SIZE) {
                sendReceiptBatch(batch, errors);
                batch = new ArrayList<>();
            }
        }
        // Sends what remains. With 45 receipts the calls carry 20, 20 and then these last 5; with
        // an exact multiple of 20 nothing is left here.
        if (!batch.isEmpty()) {
            sendReceiptBatch(batch, errors);
        }
        return errors;
    }

    private void sendReceiptBatch(List<CloudReceipt> batch, List<String> errors) {
        try {
            SaveReceiptsResponse response = cloudService.SaveReceipts(
                    new SaveReceiptsRequest(posIntegrationId, String.valueOf(AndroidUtil.getPosVersion()), batch));
            // Without a response no flag is cleared, so the whole batch is sent again next time.
            if (response == null) {
                errors.add(app.getString(R.string.msg_alert_connection_failure));
                return;
            }
            // Flags are cleared for each id the cloud lists, before the error code is checked. A
            // partly failed batch therefore still settles the receipts that were stored. Ids with
            // no local receipt are ignored.
            if (response.getSavedIntegrationIdList() != null) {
                for (String integrationId : response.getSavedIntegrationIdList()) {
                    Receipt receipt = repositoryProvider.getReceiptRepository().find(integrationId);
                    if (receipt != null) {
                        repositoryProvider.getReceiptRepository().updateReceiptSyncFlag(receipt.getId(), false, false);
                    }
                }
            }
            // A code other than 1 adds the cloud's message, even when some receipts were saved.
            if (response.getErrorCode() != 1) {
                errors.add(response.getErrorMessage());
            }
        } catch (AdeoPOSException e) {
            LoggingUtil.e(TAG, e);
            errors.add(getErrorText(e));
        }
    }

    /**
     * Clears the flags on exactly the entity lists that were sent and writes each list in one
     * batch. It runs inside synchronize's transaction, so these updates commit or roll back
     * together with the merge.
     */
    private void clearSyncFlags(DaoSession daoSession, List<Partner> partners, List<FiscalPeriod> fiscalPeriods,
                                List<FiscalPeriodTransaction> transactions, List<EventLog> eventLogs, List<PosUser> users) {
        for (Partner partner : partners) {
            partner.setSyncRequired(false);
        }
        daoSession.getPartnerDao().updateInTx(partners);
        for (FiscalPeriod fiscalPeriod : fiscalPeriods) {
            fiscalPeriod.setSyncRequired(false);
        }
        daoSession.getFiscalPeriodDao().updateInTx(fiscalPeriods);
        for (FiscalPeriodTransaction transaction : transactions) {
            transaction.setSyncRequired(false);
        }
        daoSession.getFiscalPeriodTransactionDao().updateInTx(transactions);
        for (EventLog eventLog : eventLogs) {
            eventLog.setSyncRequired(false);
        }
        daoSession.getEventLogDao().updateInTx(eventLogs);
        for (PosUser user : users) {
            user.setSyncRequired(false);
        }
        daoSession.getPosUserDao().updateInTx(users);
    }

    /**
     * Merges the cloud's master data by integration id; lists the cloud sends empty or not at all
     * leave the local rows as they are.
     */
    private void saveMasterData(DaoSession daoSession, SyncResponse response, List<Runnable> events) throws AdeoPOSException {
        // Each parameter is saved or overwritten by key. Parameters missing from the list keep
        // their local values.
        if (response.getParameterList() != null) {
            for (CloudParameter parameter : response.getParameterList()) {
                paramManager.saveOrUpdateParam(parameter.getKey(), parameter.getValue());
            }
        }
        if (response.getCountryList() != null) {
            for (CloudCountry cloudCountry : response.getCountryList()) {
                Country country = CloudModelConverter.convert(cloudCountry);
                // Copying the local id onto the converted row makes the save overwrite that row
                // instead of adding a second row with the same integration id. Every list below
                // uses the same pattern.
                Country local = repositoryProvider.getCountryRepository().find(country.getIntegrationId());
                if (local != null) {
                    country.setId(local.getId());
                }
                repositoryProvider.getCountryRepository().saveOrUpdate(country);
            }
        }
        if (response.getPartnerIdentificationTypeList() != null) {
            List<PartnerIdentificationType> types = new ArrayList<>();
            for (CloudPartnerIdentificationType cloudType : response.getPartnerIdentificationTypeList()) {
                PartnerIdentificationType type = CloudModelConverter.convert(cloudType);
                PartnerIdentificationType local = repositoryProvider.getPartnerRepository().getPartnerIdentificationType(type.getIntegrationId());
                if (local != null) {
                    type.setId(local.getId());
                }
                types.add(type);
            }
            repositoryProvider.getPartnerRepository().saveAllPartnerIdentificationTypes(types);
        }
        if (response.getPartnerList() != null) {
            // Partners are converted only after countries and identification types have been
            // saved.
            List<Partner> partners = CloudModelConverter.convertToPartnerList(response.getPartnerList(), repositoryProvider);
            for (Partner partner : partners) {
                Partner local = repositoryProvider.getPartnerRepository().find(partner.getIntegrationId());
                if (local != null) {
                    partner.setId(local.getId());
                }
            }
            repositoryProvider.getPartnerRepository().saveAll(partners);
        }
        saveUsers(response.getPosUserList(), events);
        saveResources(daoSession, response.getResourceList());
        // Payment types are touched only when the list has entries, so an empty list fires no
        // payment-type event.
        if (response.getPaymentTypeList() != null && !response.getPaymentTypeList().isEmpty()) {
            List<PaymentType> paymentTypes = CloudModelConverter.convertToPaymentTypeList(response.getPaymentTypeList(), paramManager);
            for (PaymentType paymentType : paymentTypes) {
                PaymentType local = repositoryProvider.getPaymentTypeRepository().find(paymentType.getIntegrationId());
                if (local != null) {
                    paymentType.setId(local.getId());
                }
            }
            repositoryProvider.getPaymentTypeRepository().saveAll(paymentTypes);
            // Queued rather than fired, so it runs on the main thread after the commit.
            events.add(EventFireHelper::firePaymentTypesSyncFinishedEvent);
        }
        if (response.getKdsConnectionInfoList() != null) {
            for (PosOrderingSystemRest cloudKds : response.getKdsConnectionInfoList()) {
                KdsConnectionInfo kds = CloudModelConverter.convert(cloudKds);
                KdsConnectionInfo local = daoSession.getKdsConnectionInfoDao().queryBuilder()
                        .where(KdsConnectionInfoDao.Properties.IntegrationId.eq(kds.getIntegrationId())).limit(1).unique();
                if (local != null) {
                    kds.setId(local.getId());
                }
                daoSession.getKdsConnectionInfoDao().insertOrReplace(kds);
            }
        }
        if (response.getMessageList() != null) {
            boolean messagesChanged = false;
            for (CloudMessage cloudMessage : response.getMessageList()) {
                Message message = CloudModelConverter.convert(cloudMessage);
                Message local = daoSession.getMessageDao().queryBuilder()
                        .where(MessageDao.Properties.IntegrationId.eq(message.getIntegrationId())).limit(1).unique();
                if (local != null) {
                    message.setId(local.getId());
                }
                // Checked against the local row before it is overwritten; edits to other fields
                // alone do not count. Example: two known, unchanged messages plus one new message
                // set this flag once, and a single event is queued.
                messagesChanged |= local == null || !Objects.equals(local.getIsDeleted(), message.getIsDeleted());
                daoSession.getMessageDao().insertOrReplace(message);
            }
            if (messagesChanged) {
                events.add(EventFireHelper::fireMessagesUpdatedEvent);
            }
        }
    }

    /** Users the cloud no longer sends are deactivated; changed and deactivated ones are announced. */
    private void saveUsers(List<CloudPosUser> cloudUsers, List<Runnable> events) {
        // The early return also skips the deactivation pass below, so an empty or missing list
        // leaves every local user as it is.
        if (cloudUsers == null || cloudUsers.isEmpty()) {
            return;
        }
        List<String> changed = new ArrayList<>();
        List<String> deletedOrInactive = new ArrayList<>();
        // Collects every id the cloud sent, active or not, for the deactivation pass.
        Set<String> cloudIds = new HashSet<>();
        List<PosUser> users = new ArrayList<>();
        for (CloudPosUser cloudUser : cloudUsers) {
            PosUser user = CloudModelConverter.convert(cloudUser);
            cloudIds.add(user.getIntegrationId());
            PosUser local = repositoryProvider.getPosUserRepository().find(user.getIntegrationId());
            // For a known user, a switch from active to inactive is reported as deleted or
            // inactive. An active user counts as changed when the name, password, PIN, RFID
            // identifier or disabled operations differ. New users are saved but appear in neither
            // list.
            if (local != null) {
                user.setId(local.getId());
                if (!user.getIsActive()) {
                    if (local.getIsActive()) {
                        deletedOrInactive.add(user.getIntegrationId());
                    }
                } else if (!Objects.equals(local.getUserName(), user.getUserName()) || !Objects.equals(local.getPassword(), user.getPassword())
                        || !Objects.equals(local.getPin(), user.getPin()) || !Objects.equals(local.getRfidIdentifier(), user.getRfidIdentifier())
                        || !Objects.equals(local.getDisabledAuthOperations(), user.getDisabledAuthOperations())) {
                    changed.add(user.getIntegrationId());
                }
            }
            users.add(user);
        }
        // Active local users missing from the reply are deactivated and saved with the rest. Users
        // already inactive are left alone, so each deactivation is reported only once. Example:
        // with A, B and C active locally and A and B sent, C is set inactive and reported.
        for (PosUser local : userManager.getAllPosUsers()) {
            if (!cloudIds.contains(local.getIntegrationId()) && local.getIsActive()) {
                local.setIsActive(false);
                users.add(local);
                deletedOrInactive.add(local.getIntegrationId());
            }
        }
        // One saveAll writes both the cloud's users and the local ones just deactivated.
        repositoryProvider.getPosUserRepository().saveAll(users);
        if (!changed.isEmpty() || !deletedOrInactive.isEmpty()) {
            // The lambda captures both lists, which do not change after this point.
            events.add(() -> EventFireHelper.firePosUsersSyncedEvent(changed, deletedOrInactive));
        }
    }

    /** Resources with their units, taxes and groups, then their tax and linked-item relations. */
    private void saveResources(DaoSession daoSession, List<CloudResource> cloudResources) throws AdeoPOSException {
        // An empty or missing list keeps the current resources and skips the cache refresh.
        if (cloudResources == null || cloudResources.isEmpty()) {
            return;
        }
        List<Resource> resources = CloudModelConverter.convertToResourceList(cloudResources, repositoryProvider, false);
        for (Resource resource : resources) {
            Resource local = repositoryProvider.getResourceRepository().find(resource.getIntegrationId());
            if (local != null) {
                resource.setId(local.getId());
            }
        }
        // All resources are saved before the relation pass, so it can find each one by integration
        // id, including ones just inserted.
        repositoryProvider.getResourceRepository().saveAll(resources);
        // For each resource the tax and linked-item rows are replaced wholesale. They are deleted
        // first and then rebuilt from the cloud's lists, so relations the cloud dropped disappear.
        for (CloudResource cloudResource : CloudModelConverter.getUniqueResources(cloudResources, false)) {
            Resource resource = repositoryProvider.getResourceRepository().find(cloudResource.getIntegrationId());
            // A resource still not found after saving is skipped, and its relations stay as they
            // were.
            if (resource == null) {
                continue;
            }
            repositoryProvider.getResourceTaxesRepository().deleteByResourceId(resource.getId());
            if (cloudResource.getTaxList() != null) {
                for (CloudTax cloudTax : cloudResource.getTaxList()) {
                    Tax tax = repositoryProvider.getTaxRepository().find(cloudTax.getIntegrationId());
                    repositoryProvider.getResourceTaxesRepository().save(resource.getId(), tax != null ? tax.getId() : null);
                }
            }
            // Removed through a delete query that leaves entities already loaded in the session's
            // identity scope in place.
            daoSession.getResourceLinkedResourcesDao().queryBuilder()
                    .where(ResourceLinkedResourcesDao.Properties.ResourceId.eq(resource.getId()))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            if (cloudResource.getLinkedItemGuidList() != null) {
                for (String linkedItemGuid : cloudResource.getLinkedItemGuidList()) {
                    Resource linkedItem = repositoryProvider.getResourceRepository().find(linkedItemGuid);
                    // Linked ids with no local resource are dropped. A link to another resource in
                    // the same reply resolves, because all of them were saved above.
                    if (linkedItem != null) {
                        repositoryProvider.getResourceLinkedResourcesRepository().save(resource.getId(), linkedItem.getId());
                    }
                }
            }
        }
        // Refreshed once, after every resource and relation has been written.
        posManager.getResourceManager().refreshCache();
    }

    @Override
    public String downloadUpdateIfAvailable() throws AdeoPOSException {
        CheckUpdateResponse response = cloudService.CheckUpdate(
                new CheckUpdateRequest(posIntegrationId, String.valueOf(AndroidUtil.getPosVersion())));
        // Returns null when there is nothing to install: the call failed, the code is not 1, there
        // is no version, the version is not newer than the running one, or there is no file name.
        // Example: running 41 with 41 offered gives null; 42 offered with a file name leads to a
        // download.
        if (response == null || response.getErrorCode() != 1 || response.getVersion() == null
                || response.getVersion() <= AndroidUtil.getPosVersion() || StringUtils.isNullOrEmpty(response.getFileName())) {
            return null;
        }
        // External app storage is preferred, with internal files as the fallback when it is
        // unavailable.
        File directory = app.getExternalFilesDir(null) != null ? app.getExternalFilesDir(null) : app.getFilesDir();
        // Only the last path segment of the cloud's file name is used, so the file always lands
        // directly in this directory.
        File file = new File(directory, new File(response.getFileName()).getName());
        // An existing file with the final name counts as a finished download and is returned
        // without fetching again. Writing to a .part name keeps a half-written download from
        // passing for a finished one.
        if (!file.exists()) {
            File partFile = new File(directory, file.getName() + ".part");
            Response download = cloudService.DownloadUpdate(response.getFileName());
            // Any failure while opening or copying the body, including a null download response,
            // deletes the partial file and is rethrown as the download error.
            try (InputStream in = download.getBody().in(); OutputStream out = new FileOutputStream(partFile)) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
            } catch (Exception e) {
                partFile.delete();
                throw new AdeoPOSException(e, R.string.msg_update_download_error);
            }
            // The rename is the commit point: only a complete copy ever gets the final name.
            if (!partFile.renameTo(file)) {
                throw new AdeoPOSException(Integer.valueOf(R.string.msg_update_download_error));
            }
        }
        return file.getAbsolutePath();
    }

    private String getErrorText(AdeoPOSException e) {
        // Builds the text from the exception's string resource and its message. It gives the
        // resource text alone, the message alone when there is no resource, or both joined when
        // they differ. Example: "Save failed" and "timeout" give "Save failed (timeout)".
        String text = e.getErrorCode() != null ? app.getString(e.getErrorCode()) : "";
        if (StringUtils.isNotEmpty(e.getMessage()) && !text.equals(e.getMessage())) {
            text = StringUtils.isNotEmpty(text) ? text + " (" + e.getMessage() + ")" : e.getMessage();
        }
        return text;
    }
}
