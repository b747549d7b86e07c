/*
 * Passes tax and tax exemption lookups to their repositories. The only logic of its own is
 * getByIntegrationIdsCombined, which splits a comma-joined id string and looks each id up on its
 * own.
 */
package hr.fenmera.adeoposlib.manager;

import hr.fenmera.adeoposlib.dao.generated.Tax;
import hr.fenmera.adeoposlib.dao.generated.TaxExemption;
import hr.fenmera.adeoposlib.repository.ITaxExemptionRepository;
import hr.fenmera.adeoposlib.repository.ITaxRepository;
import hr.fenmera.adeoposlib.repository.filter.TaxExemptionFilter;
import hr.fenmera.adeoposlib.repository.filter.TaxFilter;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TaxManager implements ITaxManager {

    private final ITaxRepository taxRepository;
    private final ITaxExemptionRepository taxExemptionRepository;

    public TaxManager(ITaxRepository taxRepository, ITaxExemptionRepository taxExemptionRepository) {
        this.taxRepository = taxRepository;
        this.taxExemptionRepository = taxExemptionRepository;
    }

    @Override
    public Tax find(String integrationId) {
        return taxRepository.find(integrationId);
    }

    @Override
    public List<Tax> find(TaxFilter filter) {
        return taxRepository.find(filter);
    }

    @Override
    public List<TaxExemption> findTaxExemption(TaxExemptionFilter filter) {
        return taxExemptionRepository.find(filter);
    }

    @Override
    public List<Tax> getByIntegrationIdsCombined(String integrationIds) {
        List<Tax> taxes = new ArrayList<>();
        // The result is always a new list that the caller may change; null or empty input gives it
        // empty, never null.
        if (StringUtils.isNullOrEmpty(integrationIds)) {
            return taxes;
        }
        // Each part is trimmed, so "A, B" finds A and B. split drops trailing empty parts ("A,B,"
        // gives two), but an inner empty part, as in "A,,B", is still looked up. Unknown ids are
        // skipped and a repeated id adds its tax twice, so the list length can differ from the
        // number of parts.
        for (String integrationId : integrationIds.split(",")) {
            Tax tax = taxRepository.find(integrationId.trim());
            if (tax != null) {
                taxes.add(tax);
            }
        }
        return taxes;
    }
}
