/*
 * Read-only access to TaxExemption rows: a single query driven by a TaxExemptionFilter.
 */
package hr.fenmera.adeoposlib.repository;

import hr.fenmera.adeoposlib.dao.generated.TaxExemption;
import hr.fenmera.adeoposlib.repository.filter.TaxExemptionFilter;

import java.util.List;

public interface ITaxExemptionRepository {
    List<TaxExemption> find(TaxExemptionFilter filter);
}
