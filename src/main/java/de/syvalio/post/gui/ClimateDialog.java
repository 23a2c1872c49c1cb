/*
 * Shows where a case's climate comes from, followed by a table of its values. The source lines are
 * the non-blank surface names when an array is given, otherwise the component's non-blank name and
 * description, with "-" when none remain. The table model holds the case itself and reads its data
 * on every call, so no values are copied. addNotify refreshes the table when the panel is shown.
 */
package de.syvalio.post.gui;

import de.syvalio.Translator;
import de.syvalio.types.wufi1d.CaseType;
import de.syvalio.types.wufi1d.ClimateDataType;
import de.syvalio.types.wufi1d.ComponentType;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.lang3.StringUtils;

/**
 * Which climate a case has (the surface names, or its component's name and description) and the
 * climate's values, read live from the case's data.
 */
public class ClimateDialog extends JPanel {
    private static final long serialVersionUID = -6316504453219850651L;

    private final ClimateModel model;

    public ClimateDialog(CaseType ct, String[] surfaceName) {
        super(new GridBagLayout());
        model = new ClimateModel(ct);

        final List<String> names = new ArrayList<>();
        // An empty array gives no names and shows "-". It does not fall back to the component.
        if (surfaceName != null) {
            for (String s : surfaceName) {
                if (StringUtils.isNotBlank(s)) {
                    names.add(s);
                }
            }
        } else {
            // Without surface names, the case must have a component.
            final ComponentType component = ct.getComponent();
            if (StringUtils.isNotBlank(component.getName())) {
                names.add(component.getName());
            }
            if (StringUtils.isNotBlank(component.getDescription())) {
                names.add(component.getDescription());
            }
        }

        final GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(2, 0, 2, 8);
        c.gridx = 0;
        c.gridy = 0;
        add(new JLabel(Translator.translate("climate.source") + ":"), c);
        c.gridx = 1;
        c.weightx = 1;
        // Names stack in column 1 from row 0. Two names fill rows 0 and 1, and the table goes to
        // row 2.
        for (String name : names) {
            add(new JLabel(name), c);
            c.gridy++;
        }
        if (names.isEmpty()) {
            add(new JLabel("-"), c);
            c.gridy++;
        }

        final JTable table = new JTable(model);
        // Columns stay in the fixed order time, temperature, relative humidity.
        table.getTableHeader().setReorderingAllowed(false);
        // After the loop, gridy already points at the next free row.
        c.gridx = 0;
        c.gridwidth = 2;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(8, 0, 0, 0);
        add(new JScrollPane(table), c);
    }

    /**
     * Values set after construction show when the panel is shown.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        model.fireTableDataChanged();
    }

    private static final class ClimateModel extends AbstractTableModel {
        private static final long serialVersionUID = 1L;

        private static final String[] COLUMNS = {"climate.time", "climate.temperature", "climate.rh"};

        /**
         * The model keeps the case rather than its list, so it follows a data object replaced
         * through setData.
         */
        private final CaseType ct;

        private ClimateModel(CaseType ct) {
            this.ct = ct;
        }

        @Override
        public int getRowCount() {
            // The row count is read live, so it changes as soon as the data list does.
            return ct.getData().getItem().size();
        }

        @Override
        public int getColumnCount() {
            return COLUMNS.length;
        }

        @Override
        public String getColumnName(int column) {
            return Translator.translate(COLUMNS[column]);
        }

        @Override
        public Class<?> getColumnClass(int column) {
            // Declaring every column as Double makes JTable use its number renderer, which
            // right-aligns the values.
            return Double.class;
        }

        @Override
        public Object getValueAt(int row, int column) {
            final List<ClimateDataType> items = ct.getData().getItem();
            // Returns null (a blank cell) if the list shrank between getRowCount and painting.
            if (row >= items.size()) {
                return null;
            }
            final ClimateDataType item = items.get(row);
            switch (column) {
                case 0:
                    // Time and temperature are cast to double to match the declared column class.
                    return (double) item.getTime();
                case 1:
                    return (double) item.getTe();
                default:
                    // Relative humidity is stored as a fraction and shown as a percentage: 0.65
                    // shows as 65.0. Every column past 1 lands here.
                    return item.getRh() * 100.0;
            }
        }
    }
}
