// Stand-in for the simulation program's project format (no registry serves it): a calculation case.
package de.syvalio.types.wufi1d;

import java.awt.Color;
import java.util.List;
import javax.xml.bind.annotation.*;
import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
public class CaseType {
    /** Sentinel colour meaning "none chosen". */
    public static final Color DEFAULT_COLOR = new Color(0, 0, 0, 0);

    protected String name;
    protected String comment;
    @XmlJavaTypeAdapter(ColorAdapter.class)
    protected Color color = DEFAULT_COLOR;
    protected ComponentType component = new ComponentType();
    protected ControlParamsType controlParams;
    protected DataType data = new DataType();

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getComment() { return comment; }
    public void setComment(String comment) { this.comment = comment; }

    public Color getColor() { return color; }
    public void setColor(Color color) { this.color = color; }

    public ComponentType getComponent() { return component; }
    public void setComponent(ComponentType component) { this.component = component; }

    public ControlParamsType getControlParams() { return controlParams; }
    public void setControlParams(ControlParamsType controlParams) { this.controlParams = controlParams; }

    public DataType getData() { return data; }
    public void setData(DataType data) { this.data = data; }

    /** The date of the first time profile, or null when there is none. */
    public String getStartDate() {
        if (controlParams == null || controlParams.getTimeProfiles() == null) {
            return null;
        }
        List<TimeProfileType> profiles = controlParams.getTimeProfiles().getTimeProfile();
        return profiles.isEmpty() ? null : profiles.get(0).getDate();
    }

    /** Keeps a colour in XML as 8 hex digits ARGB (6 digits are read as opaque RGB). */
    private static final class ColorAdapter extends XmlAdapter<String, Color> {
        @Override
        public Color unmarshal(String v) {
            if (v == null || v.isBlank()) {
                return null;
            }
            String hex = v.trim().replaceFirst("^(#|0[xX])", "");
            int argb = (int) Long.parseLong(hex, 16);
            return hex.length() <= 6 ? new Color(argb) : new Color(argb, true);
        }

        @Override
        public String marshal(Color c) {
            return c == null ? null : String.format("%08X", c.getRGB());
        }
    }
}
