package hr.fenmera.adeopos.eventbus.events;

/**
 * The Braberix terminal asked for the cardholder's signature (posted sticky).
 */
public class CardTxBraberixSignatureRequiredEvent {
}
