/*
 * Catalogues success states, each with a title, an optional message Term and an expiration, which
 * toStatus wraps in a new Status.Success.
 */
package com.evroza.toolbox.enums.status

import com.evroza.toolbox.enums.language.Term

enum class StatusSuccess(val title: Term, val message: Term? = null, val expiration: Long = Status.DEFAULT_EXPIRATION)  {
    ReceiptCopyPrinted(title = Term.TitleReceiptCopyPrinted,  message = Term.StatusReceiptCopyPrinted),
    UpdatedAutoLock(title = Term.TitleUpdatedAutoLock,  message = Term.StatusUpdatedAutoLock),
    UpdatedLandingScreen(title = Term.TitleUpdatedLandingScreen,  message = Term.StatusUpdatedLandingScreen),
    UpdatedLanguage(title = Term.TitleUpdatedLanguage,  message = Term.StatusUpdatedLanguage),
    /**
     * IMMEDIATE_EXPIRATION gives a validity of zero, so this status counts as expired one
     * millisecond after creation, and its message is null.
     */
    ReceiptPrintedWithNewPaper(title = Term.DbgTitle,  message = null, expiration = Status.IMMEDIATE_EXPIRATION); // ONLY DBG

    fun toStatus(): Status {
        return Status.Success(this)
    }
}
