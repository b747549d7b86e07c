// Stands in for the eKasa client library's AuthenticationDataStatus (state of the cash register's
// authentication data in a status reply). No caller names a constant; these are a plain set.
package sk.galmelia.ekasalib.model.resp

enum class AuthenticationDataStatus { VALID, MISSING, EXPIRED }
