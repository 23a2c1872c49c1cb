// Stand-in for the simulation program's project format (no registry serves it): one climate record.
package de.syvalio.types.wufi1d;

import javax.xml.bind.annotation.*;

/** One record: time in hours, temperature in °C, relative humidity as fraction 0..1. */
@XmlAccessorType(XmlAccessType.FIELD)
public class ClimateDataType {
    @XmlAttribute
    protected float time;
    @XmlAttribute
    protected float te;
    @XmlAttribute
    protected float rh;

    public float getTime() { return time; }
    public void setTime(float time) { this.time = time; }

    public float getTe() { return te; }
    public void setTe(float te) { this.te = te; }

    public float getRh() { return rh; }
    public void setRh(float rh) { this.rh = rh; }
}
