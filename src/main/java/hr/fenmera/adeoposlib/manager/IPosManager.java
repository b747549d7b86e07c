/*
 * Gives callers one object from which to obtain each domain manager, from order locations and
 * receipts to taxes, printing and messages, so they do not build managers themselves. Every method
 * but one is a no-argument getter; setFiscalizationProvider is the single method that takes input
 * and changes state.
 */
package hr.fenmera.adeoposlib.manager;

import hr.fenmera.adeoposlib.provider.IFiscalizationProvider;

/**
 * Hands out the domain managers built once for the open database.
 */
public interface IPosManager {

    IOrderLocationManager getOrderLocationManager();

    IPaymentTypeManager getPaymentTypeManager();

    IReceiptManager getReceiptManager();

    IReceiptStateManager getReceiptStateManager();

    IFiscalPeriodManager getFiscalPeriodManager();

    IPartnerManager getPartnerManager();

    ICountryManager getCountryManager();

    IEventLogManager getEventLogManager();

    IKdsConnectionInfoManager getKdsConnectionInfoManager();

    IMeasurementUnitManager getMeasurementUnitManager();

    ITaxManager getTaxManager();

    IResourceManager getResourceManager();

    IPrintManager getPrintManager();

    IPosLocationManager getPosLocationManager();

    IMessageManager getMessageManager();

    /** Passes the provider on to the managers that fiscalize. */
    void setFiscalizationProvider(IFiscalizationProvider fiscalizationProvider);
}
