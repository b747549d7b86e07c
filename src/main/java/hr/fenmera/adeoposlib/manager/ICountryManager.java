/*
 * Read-only: offers only lookups, by integration id or by two-letter code.
 */
package hr.fenmera.adeoposlib.manager;

import hr.fenmera.adeoposlib.dao.generated.Country;

/**
 * Countries as the cloud sent them at activation.
 */
public interface ICountryManager {

    Country find(String integrationId);

    /** The country with this alpha-2 code (e.g. "HR"), or null. */
    Country findByCode(String code);
}
