/*
 * Read-only access: one method listing every PosLocation row.
 */
package hr.fenmera.adeoposlib.repository;

import hr.fenmera.adeoposlib.dao.generated.PosLocation;

import java.util.List;

public interface IPosLocationRepository {
    List<PosLocation> getAllPosLocations();
}
