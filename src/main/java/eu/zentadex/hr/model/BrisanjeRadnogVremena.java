package eu.zentadex.hr.model;

import eu.zentadex.hr.model.adapters.BrisanjeRadnogVremenaAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/**
 * Conversion to and from XML goes through BrisanjeRadnogVremenaAdapter rather than field
 * annotations.
 */
@Root(name = "BrisanjeRadnogVremena")
@Convert(BrisanjeRadnogVremenaAdapter.class)
public class BrisanjeRadnogVremena {

    /**
     * Callers fill these through the returned live lists; both start empty, never null.
     */
    protected List<Date> redovnoList = new ArrayList<Date>();
    protected List<Date> iznimkeList = new ArrayList<Date>();

    public List<Date> getIznimkeList() {
        return iznimkeList;
    }

    public List<Date> getRedovnoList() {
        return redovnoList;
    }

}
