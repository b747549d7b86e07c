/*
 * Builds all repositories eagerly in the constructor from one DaoSession and hands out those same
 * instances from every getter. Every repository receives the same session, so they all operate
 * through it rather than through separate ones. No repository is ever created lazily or twice. The
 * object holds no other state, and every field is final, so it never changes after construction.
 */
package hr.fenmera.adeoposlib.provider;

import hr.fenmera.adeoposlib.repository.*;

import hr.fenmera.adeoposlib.dao.generated.DaoSession;

/**
 * Implements every getter of IRepositoryProvider by returning a field. Adding a table means adding
 * a field, a line in the constructor, and a getter both here and in the interface.
 */
public class RepositoryProvider implements IRepositoryProvider {

    /**
     * Final and assigned exactly once in the constructor, so each getter returns the same instance
     * for the provider's lifetime.
     */
    private final ICountryRepository countryRepository;
    private final IEventLogRepository eventLogRepository;
    private final IFiscalPeriodRepository fiscalPeriodRepository;
    private final IFiscalPeriodTransactionRepository fiscalPeriodTransactionRepository;
    private final IKdsConnectionInfoRepository kdsConnectionInfoRepository;
    private final IMeasurementUnitRepository measurementUnitRepository;
    private final IMessageRepository messageRepository;
    private final IOrderLocationRepository orderLocationRepository;
    private final IParameterRepository parameterRepository;
    private final IPartnerRepository partnerRepository;
    private final IPaymentTypeRepository paymentTypeRepository;
    private final IPosLocationRepository posLocationRepository;
    private final IPosUserRepository posUserRepository;
    private final IReceiptRepository receiptRepository;
    private final IReceiptStateRepository receiptStateRepository;
    private final IResourceGroupRepository resourceGroupRepository;
    private final IResourceLinkedResourcesRepository resourceLinkedResourcesRepository;
    private final IResourceRepository resourceRepository;
    private final IResourceTaxesRepository resourceTaxesRepository;
    private final ITaxExemptionRepository taxExemptionRepository;
    /**
     * The fields follow the same order as the interface's getters, which keeps the lists easy to
     * compare when one is added.
     */
    private final ITaxRepository taxRepository;

    /**
     * Creates twenty-one repositories in alphabetical order, each with the given session as its
     * only argument. None depends on another, so the order carries no meaning. A null session is
     * passed on unchecked, and each repository constructor decides what happens with it. An
     * exception from any constructor aborts the whole provider, so no partly built provider is
     * returned.
     */
    public RepositoryProvider(DaoSession daoSession) {
        countryRepository = new CountryRepository(daoSession);
        eventLogRepository = new EventLogRepository(daoSession);
        fiscalPeriodRepository = new FiscalPeriodRepository(daoSession);
        fiscalPeriodTransactionRepository = new FiscalPeriodTransactionRepository(daoSession);
        kdsConnectionInfoRepository = new KdsConnectionInfoRepository(daoSession);
        measurementUnitRepository = new MeasurementUnitRepository(daoSession);
        messageRepository = new MessageRepository(daoSession);
        orderLocationRepository = new OrderLocationRepository(daoSession);
        parameterRepository = new ParameterRepository(daoSession);
        partnerRepository = new PartnerRepository(daoSession);
        paymentTypeRepository = new PaymentTypeRepository(daoSession);
        posLocationRepository = new PosLocationRepository(daoSession);
        posUserRepository = new PosUserRepository(daoSession);
        receiptRepository = new ReceiptRepository(daoSession);
        receiptStateRepository = new ReceiptStateRepository(daoSession);
        resourceGroupRepository = new ResourceGroupRepository(daoSession);
        resourceLinkedResourcesRepository = new ResourceLinkedResourcesRepository(daoSession);
        resourceRepository = new ResourceRepository(daoSession);
        resourceTaxesRepository = new ResourceTaxesRepository(daoSession);
        taxExemptionRepository = new TaxExemptionRepository(daoSession);
        // This is the last assignment. Every final field must be assigned before the constructor
        // ends, or the class fails to compile.
        taxRepository = new TaxRepository(daoSession);
    }

    /**
     * The getters do no work beyond returning the field built in the constructor, so they are
     * cheap to call repeatedly. They never return null, because each field holds the result of a
     * new expression.
     */
    @Override
    public ICountryRepository getCountryRepository() {
        return countryRepository;
    }

    @Override
    public IEventLogRepository getEventLogRepository() {
        return eventLogRepository;
    }

    @Override
    public IFiscalPeriodRepository getFiscalPeriodRepository() {
        return fiscalPeriodRepository;
    }

    @Override
    public IFiscalPeriodTransactionRepository getFiscalPeriodTransactionRepository() {
        return fiscalPeriodTransactionRepository;
    }

    @Override
    public IKdsConnectionInfoRepository getKdsConnectionInfoRepository() {
        return kdsConnectionInfoRepository;
    }

    @Override
    public IMeasurementUnitRepository getMeasurementUnitRepository() {
        return measurementUnitRepository;
    }

    @Override
    public IMessageRepository getMessageRepository() {
        return messageRepository;
    }

    @Override
    public IOrderLocationRepository getOrderLocationRepository() {
        return orderLocationRepository;
    }

    @Override
    public IParameterRepository getParameterRepository() {
        return parameterRepository;
    }

    @Override
    public IPartnerRepository getPartnerRepository() {
        return partnerRepository;
    }

    @Override
    public IPaymentTypeRepository getPaymentTypeRepository() {
        return paymentTypeRepository;
    }

    @Override
    public IPosLocationRepository getPosLocationRepository() {
        return posLocationRepository;
    }

    @Override
    public IPosUserRepository getPosUserRepository() {
        return posUserRepository;
    }

    @Override
    public IReceiptRepository getReceiptRepository() {
        return receiptRepository;
    }

    @Override
    public IReceiptStateRepository getReceiptStateRepository() {
        return receiptStateRepository;
    }

    @Override
    public IResourceGroupRepository getResourceGroupRepository() {
        return resourceGroupRepository;
    }

    @Override
    public IResourceLinkedResourcesRepository getResourceLinkedResourcesRepository() {
        return resourceLinkedResourcesRepository;
    }

    @Override
    public IResourceRepository getResourceRepository() {
        return resourceRepository;
    }

    @Override
    public IResourceTaxesRepository getResourceTaxesRepository() {
        return resourceTaxesRepository;
    }

    @Override
    public ITaxExemptionRepository getTaxExemptionRepository() {
        return taxExemptionRepository;
    }

    @Override
    public ITaxRepository getTaxRepository() {
        return taxRepository;
    }
}
