// Stands in for the eKasa client library's LocationRequestType (how a cash register location is given).
package sk.galmelia.ekasalib.model.req

enum class LocationRequestType { PHYSICAL_ADDRESS, GPS, OTHER }
