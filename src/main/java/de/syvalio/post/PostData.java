package de.syvalio.post;

import de.syvalio.post.wufi1d.Updateable;
import de.syvalio.types.wufi1d.CaseType;
import de.syvalio.types.wufi1d.ClimateDataType;

import java.util.List;

import javax.swing.tree.MutableTreeNode;

/**
 * Project data that holds child PostData and is linked to a Swing tree node.
 */
public interface PostData extends Updateable{
    /**
     * Funktion um das Klimadatum zu setzen
     * @param data das {@link List} aus {@link de.syvalio.types.wufi1d.ClimateDataType}
     */
    void setClimateData(List<ClimateDataType> data);

    /**
     * Funktion um das Klimadatum zu erhalten
     * @return data das {@link List} aus {@link de.syvalio.types.wufi1d.ClimateDataType}
     */
    List<ClimateDataType> getClimateData();


    boolean isClimateAssigned();

    MutableTreeNode getTreeNode();

    void setTreeNode(MutableTreeNode node);

    void addData(PostData data);

    void removeData(PostData data);

    void removeAllData();

    CaseType getCaseType();

    /**
     * Es soll der Aktuelle Rechenvorgang abgebrochen werden.
     */
    void abortCalculation();

    void removeListeners();

    /**
     * The change flag is cleared by resetHasProjectChanged.
     */
    boolean hasProjectChanged();

    void resetHasProjectChanged();
}
