/*
 * Saves a resource and tax id pair, and deletes all pairs of one resource.
 */
package hr.fenmera.adeoposlib.repository;

public interface IResourceTaxesRepository {
    void save(Long resourceId, Long taxId);
    void deleteByResourceId(long resourceId);
}
