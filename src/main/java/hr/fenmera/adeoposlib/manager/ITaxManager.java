/*
 * Declares tax lookups: one tax by integration id, filtered lists of taxes and of exemption
 * reasons, and turning a comma-joined id string into taxes. Nothing here writes.
 */
package hr.fenmera.adeoposlib.manager;

import hr.fenmera.adeoposlib.dao.generated.Tax;
import hr.fenmera.adeoposlib.dao.generated.TaxExemption;
import hr.fenmera.adeoposlib.repository.filter.TaxExemptionFilter;
import hr.fenmera.adeoposlib.repository.filter.TaxFilter;

import java.util.List;

/**
 * Taxes and VAT exemption reasons.
 */
public interface ITaxManager {

    /**
     * The single-id lookup that getByIntegrationIdsCombined repeats for each id in its text.
     */
    Tax find(String integrationId);

    /** Sorted by percent, lowest first. */
    List<Tax> find(TaxFilter filter);

    List<TaxExemption> findTaxExemption(TaxExemptionFilter filter);

    /**
     * The taxes of a receipt item's TAXES field: integration ids joined by commas (null or empty:
     * none); ids of taxes no longer known are left out.
     */
    List<Tax> getByIntegrationIdsCombined(String integrationIds);
}
