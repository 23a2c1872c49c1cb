// Stand-in for the simulation program's project format (no registry serves it): root element.
package de.syvalio.types.wufi1d;

import javax.xml.bind.annotation.*;

/** Root of the simulation program's project XML. */
@XmlRootElement(name = "WUFI1D")
@XmlAccessorType(XmlAccessType.FIELD)
public class WUFI1DType {
    protected CharacteristicsType characteristics;
    protected CasesType<CaseType> cases;

    public CharacteristicsType getCharacteristics() { return characteristics; }

    public void setCharacteristics(CharacteristicsType characteristics) {
        this.characteristics = characteristics;
    }

    public CasesType<CaseType> getCases() { return cases; }
    public void setCases(CasesType<CaseType> cases) { this.cases = cases; }
}
