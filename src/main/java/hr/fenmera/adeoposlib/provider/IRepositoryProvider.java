/*
 * Single access point for the data layer: each getter returns the repository for one table.
 * Callers depend on this interface and the repository interfaces rather than on concrete classes
 * or the session. The getters take no arguments, so whether repeated calls return the same
 * instance is up to the implementation.
 */
package hr.fenmera.adeoposlib.provider;

import hr.fenmera.adeoposlib.repository.*;

/**
 * One repository for each table, all working on the same DaoSession.
 */
public interface IRepositoryProvider {
    /**
     * The getters are listed alphabetically by repository name; keep that order when adding one.
     */
    ICountryRepository getCountryRepository();
    IEventLogRepository getEventLogRepository();
    IFiscalPeriodRepository getFiscalPeriodRepository();
    IFiscalPeriodTransactionRepository getFiscalPeriodTransactionRepository();
    IKdsConnectionInfoRepository getKdsConnectionInfoRepository();
    IMeasurementUnitRepository getMeasurementUnitRepository();
    IMessageRepository getMessageRepository();
    IOrderLocationRepository getOrderLocationRepository();
    IParameterRepository getParameterRepository();
    IPartnerRepository getPartnerRepository();
    IPaymentTypeRepository getPaymentTypeRepository();
    IPosLocationRepository getPosLocationRepository();
    IPosUserRepository getPosUserRepository();
    IReceiptRepository getReceiptRepository();
    IReceiptStateRepository getReceiptStateRepository();
    IResourceGroupRepository getResourceGroupRepository();
    IResourceLinkedResourcesRepository getResourceLinkedResourcesRepository();
    IResourceRepository getResourceRepository();
    IResourceTaxesRepository getResourceTaxesRepository();
    ITaxExemptionRepository getTaxExemptionRepository();
    ITaxRepository getTaxRepository();
}
