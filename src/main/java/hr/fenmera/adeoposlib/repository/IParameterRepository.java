/*
 * Key/value Parameter store: lookup by key, plus single and bulk saves.
 */
package hr.fenmera.adeoposlib.repository;

import hr.fenmera.adeoposlib.dao.generated.Parameter;

import java.util.List;

public interface IParameterRepository {
    Parameter findByKey(String key);
    Parameter saveOrUpdate(Parameter parameter);
    void saveAll(List<Parameter> parameters);
}
