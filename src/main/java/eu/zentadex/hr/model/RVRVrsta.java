package eu.zentadex.hr.model;

/**
 * Marker interface for possible different implementations of Radno vrijeme - redovno (RVR)
 */
public interface RVRVrsta {

}
