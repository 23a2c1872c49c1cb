// Stand-in for the simulation program's project format (no registry serves it): a list of climate records.
package de.syvalio.types.wufi1d;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.*;

@XmlAccessorType(XmlAccessType.FIELD)
public class DataType {
    protected List<ClimateDataType> item;

    /** The live list of records, never null. */
    public List<ClimateDataType> getItem() {
        if (item == null) {
            item = new ArrayList<>();
        }
        return item;
    }
}
