/*
 * Builds the whole set of point-of-sale managers once from a repository provider, shared basic
 * data, a user manager, a parameter manager and an open SQLite database, then hands out those same
 * instances through getters. Managers that depend on other managers get the already-built
 * instances, so every consumer works on one shared receipt, tax, payment-type and fiscal-period
 * manager rather than separate copies. A fiscalization provider can be attached later and reaches
 * only the receipt and fiscal-period managers.
 */
package hr.fenmera.adeoposlib.manager;

import android.database.sqlite.SQLiteDatabase;

import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.provider.IFiscalizationProvider;
import hr.fenmera.adeoposlib.provider.IRepositoryProvider;

public class PosManager implements IPosManager {

    private final IOrderLocationManager orderLocationManager;
    private final IPaymentTypeManager paymentTypeManager;
    private final IReceiptManager receiptManager;
    private final IReceiptStateManager receiptStateManager;
    private final IFiscalPeriodManager fiscalPeriodManager;
    private final IPartnerManager partnerManager;
    private final ICountryManager countryManager;
    private final IEventLogManager eventLogManager;
    private final IKdsConnectionInfoManager kdsConnectionInfoManager;
    private final IMeasurementUnitManager measurementUnitManager;
    private final ITaxManager taxManager;
    private final IResourceManager resourceManager;
    private final IPrintManager printManager;
    private final IPosLocationManager posLocationManager;
    private final IMessageManager messageManager;

    /**
     * The order of these assignments is a dependency order: a final field read by its simple name
     * before it is assigned does not compile, so the receipt-state, payment-type and tax managers
     * must come before the receipt manager, and the receipt, fiscal-period, receipt-state and
     * partner managers must come before the print manager.
     */
    public PosManager(IRepositoryProvider repositoryProvider, BasicData basicData, UserManager userManager, IParamManager paramManager, SQLiteDatabase db) {
        this.paymentTypeManager = new PaymentTypeManager(repositoryProvider.getPaymentTypeRepository(), basicData);
        this.receiptStateManager = new ReceiptStateManager(repositoryProvider.getReceiptStateRepository(), basicData);
        this.countryManager = new CountryManager(repositoryProvider.getCountryRepository());
        this.eventLogManager = new EventLogManager(basicData, repositoryProvider.getEventLogRepository());
        this.kdsConnectionInfoManager = new KdsConnectionInfoManager(repositoryProvider.getKdsConnectionInfoRepository());
        this.measurementUnitManager = new MeasurementUnitManager(repositoryProvider.getMeasurementUnitRepository());
        this.taxManager = new TaxManager(repositoryProvider.getTaxRepository(), repositoryProvider.getTaxExemptionRepository());

        // The resource manager is one of only two built here that take the raw database handle in
        // addition to its repositories; the receipt manager is the other.
        this.resourceManager = new ResourceManager(db, basicData, repositoryProvider.getResourceRepository(), repositoryProvider.getResourceGroupRepository(),
                repositoryProvider.getResourceTaxesRepository(), repositoryProvider.getResourceLinkedResourcesRepository());

        this.partnerManager = new PartnerManager(repositoryProvider.getPartnerRepository());
        this.fiscalPeriodManager = new FiscalPeriodManager(basicData, repositoryProvider.getFiscalPeriodRepository(),
                repositoryProvider.getFiscalPeriodTransactionRepository(), paramManager);
        // Unlike most managers here, the receipt manager receives the whole repository provider
        // rather than single repositories, along with the shared state, payment-type, tax and user
        // managers.
        this.receiptManager = new ReceiptManager(receiptStateManager, paymentTypeManager, paramManager, userManager, taxManager, basicData, repositoryProvider, db);
        this.orderLocationManager = new OrderLocationManager(repositoryProvider.getOrderLocationRepository());
        // Built after every manager it reads, so it is handed the same receipt, fiscal-period and
        // partner instances that the getters below return.
        this.printManager = new PrintManager(basicData, userManager, receiptManager, paymentTypeManager, taxManager, fiscalPeriodManager, receiptStateManager, partnerManager);
        this.posLocationManager = new PosLocationManager(basicData, repositoryProvider.getPosLocationRepository());
        this.messageManager = new MessageManager(repositoryProvider.getMessageRepository());
    }

    /**
     * Each getter returns the single instance created in the constructor, so repeated calls and
     * other managers all see the same object and its state.
     */
    @Override
    public IOrderLocationManager getOrderLocationManager() {
        return orderLocationManager;
    }

    @Override
    public IPaymentTypeManager getPaymentTypeManager() {
        return paymentTypeManager;
    }

    @Override
    public IReceiptManager getReceiptManager() {
        return receiptManager;
    }

    @Override
    public IReceiptStateManager getReceiptStateManager() {
        return receiptStateManager;
    }

    @Override
    public IFiscalPeriodManager getFiscalPeriodManager() {
        return fiscalPeriodManager;
    }

    @Override
    public IPartnerManager getPartnerManager() {
        return partnerManager;
    }


    @Override
    public ICountryManager getCountryManager() {
        return countryManager;
    }

    @Override
    public IEventLogManager getEventLogManager() {
        return eventLogManager;
    }

    @Override
    public IKdsConnectionInfoManager getKdsConnectionInfoManager() {
        return kdsConnectionInfoManager;
    }

    @Override
    public IMeasurementUnitManager getMeasurementUnitManager() {
        return measurementUnitManager;
    }

    @Override
    public ITaxManager getTaxManager() {
        return taxManager;
    }

    @Override
    public IResourceManager getResourceManager() {
        return resourceManager;
    }

    @Override
    public IPrintManager getPrintManager() {
        return printManager;
    }

    @Override
    public IPosLocationManager getPosLocationManager() {
        return posLocationManager;
    }

    @Override
    public IMessageManager getMessageManager() { return messageManager; }

    /**
     * Only these two managers receive the provider; every other manager built here is left
     * untouched, and calling this again simply passes the new provider to both.
     */
    @Override
    public void setFiscalizationProvider(IFiscalizationProvider fiscalizationProvider) {
        receiptManager.setFiscalizationProvider(fiscalizationProvider);
        fiscalPeriodManager.setFiscalizationProvider(fiscalizationProvider);
    }

}
