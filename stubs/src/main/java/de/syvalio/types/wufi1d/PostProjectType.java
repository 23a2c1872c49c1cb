// Stand-in for the simulation program's project format (no registry serves it): root element.
package de.syvalio.types.wufi1d;

import javax.xml.bind.annotation.*;

/** Root of the post-processor's own project file. */
@XmlRootElement(name = "postProject")
@XmlAccessorType(XmlAccessType.FIELD)
public class PostProjectType {
    protected CharacteristicsType characteristics;
    protected CasesType<CaseType> cases;

    public CharacteristicsType getCharacteristics() { return characteristics; }

    public void setCharacteristics(CharacteristicsType characteristics) {
        this.characteristics = characteristics;
    }

    public CasesType<CaseType> getCases() { return cases; }
    public void setCases(CasesType<CaseType> cases) { this.cases = cases; }
}
