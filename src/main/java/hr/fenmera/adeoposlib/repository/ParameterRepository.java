/*
 * Reads and writes Parameter rows by key through the DaoSession's ParameterDao.
 */
package hr.fenmera.adeoposlib.repository;

import hr.fenmera.adeoposlib.dao.generated.DaoSession;
import hr.fenmera.adeoposlib.dao.generated.Parameter;
import hr.fenmera.adeoposlib.dao.generated.ParameterDao;

import java.util.List;

/**
 * Key/value settings. KEY has a unique index, so insertOrReplace of a parameter without an id
 * replaces the row stored under the same key.
 */
public class ParameterRepository implements IParameterRepository {

    private final DaoSession daoSession;

    public ParameterRepository(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    @Override
    public Parameter findByKey(String key) {
        // unique() returns null for an unknown key, and the unique index means it never sees two
        // rows for one key.
        return daoSession.getParameterDao().queryBuilder().where(
                ParameterDao.Properties.Key.eq(key)
        ).unique();
    }

    @Override
    public Parameter saveOrUpdate(Parameter parameter) {
        // Writes by primary key and returns the same object.
        daoSession.getParameterDao().insertOrReplace(parameter);
        return parameter;
    }

    @Override
    public void saveAll(List<Parameter> parameters) {
        // Writes the list in one transaction; if a key appears twice in the list, the last one is
        // what stays stored.
        daoSession.getParameterDao().insertOrReplaceInTx(parameters);
    }
}
