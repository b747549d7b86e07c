/*
 * Country persistence: lookups by integration id or code, and single or bulk saves that insert or
 * replace.
 */
package hr.fenmera.adeoposlib.repository;

import hr.fenmera.adeoposlib.dao.generated.Country;

import java.util.List;

public interface ICountryRepository {
    Country find(String integrationId);
    Country findByCode(String code);
    Country saveOrUpdate(Country country);
    void saveAll(List<Country> countries);
}
