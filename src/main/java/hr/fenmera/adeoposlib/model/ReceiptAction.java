/*
 * Four actions a receipt can go through. The enum carries no code or label of its own, so it is
 * compared only by constant.
 */
package hr.fenmera.adeoposlib.model;

/**
 * What the user asked to do with the current receipt; decides which fiscal request is sent.
 */
public enum ReceiptAction {
    FISCALIZE_DOCUMENT,
    CANCEL_DOCUMENT,
    CREATE_COPY_DOCUMENT,
    SUBSEQUENT_SUBMIT
}
