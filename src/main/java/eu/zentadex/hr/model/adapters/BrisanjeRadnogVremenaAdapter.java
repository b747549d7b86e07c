/*
 * Converts between BrisanjeRadnogVremena and XML for the Simple XML framework: each Redovno
 * element carries one DatumOd date and each Iznimke element one Datum date, gathered into the
 * object's two date lists and written back the same way.
 */
package eu.zentadex.hr.model.adapters;

import eu.zentadex.hr.model.BrisanjeRadnogVremena;
import eu.zentadex.hr.utils.DateUtil;

import java.util.Date;
import java.util.List;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class BrisanjeRadnogVremenaAdapter implements Converter<BrisanjeRadnogVremena> {

    @Override
    public BrisanjeRadnogVremena read(InputNode node) throws Exception {
        BrisanjeRadnogVremena result = new BrisanjeRadnogVremena();
        
        // Read the node elements
        InputNode element;
        // Child elements named anything other than Redovno or Iznimke are skipped, and an element
        // without its date child adds nothing.
        while ((element = node.getNext()) != null) {
            
            // Check what type of element we are about to read
            String elementName = element.getName();
            switch (elementName) {
            case "Redovno":
                // Only the first DatumOd child is read, so one Redovno element yields at most one
                // date.
                InputNode redovnoNode = element.getNext("DatumOd");
                if (redovnoNode != null) {
                    result.getRedovnoList().add(DateUtil.parseDate(redovnoNode.getValue()));
                }
                break;
            
            case "Iznimke":
                InputNode iznimkeNode = element.getNext("Datum");
                if (iznimkeNode != null) {
                    result.getIznimkeList().add(DateUtil.parseDate(iznimkeNode.getValue()));
                }
                break;
            }
        }
        return result;
    }
    

    @Override
    public void write(OutputNode node, BrisanjeRadnogVremena request) throws Exception {
        // Write the contents to the node
        for (Date value : request.getRedovnoList()) {
            // Each date gets its own Redovno wrapper, matching read, which takes one date per
            // wrapper.
            node.getChild("Redovno").getChild("DatumOd").setValue(DateUtil.formatDate(value));
        }
        for (Date value : request.getIznimkeList()) {
            node.getChild("Iznimke").getChild("Datum").setValue(DateUtil.formatDate(value));
        }
    }

}
