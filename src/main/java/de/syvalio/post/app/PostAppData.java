/*
 * Wraps one CaseType as the PostData that the project and its views use. Climate values are read
 * and written through the case's own data item list. Change tracking combines a flag for new
 * values with a snapshot of name and comment. Update listeners run when new climate data is set
 * and when the config reports a new axis scheme. That second event arrives only while the object
 * stays registered with Config, from the constructor until removeListeners.
 */
package de.syvalio.post.app;

import de.syvalio.post.Config;
import de.syvalio.post.ConfigListener;
import de.syvalio.post.PostData;
import de.syvalio.types.wufi1d.CaseType;
import de.syvalio.types.wufi1d.ClimateDataType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.tree.MutableTreeNode;

/**
 * One case: its climate data lives in the case's data, so it is saved with the case.
 */
public class PostAppData implements PostData, ConfigListener {
    private final CaseType caseType;
    private final Collection<PostData> others = new CopyOnWriteArrayList<>();
    /**
     * Copy-on-write lets fireUpdate iterate over a snapshot while listeners are added or cleared
     * at the same time.
     */
    private final Collection<Runnable> updateListeners = new CopyOnWriteArrayList<>();
    private MutableTreeNode treeNode;
    private boolean changed;
    private String savedName;
    private String savedComment;

    PostAppData(CaseType caseType) {
        this.caseType = caseType;
        // Taking the name and comment snapshot first means a new case reports no change.
        resetHasProjectChanged();
        // From here on Config keeps a reference to this object until removeListeners is called.
        Config.getInstance().addConfigListener(this);
    }

    /**
     * The values are copied first: the list handed in may be the case's own.
     */
    @Override
    public void setClimateData(List<ClimateDataType> data) {
        final List<ClimateDataType> values = new ArrayList<>(data);
        // The list is cleared and refilled in place, so views that read getClimateData live see
        // the new values.
        caseType.getData().getItem().clear();
        caseType.getData().getItem().addAll(values);
        // This is set even when the new values equal the old ones.
        changed = true;
        fireUpdate();
    }

    @Override
    public List<ClimateDataType> getClimateData() {
        // This is the live list, not a copy, and edits made directly to it do not set the changed
        // flag.
        return caseType.getData().getItem();
    }

    @Override
    public boolean isClimateAssigned() {
        return !getClimateData().isEmpty();
    }

    @Override
    public MutableTreeNode getTreeNode() {
        return treeNode;
    }

    @Override
    public void setTreeNode(MutableTreeNode node) {
        this.treeNode = node;
    }

    @Override
    public void addData(PostData data) {
        others.add(data);
    }

    @Override
    public void removeData(PostData data) {
        others.remove(data);
    }

    @Override
    public void removeAllData() {
        others.clear();
    }

    @Override
    public CaseType getCaseType() {
        return caseType;
    }

    /**
     * Nothing is calculated in the background here.
     */
    @Override
    public void abortCalculation() {
    }

    @Override
    public void removeListeners() {
        Config.getInstance().removeConfigListener(this);
    }

    /**
     * New values, or a case renamed or commented in its form.
     */
    @Override
    public boolean hasProjectChanged() {
        // Example: renaming "A" to "B" and back to "A" reports no change unless new values were
        // also set.
        return changed || !Objects.equals(savedName, caseType.getName()) || !Objects.equals(savedComment, caseType.getComment());
    }

    @Override
    public void resetHasProjectChanged() {
        changed = false;
        savedName = caseType.getName();
        savedComment = caseType.getComment();
    }

    @Override
    public void addUpdateListener(Runnable listener) {
        updateListeners.add(listener);
    }

    @Override
    public void removeUpdateListeners() {
        updateListeners.clear();
    }

    /**
     * The charts draw their date axis after the axis scheme.
     */
    @Override
    public void defaultAxisSchemeChanged(int usedAxis) {
        fireUpdate();
    }

    private void fireUpdate() {
        // Listeners run on the calling thread, one after another in the order they were added.
        updateListeners.forEach(Runnable::run);
    }
}
