package hr.fenmera.adeoposlib.manager;

import hr.fenmera.adeoposlib.dao.generated.PosLocation;

import java.util.List;

/**
 * Registered locations of the POS (Slovak eKasa: a movable cash register must have one).
 */
public interface IPosLocationManager {

    /** Newest first. */
    List<PosLocation> getAllPosLocations();
}
