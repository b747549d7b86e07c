/*
 * Builds and holds the app-wide service graph for the POS. Network clients that need no database
 * are created on every start. The database session, parameter manager, payment clients, managers
 * and cloud sync client are built only once the device counts as activated. setupDatabase must run
 * before initApp, because initApp reads the paramManager, repositoryProvider and daoSession that
 * setupDatabase assigns. The fiscalization provider is then attached to posManager on the shared
 * executor, so it can still be unset right after initApp returns. Background workers are scheduled
 * through WorkManager a minute after start, and a static context is kept for Res.
 */
package hr.fenmera.adeopos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;
import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import co.braveno.epos.integrationlib.EposRequestDispatcherApi;

import de.greenrobot.dao.identityscope.IdentityScopeType;

import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.integration.payment.card.CardPaymentClientFactory;
import hr.fenmera.adeopos.integration.payment.card.ICardPaymentClient;
import hr.fenmera.adeopos.integration.payment.card.teya.TeyaResponseListener;
import hr.fenmera.adeopos.integration.payment.mobile.IMobilePaymentClient;
import hr.fenmera.adeopos.integration.payment.mobile.MobilePaymentClient;
import hr.fenmera.adeopos.integration.restful.cloud.CloudServiceClient;
import hr.fenmera.adeopos.integration.restful.cloud.ICloudServiceClient;
import hr.fenmera.adeopos.integration.restful.cloud.sync.CloudSyncServiceClient;
import hr.fenmera.adeopos.integration.restful.cloud.sync.ICloudSyncServiceClient;
import hr.fenmera.adeopos.integration.restful.firebase.IIdentityToolkitServiceClient;
import hr.fenmera.adeopos.integration.restful.firebase.ISecureTokenServiceClient;
import hr.fenmera.adeopos.integration.restful.firebase.IdentityToolkitServiceClient;
import hr.fenmera.adeopos.integration.restful.firebase.SecureTokenServiceClient;
import hr.fenmera.adeopos.integration.restful.xvisio.model.IXVisioServiceClient;
import hr.fenmera.adeopos.integration.restful.xvisio.model.XVisioServiceClient;
import hr.fenmera.adeopos.intentservice.IdTokenWorker;
import hr.fenmera.adeopos.intentservice.PosJobsWorker;
import hr.fenmera.adeopos.util.AndroidUtil;
import hr.fenmera.adeopos.util.IntegrationUtil;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeopos.util.PreferenceUtil;
import hr.fenmera.adeoposlib.dao.generated.DaoMaster;
import hr.fenmera.adeoposlib.dao.generated.DaoMasterHelper;
import hr.fenmera.adeoposlib.dao.generated.DaoSession;
import hr.fenmera.adeoposlib.exception.ParameterNotFoundException;
import hr.fenmera.adeoposlib.exception.ParameterTypeMismatchException;
import hr.fenmera.adeoposlib.manager.IParamManager;
import hr.fenmera.adeoposlib.manager.IPosManager;
import hr.fenmera.adeoposlib.manager.ParamManager;
import hr.fenmera.adeoposlib.manager.PosManager;
import hr.fenmera.adeoposlib.manager.UserManager;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.provider.IFiscalizationProvider;
import hr.fenmera.adeoposlib.provider.IRepositoryProvider;
import hr.fenmera.adeoposlib.provider.RepositoryProvider;
import hr.fenmera.adeoposlib.provider.fiscalization.FiscalizationProviderFactory;
import hr.fenmera.adeoposlib.util.AdeoPOSApplicationHelper;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class AdeoPOSApplication extends MultiDexApplication {

	private static final String TAG = AdeoPOSApplication.class.getSimpleName();

	/**
	 * Set in onCreate and read through getAppContext, so it is null before onCreate has run.
	 */
	private static Context mContext;

	/**
	 * A cached pool creates threads on demand and reuses idle ones. It is shared with other
	 * components via getExecutorService and also runs reinitFiscalizationProvider.
	 */
	private final ExecutorService executorService = Executors.newCachedThreadPool();
	/**
	 * Computed once in onCreate and handed to LoggingUtil.
	 */
	private String deviceId = null;

	private ICloudServiceClient cloudService = null;

	/**
	 * The fields from here to cloudSyncService stay null until setupDatabase and initApp run, so
	 * their getters return null on a device that is not yet activated.
	 */
	private DaoSession daoSession = null;
	private IRepositoryProvider repositoryProvider = null;
	private IParamManager paramManager = null;
	private BasicData basicData = null;
	private ICardPaymentClient cardPaymentClient = null;
	private IMobilePaymentClient mobilePaymentClient = null;
	private UserManager userManager = null;
	private IPosManager posManager = null;
	private ICloudSyncServiceClient cloudSyncService = null;
	private IIdentityToolkitServiceClient identityToolkitService = null;
	private ISecureTokenServiceClient secureTokenService = null;
	/**
	 * Assigned in onCreate only when the Teya integration is on at start; otherwise it stays null
	 * unless setTeyaRequestDispatcher is called.
	 */
	private EposRequestDispatcherApi teyaRequestDispatcher;
	private IXVisioServiceClient xVisioServiceClient = null;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Done in attachBaseContext so that secondary dex files are loaded before onCreate touches
		// classes that may live in them.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Stored first so Res helpers work for everything that follows.
		mContext = this;

		deviceId = AndroidUtil.getUniqueId(this);

		AdeoPOSApplicationHelper.initFirebaseLogging(this);
		AdeoPOSApplicationHelper.trustAllCertificatesIfTest(this);

		LoggingUtil.setDeviceId(deviceId);

		// These three clients are built regardless of activation, so they exist before any
		// database does.
		cloudService = CloudServiceClient.get(this);
		identityToolkitService = IdentityToolkitServiceClient.get(this);
		secureTokenService = SecureTokenServiceClient.get(this);

		// On an activated device the production database is opened (false means not demo) and the
		// dependent objects are built. On a fresh device both steps are skipped and are left to
		// later callers of the public setupDatabase and initApp.
		if (isActivated()) {
			setupDatabase(false);
			initApp();
		}

		// No manifest merging here, so WorkManager's own start-up provider never runs
		WorkManager.initialize(this, new Configuration.Builder().build());

		// The delay is 1000 * 60 = 60,000 ms, one minute after start. REPLACE cancels any queued
		// work with the same unique name and enqueues this request, so each process start
		// reschedules instead of adding a duplicate. The 16-minute period is above WorkManager's
		// 15-minute minimum for periodic work.
		new Handler().postDelayed(() -> {
				PeriodicWorkRequest posJobsRequest = new PeriodicWorkRequest.Builder(PosJobsWorker.class, 16, TimeUnit.MINUTES)
						.addTag("POS_JOBS_WORKER")
						.build();
				WorkManager.getInstance(getApplicationContext())
						.enqueueUniquePeriodicWork("POS_JOBS_WORK", ExistingPeriodicWorkPolicy.REPLACE, posJobsRequest);
			}, 1000 * 60);

		// Same pattern with an hourly period for IdTokenWorker. It uses a separate unique name so
		// the two schedules never replace each other.
		new Handler().postDelayed(() -> {
				PeriodicWorkRequest idTokenRequest = new PeriodicWorkRequest.Builder(IdTokenWorker.class, 60, TimeUnit.MINUTES)
						.addTag("ID_TOKEN_WORKER")
						.build();
				WorkManager.getInstance(getApplicationContext())
						.enqueueUniquePeriodicWork("ID_TOKEN_WORK", ExistingPeriodicWorkPolicy.REPLACE, idTokenRequest);
			}, 1000 * 60);

		// Checked only at start; turning the integration on later needs setTeyaRequestDispatcher.
		if (IntegrationUtil.isTeyaIntegrationOn(this)) {
			teyaRequestDispatcher = EposRequestDispatcherApi.Companion.init(this, new TeyaResponseListener());
		}
	}

	/**
	 * The database file name comes from a string resource chosen by isDemo, and
	 * AndroidUtil.getPosVersion() is passed as the database version. Calling this again replaces
	 * daoSession, repositoryProvider and paramManager. Objects already built by initApp keep the
	 * old ones until initApp runs again.
	 */
	public void setupDatabase(boolean isDemo) {
		String databaseFileName = getString(isDemo ? R.string.app_demo_db_file_name : R.string.app_production_db_file_name);

		DaoMasterHelper.DevOpenHelper helper = new DaoMasterHelper.DevOpenHelper(this, databaseFileName, null, AndroidUtil.getPosVersion());
		SQLiteDatabase db = helper.getWritableDatabase();

		// With IdentityScopeType.None greenDAO keeps no entity cache, so each query returns fresh
		// objects rather than shared instances.
		daoSession = new DaoMaster(db).newSession(IdentityScopeType.None);

		repositoryProvider = new RepositoryProvider(daoSession);

		paramManager = new ParamManager(repositoryProvider.getParameterRepository());
	}

	/**
	 * The order of steps is required. basicData must be loaded before the card payment factory and
	 * PosManager read it, userManager is needed by posManager, and both feed cloudSyncService.
	 * When reached from onCreate, isActivated() is true, so initPreferences receives false.
	 */
	public void initApp() {
		AdeoPOSApplicationHelper.initPreferences(!isActivated(), getApplicationContext(), paramManager);
		basicData = new BasicData(this, paramManager);
		loadBasicData();

		LoggingUtil.setBasicData(basicData);

		cardPaymentClient = CardPaymentClientFactory.getPaymentClient(getApplicationContext(), basicData);
		mobilePaymentClient = new MobilePaymentClient();

		userManager = new UserManager(repositoryProvider.getPosUserRepository());
		posManager = new PosManager(repositoryProvider, basicData, userManager, paramManager, daoSession.getDatabase());
		cloudSyncService = new CloudSyncServiceClient(this, cloudService, repositoryProvider, paramManager, userManager, posManager, basicData.getPosIntegrationId());

		xVisioServiceClient = XVisioServiceClient.get(this);

		// Runs off the calling thread, which is the main thread when called from onCreate.
		// posManager has no fiscalization provider until this task finishes.
		executorService.execute(this::reinitFiscalizationProvider);
	}

	/**
	 * Requires initApp to have run first, since posManager is dereferenced directly. It can be
	 * called again to rebuild the provider from the current basicData.
	 */
	public void reinitFiscalizationProvider() {
		IFiscalizationProvider fiscalizationProvider = FiscalizationProviderFactory.getFiscalizationProvider(basicData, getApplicationContext(), !isActivated());
		posManager.setFiscalizationProvider(fiscalizationProvider);
	}

	/**
	 * Only replaces the field; callers that already hold the previous client keep using that
	 * instance.
	 */
	public void reinitCardPaymentClient() {
		cardPaymentClient = CardPaymentClientFactory.getPaymentClient(getApplicationContext(), basicData);
	}

	/**
	 * Missing or mistyped parameters are logged and swallowed, so basicData may be only partly
	 * loaded and no event fires. The deactivation check comes first, so at most one of the two
	 * events is fired per call.
	 */
	public void loadBasicData() {
		try {
			basicData.loadParameters();
			if (!basicData.isPosActive()) {
				EventFireHelper.firePosDeactivatedEvent();
			} else if (!basicData.isMinPosVersionOK()) {
				EventFireHelper.fireMinPosVersionNotOKEvent();
			}
		} catch (ParameterNotFoundException | ParameterTypeMismatchException e) {
			LoggingUtil.e(TAG, e);
		}
	}

	public UserManager getUserManager() {
		return userManager;
	}
	public IPosManager getPosManager() {
		return posManager;
	}
	public BasicData getBasicData() {
		return basicData;
	}
	public ICloudServiceClient getCloudService() {
		return cloudService;
	}
	public ICloudSyncServiceClient getCloudSyncService() {
		return cloudSyncService;
	}
	public DaoSession getDaoSession() {
		return daoSession;
	}
	public IParamManager getParamManager() {
		return paramManager;
	}
	public ICardPaymentClient getCardPaymentClient() {
		return cardPaymentClient;
	}
	public IMobilePaymentClient getMobilePaymentClient() {
		return mobilePaymentClient;
	}
	public ExecutorService getExecutorService() {
		return executorService;
	}
	public IIdentityToolkitServiceClient getIdentityToolkitService() {
		return identityToolkitService;
	}
	public ISecureTokenServiceClient getSecureTokenService() {
		return secureTokenService;
	}

	/**
	 * Checks the stored flag first and then falls back to the presence of the production database
	 * file. Once the file is found, the flag is written, so later calls skip the file check. A
	 * demo database alone does not count as activation.
	 */
	public boolean isActivated() {
		boolean activated = PreferenceUtil.getBooleanPreference(this, "is_activated", false);
		if (activated) {
			return true;
		}

		// An existing production database means the POS was activated before the flag was stored
		File prodDbFile = getDatabasePath(getString(R.string.app_production_db_file_name));
		if (prodDbFile.exists()) {
			PreferenceUtil.setSharedPreferenceValue(this, "is_activated", true);
			return true;
		}

		return false;
	}

	public EposRequestDispatcherApi getTeyaRequestDispatcher() {
		return teyaRequestDispatcher;
	}

	public void setTeyaRequestDispatcher(EposRequestDispatcherApi teyaRequestDispatcher) {
		this.teyaRequestDispatcher = teyaRequestDispatcher;
	}

	public IXVisioServiceClient getxVisioServiceClient() {
		return xVisioServiceClient;
	}

	/**
	 * Package-private, used by Res; returns null before onCreate.
	 */
	static Context getAppContext() {
		return mContext;
	}

	public IRepositoryProvider getRepositoryProvider() {
		return repositoryProvider;
	}
}
