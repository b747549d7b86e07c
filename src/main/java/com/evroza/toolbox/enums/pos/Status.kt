/*
 * Lists POS terminal states, each tied to the Term used as its message.
 */
package com.evroza.toolbox.enums.pos

import com.evroza.toolbox.enums.language.Term

enum class Status(val message: Term) {
    Operating(Term.POSOperating),
    Offline(Term.POSOffline),
    UpdateAvailable(Term.POSUpdateAvailable),
}
