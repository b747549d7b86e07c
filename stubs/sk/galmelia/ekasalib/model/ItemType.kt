// Stands in for the eKasa client library's ItemType (kind of a receipt line); the constants the
// fiscalization provider uses.
package sk.galmelia.ekasalib.model

enum class ItemType { Positive, Returned, Corrective, Discount, PositiveReturnedPackages, ReturnedPackages }
