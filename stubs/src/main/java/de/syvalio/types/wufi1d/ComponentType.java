// Stand-in for the simulation program's project format (no registry serves it): a building component.
package de.syvalio.types.wufi1d;

import javax.xml.bind.annotation.*;

@XmlAccessorType(XmlAccessType.FIELD)
public class ComponentType {
    protected String name;
    protected String description;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
}
