/*
 * Package-private interface with no members, visible only inside this package.
 */
package eu.zentadex.hr.service;

interface Marker {
	
}
