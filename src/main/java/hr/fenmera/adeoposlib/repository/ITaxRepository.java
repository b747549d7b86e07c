/*
 * Tax persistence: all taxes, lookup by id, integration id or filter, and a single save.
 */
package hr.fenmera.adeoposlib.repository;

import hr.fenmera.adeoposlib.dao.generated.Tax;
import hr.fenmera.adeoposlib.repository.filter.TaxFilter;

import java.util.List;

public interface ITaxRepository {
    List<Tax> loadAll();
    Tax find(long id);
    Tax find(String integrationId);
    List<Tax> find(TaxFilter filter);
    Tax saveOrUpdate(Tax tax);
}
