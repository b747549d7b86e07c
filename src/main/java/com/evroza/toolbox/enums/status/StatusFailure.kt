/*
 * Catalogues failure states, each pairing a title Term and an optional message Term with an
 * expiration in milliseconds that defaults to Status.DEFAULT_EXPIRATION. toStatus wraps the entry
 * in Status.Failure, and that wrapper hands the expiration to Status as its validity, so
 * hasExpired and doesExpire follow this value. Many entries share a title and differ only in their
 * message, so the title alone does not identify the failure.
 */
package com.evroza.toolbox.enums.status

import com.evroza.toolbox.enums.language.Term

enum class StatusFailure(val title: Term, val message: Term? = null, val expiration: Long = Status.DEFAULT_EXPIRATION) {
    // TRANSACTION ERRORS
    TransactionInterrupted( title = Term.TitleTransactionInterrupted, message = Term.StatusTransactionInterrupted),
    CardNotSupported(title = Term.TitleCardNotSupported, message = Term.StatusCardNotSupported),
    CardReading(title = Term.TitleCardReading, message = Term.StatusCardReading),
    CardRetry(title = Term.TitleCardRetry, message = Term.StatusCardRetry),
    CashbackTooHigh(title = Term.TitleCashbackTooHigh, message = Term.StatusCashbackTooHigh),
    MissingPreauth(title = Term.TitleMissingPreauth, message = Term.StatusMissingPreauth),
    MissingTrxAdjust(title = Term.TitleMissingTrxAdjust, message = Term.StatusMissingTrxAdjust),
    MissingTrxBatch(title = Term.TitleMissingTrxBatch, message = Term.StatusMissingTrxBatch),
    MissingTrxVoid(title = Term.TitleMissingTrxVoid, message = Term.StatusMissingTrxVoid),
    PinIncorrect(title = Term.TitlePinIncorrect, message = Term.StatusPinIncorrect),
    /**
     * DOES_NOT_EXPIRE makes this status stay until it is replaced, unlike the neighbouring
     * entries, which lapse after five seconds.
     */
    PrintingFailedNoPaper(title = Term.TitlePrintingFailedNoPaper, message = Term.StatusPrintingFailedNoPaper, expiration = Status.DOES_NOT_EXPIRE),
    PrintingFailedGeneric(title = Term.TitlePrintingFailedGeneric, message = Term.StatusPrintingFailedGeneric),
    FallbackToContact(title = Term.TitleFallbackToContact, message = Term.StatusFallbackToContact),
    FallbackToMagneticStripe(title = Term.TitleFallbackToMagneticStripe, message = Term.StatusFallbackToMagneticStripe),
    FallbackToMagneticStripeTryAgain(title = Term.TitleFallbackToMagneticStripeTryAgain, message = Term.StatusFallbackToMagneticStripeTryAgain),
    SwitchInterface(title = Term.TitleSwitchInterface, message = Term.StatusSwitchInterface),
    /**
     * This entry has no message Term, so any code that reads message must handle null.
     */
    CheckMessageOnMobile(title = Term.TitleCheckMessageOnMobile, message = null),
    TransactionNotAllowed(title = Term.TitleTransactionNotAllowed, message = Term.StatusTransactionNotAllowed),
    /**
     * Reuses the TransactionNotAllowed title, and only the message tells the two apart.
     */
    ManualEntryNotAllowed(title = Term.TitleTransactionNotAllowed, message = Term.StatusManualEntryNotAllowed),
    WrongPin(title = Term.TitleWrongPin, message = Term.StatusWrongPin),
    WrongPinLastAttempt(title = Term.TitleWrongPinLastAttempt, message = Term.StatusWrongPinLastAttempt),
    BatchCloseFailed(title = Term.TitleBatchCloseFailed, message = Term.StatusBatchCloseFailed),
    ProcessingError(title = Term.TitleProcessingError, message = Term.StatusProcessingError),

    // CARD ERRORS
    CardExpired(title = Term.TitleServiceNotAllowed, message = Term.StatusCardExpired),
    /**
     * CardExpired and the card errors after it all share TitleServiceNotAllowed.
     */
    CardRestrictedByServiceCode(title = Term.TitleServiceNotAllowed, message = Term.StatusCardRestrictedByServiceCode),
    CardRestrictedByUsage(title = Term.TitleServiceNotAllowed, message = Term.StatusCardRestrictedByUsage),
    CardBlocked(title = Term.TitleServiceNotAllowed, message = Term.StatusCardBlocked),
    CardApplicationBlocked(title = Term.TitleServiceNotAllowed, message = Term.StatusCardApplicationBlocked),

    // CARD DETECTION
    CardDetectionError(title = Term.TitleCardReading, message = Term.StatusCardDetectionError),
    /**
     * Detection errors reuse the CardReading title.
     */
    CardDetectionTimeout(title = Term.TitleCardReading, message = Term.StatusCardDetectionTimeout),
    CardDetectionCanceled(title = Term.TitleCardReading, message = Term.StatusCardDetectionCanceled),

    // UNKNOWN
    Unknown(title = Term.TitleUnknown, message = Term.StatusUnknown);

    /**
     * Each call builds a new Failure whose expiry clock starts at that moment; equality compares
     * only the enum entry, so two such statuses created at different times are still equal.
     */
    fun toStatus(): Status {
        return Status.Failure(this)
    }
}
