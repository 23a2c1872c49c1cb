// Stand-in for the simulation program's project format (no registry serves it): the list of time profiles.
package de.syvalio.types.wufi1d;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.*;

@XmlAccessorType(XmlAccessType.FIELD)
public class TimeProfilesType {
    protected List<TimeProfileType> timeProfile;

    /** The live list of profiles, never null. */
    public List<TimeProfileType> getTimeProfile() {
        if (timeProfile == null) {
            timeProfile = new ArrayList<>();
        }
        return timeProfile;
    }
}
