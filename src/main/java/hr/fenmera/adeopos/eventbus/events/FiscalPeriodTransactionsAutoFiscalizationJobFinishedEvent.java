package hr.fenmera.adeopos.eventbus.events;

/**
 * Background fiscalization of fiscal period transactions has finished.
 */
public class FiscalPeriodTransactionsAutoFiscalizationJobFinishedEvent {
}
