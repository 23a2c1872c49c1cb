package de.syvalio.post.types;

import java.util.Calendar;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Export description that the simulation program writes beside a result text file: which file
 * holds the data, the case it belongs to, the depth (in metres, or "WUFI Graph" for a graph
 * export), the layer's material and the start of the calculation.
 */
@XmlRootElement(name = "WUFIPost")
@XmlAccessorType(XmlAccessType.FIELD)
public class WUFIPostType {
    private String dataFileName;
    private String caseName;
    private String depth;
    private String layerName;
    private Calendar startOfCalculation;
    private boolean deleteAfterLoad;

    public String getDataFileName() {
        return dataFileName;
    }

    public String getCaseName() {
        return caseName;
    }

    public String getDepth() {
        return depth;
    }

    public String getLayerName() {
        return layerName;
    }

    public Calendar getStartOfCalculation() {
        return startOfCalculation;
    }

    /**
     * Both the description and its data file are deleted once loaded.
     */
    public boolean isDeleteAfterLoad() {
        return deleteAfterLoad;
    }
}
