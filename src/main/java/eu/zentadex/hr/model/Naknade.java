/*
 * Wraps Naknada elements written inline with no wrapper element. The Racun constructor registers
 * this instance on that Racun, and getList creates the list on first use.
 */
package eu.zentadex.hr.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class Naknade {

    @ElementList(inline = true, required = true)
    protected List<Naknada> list;

    public Naknade() {
        // serialization constructor
    }

    public Naknade(Racun racun) {
        racun.setNaknade(this);
    }

    public List<Naknada> getList() {
        // A null list becomes an empty one, so callers can add entries without a null check.
        if (list == null)
            this.list = new ArrayList<Naknada>();
        return this.list;
    }

}
