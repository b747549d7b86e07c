/*
 * Lets fragments, dialogs, adapters and tasks reach the application, basic data, logged-in user
 * and managers through one screen reference, without casting to a concrete activity.
 */
package hr.fenmera.adeopos.activity;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeoposlib.dao.generated.PosUser;
import hr.fenmera.adeoposlib.manager.ICountryManager;
import hr.fenmera.adeoposlib.manager.IEventLogManager;
import hr.fenmera.adeoposlib.manager.IFiscalPeriodManager;
import hr.fenmera.adeoposlib.manager.IKdsConnectionInfoManager;
import hr.fenmera.adeoposlib.manager.IMeasurementUnitManager;
import hr.fenmera.adeoposlib.manager.IMessageManager;
import hr.fenmera.adeoposlib.manager.IOrderLocationManager;
import hr.fenmera.adeoposlib.manager.IPartnerManager;
import hr.fenmera.adeoposlib.manager.IPaymentTypeManager;
import hr.fenmera.adeoposlib.manager.IPosLocationManager;
import hr.fenmera.adeoposlib.manager.IPosManager;
import hr.fenmera.adeoposlib.manager.IPrintManager;
import hr.fenmera.adeoposlib.manager.IReceiptManager;
import hr.fenmera.adeoposlib.manager.IReceiptStateManager;
import hr.fenmera.adeoposlib.manager.IResourceManager;
import hr.fenmera.adeoposlib.manager.ITaxManager;
import hr.fenmera.adeoposlib.manager.UserManager;
import hr.fenmera.adeoposlib.model.BasicData;

/**
 * What a POS screen offers its fragments, dialogs, adapters and tasks: the application, its basic
 * data, the logged-in user and the managers. BaseActivity implements it.
 */
public interface PosInterface {

    AdeoPOSApplication getApp();

    BasicData getBasicData();

    /**
     * AuthenticationDataChangeActivity changes the returned user and saves it through the DAO.
     */
    PosUser getLoggedInUser();

    UserManager getUserManager();

    IPosManager getPosManager();

    IReceiptManager getReceiptManager();

    IReceiptStateManager getReceiptStateManager();

    IPaymentTypeManager getPaymentTypeManager();

    IPartnerManager getPartnerManager();

    /**
     * FiscalPeriodListActivity reads the shift list and open state from it and saves shifts
     * through it.
     */
    IFiscalPeriodManager getFiscalPeriodManager();

    ICountryManager getCountryManager();

    IEventLogManager getEventLogManager();

    IKdsConnectionInfoManager getKdsConnectionInfoManager();

    IMeasurementUnitManager getMeasurementUnitManager();

    ITaxManager getTaxManager();

    IResourceManager getResourceManager();

    IOrderLocationManager getOrderLocationManager();

    /**
     * Besides printing, the reporting screens get recapitulation data and report texts from it.
     */
    IPrintManager getPrintManager();

    IPosLocationManager getPosLocationManager();

    IMessageManager getMessageManager();
}
