/*
 * Keeps the list of cases of one project in step with a Swing case tree. Each case added through
 * addCase gets a data object, input, climate, case and results panels, a series color from a
 * rotating palette and a tree node, and is cross-linked with every case already present. Tree
 * selection events arrive at valueChanged, which records the active case and passes the chosen
 * node's panel to the registered CaseSelectionListeners on the event thread. Cases are removed one
 * at a time, when they lack a climate, or all together, and each removal stops the case's
 * calculation and unlinks it. Change tracking compares the characteristics against a copy and also
 * asks each case for its own flag.
 */
package de.syvalio.post;

import de.syvalio.post.gui.CaseDialog;
import de.syvalio.post.gui.ClimateDialog;
import de.syvalio.post.gui.InputDialog;
import de.syvalio.post.gui.ProjectDialog;
import de.syvalio.post.gui.ResultsPane;
import de.syvalio.post.gui.listener.CaseSelectionListener;
import de.syvalio.post.gui.model.CaseTreeNode;
import de.syvalio.post.gui.model.CasesTreeModel;
import de.syvalio.post.util.Formats;
import de.syvalio.post.util.help.JavaHelp;
import de.syvalio.types.wufi1d.CaseType;
import de.syvalio.types.wufi1d.CharacteristicsType;
import de.syvalio.types.wufi1d.ControlParamsType;
import de.syvalio.types.wufi1d.ObjectFactory;
import de.syvalio.types.wufi1d.TimeProfileType;
import de.syvalio.types.wufi1d.TimeProfilesType;
import de.syvalio.util.DateUtil;

import java.awt.Color;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

public abstract class PostProject<T extends PostData> implements TreeSelectionListener {

	/**
	 * Cases in insertion order; deleteActiveCase takes the index of a node under the tree root as
	 * the index of its case here, so cases must be added to and removed from both together.
	 */
	private final List<T> data = new ArrayList<>();
	private final CasesTreeModel treeModel;
	/**
	 * A concurrent queue lets listeners be added or removed while fireContentChanged iterates over
	 * them.
	 */
	private final Collection<CaseSelectionListener> listeners = new ConcurrentLinkedQueue<>();
	private final ColorList availableColors = new ColorList();
	/**
	 * Top-level case node from the last tree selection, read by deleteActiveCase; it stays null
	 * until a non-root node has been selected.
	 */
	private @Nullable DefaultMutableTreeNode activeCaseNode;
	private final ProjectDialog pd;

	public static ObjectFactory OBJECTFACTORY = new ObjectFactory();

	/**
	 * Counter for default names such as "#1" and "#2"; because it is static, all projects share
	 * it, and setCaseType and removeEmptyCases set it back to 1.
	 */
	public static int CASE_ID_TO_DISPLAY = 1;

	private CharacteristicsType characteristics;

	/**
	 * Copy taken in setCharacteristicsType and resetHasProjectChanged, which hasProjectChanged
	 * compares against.
	 */
	private CharacteristicsType characteristicsBackup;

	/**
	 * getIcon is called from this constructor, so a subclass override runs before that subclass's
	 * own fields are initialized.
	 */
	public PostProject() {
		this.pd = new ProjectDialog();
		JavaHelp.enableHelp(pd, "panel.project");

		this.treeModel = new CasesTreeModel(pd, getIcon());
	}

	abstract protected ImageIcon getIcon();

	public void addCaseSelectionListener(CaseSelectionListener listener) {
		this.listeners.add(listener);
	}

	public void removeCaseSelectionListener(CaseSelectionListener listener) {
		this.listeners.remove(listener);
	}

	/**
	 * valueChanged calls this through invokeLater, so the listeners run on the Swing event thread.
	 */
	private void fireContentChanged(Container newContent) {
		for(CaseSelectionListener listener : listeners)
			listener.contentChanged(newContent);
	}

	/**
	 * Builds a minimal case with a single time profile dated at the initial date, so that addCase
	 * can read a start date. The case is named from the counter, e.g. "#3" when the counter is 3,
	 * which leaves the counter at 4.
	 */
	public T createNewCase() {
		CaseType ct = OBJECTFACTORY.createCaseType();
		{
			ControlParamsType cpt = OBJECTFACTORY.createControlParamsType();
			ct.setControlParams(cpt);
			{
				TimeProfilesType tpts = OBJECTFACTORY.createTimeProfilesType();
				cpt.setTimeProfiles(tpts);
				{
					TimeProfileType tpt = OBJECTFACTORY.createTimeProfileType();
					tpt.setDate(Formats.getDateFormat().format(DateUtil.getInitialDate()));
					tpts.getTimeProfile().add(tpt);
				}
			}
		}
		ct.setName("#" + CASE_ID_TO_DISPLAY++);
		return addCase(ct, null);
	}

	protected abstract T createData(CaseType caseType);

	protected abstract InputDialog createInputDialog(T data);

