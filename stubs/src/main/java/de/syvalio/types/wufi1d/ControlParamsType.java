// Stand-in for the simulation program's project format (no registry serves it): control parameters of a case.
package de.syvalio.types.wufi1d;

import javax.xml.bind.annotation.*;

@XmlAccessorType(XmlAccessType.FIELD)
public class ControlParamsType {
    protected TimeProfilesType timeProfiles;

    public TimeProfilesType getTimeProfiles() { return timeProfiles; }
    public void setTimeProfiles(TimeProfilesType timeProfiles) { this.timeProfiles = timeProfiles; }
}
