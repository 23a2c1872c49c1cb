// Stand-in for the simulation program's project format (no registry serves it): the list of cases.
package de.syvalio.types.wufi1d;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.*;

@XmlAccessorType(XmlAccessType.FIELD)
public class CasesType<T extends CaseType> {
    @XmlElement(name = "case")
    protected List<T> cases;

    /** The live list of cases, never null. */
    public List<T> getCase() {
        if (cases == null) {
            cases = new ArrayList<>();
        }
        return cases;
    }
}