	protected abstract ResultsPane createResultsPane(T data, String name, long startTime, Color color);

	/**
	 * The order of steps matters: the new case is linked to the existing cases before it is
	 * appended to data, so it never links to itself.
	 */
	public T addCase(CaseType caseType, @Nullable String[] surfaceName) {
		T data = createData(caseType);
		// The later steps work on the data object's case, which need not be the argument.
		caseType = data.getCaseType();
		InputDialog inputDialog = createInputDialog(data);
		JavaHelp.enableHelp(inputDialog, "panel.input");

		Date startDate;
		// Any failure, such as a missing profile or a date string that cannot be parsed, falls
		// back to the initial date.
		try {
			startDate = (Formats.getDateFormat().parse(caseType.getControlParams().getTimeProfiles().getTimeProfile().get(0).getDate()));
		}
		catch(Exception e) {
			startDate = DateUtil.getInitialDate();
		}

		ClimateDialog climateDialog = new ClimateDialog(caseType, surfaceName);
		JavaHelp.enableHelp(climateDialog, "panel.climate");

		Color seriesColor = caseType.getColor();
		// A case that still has the default color takes the next palette color; a case with its
		// own color moves that color to the back of the palette, so new cases pick other colors
		// first.
		if(CaseType.DEFAULT_COLOR.equals(seriesColor))
			seriesColor = this.availableColors.next();
		else
			this.availableColors.useColor(seriesColor);
		caseType.setColor(seriesColor);
		ResultsPane resultsPane = createResultsPane(data, caseType.getName(), startDate.getTime(), seriesColor);
		JavaHelp.enableHelp(resultsPane, "panel.results");

		CaseDialog cd = new CaseDialog(caseType);
		JavaHelp.enableHelp(cd, "panel.case");

		// Links are made in both directions, so with n cases each case holds links to the other
		// n-1.
		for(PostData bd : this.data) {
			bd.addData(data);
			data.addData(bd);
		}
		this.data.add(data);

		// The tree node is added after the case is in data, which keeps data and the root's
		// children at matching indexes.
		DefaultMutableTreeNode node = this.treeModel.addCase(cd, caseType, inputDialog, climateDialog, resultsPane);
		data.setTreeNode(node);

		return data;
	}

	public CasesTreeModel getTreeModel() {
		return this.treeModel;
	}

	/**
	 * Keeps the given instance and a separate copy of it; later edits to the instance count as a
	 * project change.
	 */
	public void setCharacteristicsType(CharacteristicsType characteristicsType) {
		this.characteristics = characteristicsType;
		this.characteristicsBackup = new CharacteristicsType(characteristicsType);
		this.pd.setData(characteristicsType);
	}

	public CharacteristicsType getCharacteristics() {
		return this.characteristics;
	}

	/**
	 * Detaches one case by stopping its calculation, dropping its listeners and links, and
	 * removing its node from the tree later on the event thread. The node is captured before
	 * setTreeNode(null) clears it. The case stays in data, so callers must remove it from the
	 * list.
	 */
	private PostData deleteData(PostData d) {
		d.abortCalculation();
		d.removeUpdateListeners();
		d.removeListeners();
		d.removeAllData();
		MutableTreeNode node = d.getTreeNode();
		SwingUtilities.invokeLater(() -> {
			if(node != null) {
				if(node.getParent() != null)
					this.treeModel.removeNodeFromParent(node);
				// Children are removed from the last index downward so that the remaining indexes
				// stay valid.
				for(int i = node.getChildCount() - 1; i >= 0; i--)
					node.remove(i);
			}
		});
		d.setTreeNode(null);
		return d;
	}

	/**
	 * Replaces all cases and restarts naming and colors, then adds each case with its component's
	 * name and description as surface names. The return value is the data field itself, not a
	 * copy.
	 */
	public List<T> setCaseType(List<CaseType> caseTypeList) {
		deleteAllCases();
		CASE_ID_TO_DISPLAY = 1;
		this.availableColors.reset();

		for(CaseType ct : caseTypeList) {
			String caseName = ct.getName();
			// Only an empty or null name takes "#n", so named cases do not advance the counter.
			if(StringUtils.isEmpty(caseName)) {
				caseName = "#" + CASE_ID_TO_DISPLAY++;
				ct.setName(caseName);
			}
			addCase(ct, new String[]{ct.getComponent().getName(), ct.getComponent().getDescription()});
		}

		this.treeModel.reload();

		return this.data;
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		Object src = e.getSource();
		if(!(src instanceof JTree)) return;
		JTree tree = (JTree) src;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
		if(node == null) return;

		// A node with more than one child is treated as a case node; any other non-root node makes
		// its parent the active case.
		if(!node.isRoot()) {
			if(node.getChildCount() > 1)
				this.activeCaseNode = node;
			else
				this.activeCaseNode = (DefaultMutableTreeNode) node.getParent();
		}

		Object nodeInfo = node.getUserObject();
		if(nodeInfo instanceof CaseTreeNode) {
			CaseTreeNode ctn = ((CaseTreeNode) nodeInfo);
			Container c = ctn.getDialog();
			// A node that has a panel shows it. A node without a panel moves the selection
			// instead: to its parent if the lead selection is already on its first child,
			// otherwise to its first child. The new selection raises another selection event.
			if(c != null)
				SwingUtilities.invokeLater(() -> fireContentChanged(c));
			else {
				DefaultMutableTreeNode firstChild = (DefaultMutableTreeNode) node.getFirstChild();
				if(firstChild == null) return;
				TreePath leadPath = tree.getLeadSelectionPath();
				if(leadPath == null) return;
				if(firstChild.equals(leadPath.getLastPathComponent()))
					node = (DefaultMutableTreeNode) node.getParent();
				else
					node = firstChild;
				if(node == null) return;
				TreePath treePath = new TreePath(node.getPath());
				tree.setSelectionPath(treePath);
			}
		}
	}

