/*
 * Posted non-sticky by fireFiscalPeriodUpdatedEvent, with the updated period stored exactly as
 * given.
 */
package hr.fenmera.adeopos.eventbus.events;

import hr.fenmera.adeoposlib.dao.generated.FiscalPeriod;

/**
 * A fiscal period was updated.
 */
public class FiscalPeriodUpdatedEvent {
    public final FiscalPeriod fiscalPeriod;

    public FiscalPeriodUpdatedEvent(FiscalPeriod fiscalPeriod) {
        this.fiscalPeriod = fiscalPeriod;
    }
}
