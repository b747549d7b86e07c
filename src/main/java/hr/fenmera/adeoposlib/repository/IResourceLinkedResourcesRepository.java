/*
 * Stores one link between two resources, given as the two ids.
 */
package hr.fenmera.adeoposlib.repository;

public interface IResourceLinkedResourcesRepository {
    void save(Long resourceId, Long linkedResourceId);
}
