package hr.fenmera.adeopos.eventbus.events;

/**
 * Payment types were synchronized with the cloud.
 */
public class PaymentTypesSyncFinishedEvent {
}
