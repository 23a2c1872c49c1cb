// Stand-in for the simulation program's project format (no registry serves it): a time profile.
package de.syvalio.types.wufi1d;

import javax.xml.bind.annotation.*;

@XmlAccessorType(XmlAccessType.FIELD)
public class TimeProfileType {
    protected String date;

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
}
