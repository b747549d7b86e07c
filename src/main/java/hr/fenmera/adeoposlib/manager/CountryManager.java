/*
 * Thin delegate: both lookups go straight to ICountryRepository with no caching or checks. Null
 * results and repository exceptions reach the caller as they come.
 */
package hr.fenmera.adeoposlib.manager;

import hr.fenmera.adeoposlib.dao.generated.Country;
import hr.fenmera.adeoposlib.repository.ICountryRepository;

public class CountryManager implements ICountryManager {

    private final ICountryRepository countryRepository;

    public CountryManager(ICountryRepository countryRepository) {
        this.countryRepository = countryRepository;
    }

    @Override
    public Country find(String integrationId) {
        return countryRepository.find(integrationId);
    }

    @Override
    public Country findByCode(String code) {
        return countryRepository.findByCode(code);
    }
}