	public void removeEmptyCases(boolean reload) {
		// Iterating a copy lets cases be removed from data while the stream runs. The count covers
		// every case without a climate. As in deleteActiveCase, the remaining cases drop their links
		// to each removed one.
		long count = new ArrayList<>(this.data).stream().filter(d -> !d.isClimateAssigned()).map(this::deleteData)
				.peek(d -> this.data.forEach(dd -> dd.removeData(d))).map(this.data::remove).count();
		// Naming and colors restart only when exactly one case was removed and none remain;
		// removing two or more cases leaves them running.
		if((count == 1) && (this.data.isEmpty())) {
			this.availableColors.reset();
			PostProject.CASE_ID_TO_DISPLAY = 1;
		}
		if(reload)
			this.treeModel.reload();
	}

	/**
	 * Stops the calculation of every case; the cases, their links and tree nodes stay.
	 */
	public void abortCalculation() {
		for(PostData d : this.data)
			d.abortCalculation();
	}

	public void deleteActiveCase() {
		if(this.activeCaseNode == null) return;
		// An index of -1 means the active node is no longer a child of the root, and then nothing
		// is deleted.
		int index = ((TreeNode) this.treeModel.getRoot()).getIndex(this.activeCaseNode);
		if(index < 0) return;
		T d = this.data.get(index);
		deleteData(d);
		this.data.remove(d);
		for(PostData dd : this.data)
			dd.removeData(d);
		this.treeModel.reload();
	}

	public List<T> getData() {
		return this.data;
	}

	/**
	 * Detaches every case, working from the end of the list, then empties data and the tree model;
	 * the counter and the palette are not reset here.
	 */
	public void deleteAllCases() {
		for(int i = this.data.size() - 1; i >= 0; --i) {
			PostData d = this.data.get(i);
			deleteData(d);
		}
		this.data.clear();
		this.treeModel.removeAllCases();
	}

	/**
	 * The |= operator makes every case report its change state rather than stopping at the first
	 * change; a null characteristics value counts as unchanged.
	 */
	public boolean hasProjectChanged() {
		boolean changed = (this.characteristics != null) && (!this.characteristics.equals(this.characteristicsBackup));
		for(PostData d : this.data) {
			changed |= d.hasProjectChanged();
		}
		return changed;
	}

	/**
	 * After this call, hasProjectChanged compares against the current characteristics.
	 */
	public void resetHasProjectChanged() {
		this.characteristicsBackup = new CharacteristicsType(this.characteristics);
		for(PostData d : this.data) {
			d.resetHasProjectChanged();
		}
	}

	/**
	 * Round-robin palette of fourteen colors. next takes the front color and moves it to the back,
	 * e.g. blue, then green, then cyan, and repeats after fourteen calls. useColor moves a color
	 * that is already in use to the back and leaves colors outside the palette unchanged.
	 */
	private static class ColorList {

		private static final Color[] COLORS = new Color[]{Color.blue, Color.green, Color.cyan, Color.red, new Color(0, 0, 128),
				Color.yellow, new Color(0, 128, 0), new Color(166, 202, 240),
				Color.magenta, new Color(128, 0, 0), new Color(192, 220, 192),
				new Color(128, 128, 0), new Color(128, 0, 128), new Color(0, 128, 128)};

		/**
		 * The working order; reset builds a fresh list from COLORS, so the array itself is never
		 * changed.
		 */
		private LinkedList<Color> colorList = new LinkedList<>(Arrays.asList(ColorList.COLORS));

		public Color next() {
			Color c = this.colorList.removeFirst();
			this.colorList.addLast(c);
			return c;
		}

		public boolean useColor(Color color) {
			boolean used = this.colorList.remove(color);
			if(used)
				this.colorList.addLast(color);
			return used;
		}

		public void reset() {
			this.colorList = new LinkedList<>(Arrays.asList(ColorList.COLORS));
		}
	}
}
