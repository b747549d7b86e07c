// Stands in for the eKasa client library's ProtectedStorageState (state of the protected data
// storage, the chduStatus of a status reply). No caller names a constant; these are a plain set.
package sk.galmelia.ekasalib.model

enum class ProtectedStorageState { OK, NOT_CONNECTED, FULL, ERROR }
