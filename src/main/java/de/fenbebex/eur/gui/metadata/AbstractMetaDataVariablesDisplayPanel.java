/*
 * Panel that lists metadata variables as ${name} placeholders with their values, filled from a
 * sample file the user opens. Subclasses supply the variable names shown at first, decide whether
 * a file carries metadata and extract its values. New values replace the table model, and every
 * registered listener receives a read-only view of the map; a listener that registers later gets
 * the last map at once. A popup on a row copies its placeholder to the system clipboard.
 */
package de.fenbebex.eur.gui.metadata;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.gui.JesFileChooser;
import de.fenbebex.eur.gui.TextPool;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public abstract class AbstractMetaDataVariablesDisplayPanel extends JPanel {

    /**
     * The last map passed to setVariables, or null before that; addVariableValuesChangedListener
     * uses null to decide whether there is anything to replay.
     */
    private Map<String,String> variables;
    private JTable table;

    private final DataCenter dataCenter;
    private final List<VariableValuesChangedListener> listeners = new ArrayList<>();

    /**
     * Read-only two-column model of placeholder text and value; both constructors wrap each name
     * as ${name}, which is exactly the text the row popup copies.
     */
    static class MetaDataVariablesTableModel extends AbstractTableModel {

        private final String[] variablesNames;
        private final String[] values;
        private final String[] columnNames = TextPool.getArray("COLUMNS_METADATA_VARIABLES");

        /**
         * Initial model: every known variable name with an empty value.
         */
        public MetaDataVariablesTableModel(String[] variableNames) {
            variablesNames = new String[variableNames.length];
            values = new String[variableNames.length];
            int i = 0;
            for (String name : variableNames) {
                variablesNames[i] = "${"+name+"}";
                values[i] = "";
                i++;
            }
        }

        /**
         * Row order follows the map's iteration order.
         */
        public MetaDataVariablesTableModel(Map<String, String> variables) {
            Set<Map.Entry<String, String>> entrySet = variables.entrySet();
            variablesNames = new String[entrySet.size()];
            values = new String[entrySet.size()];
            int i = 0;
            for (Map.Entry<String, String> entry : entrySet) {
                variablesNames[i] = "${"+entry.getKey()+"}";
                values[i] = entry.getValue();
                i++;
            }
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public int getRowCount() {
            return variablesNames.length;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            switch (columnIndex) {
                case 0:
                    return variablesNames[rowIndex];
                case 1:
                    return values[rowIndex];
                default:
                    return "";
            }
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        @Override
        public String getColumnName(int column) {
            // Headers are looked up by column index in the localized array.
            return columnNames[column];
        }

    }

    public AbstractMetaDataVariablesDisplayPanel(DataCenter dataCenter) {
        this.dataCenter = dataCenter;
        createComponentTree();
    }

    /**
     * Runs from the superclass constructor, so a subclass's getVariableNames executes before that
     * subclass's own field initializers and must not depend on them.
     */
    public void createComponentTree() {
        JButton loadFileButton = new JButton("Beispieldatei öffnen...");
        loadFileButton.addActionListener(e -> loadFile());
        table = new JTable(new MetaDataVariablesTableModel(getVariableNames()));
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Get the current mouse-pointer position:
                Point p = e.getPoint();

                // Get the row index at the mouse-pointer position:
                int rowIndex = table.rowAtPoint(p);

                // Select the row the user clicked in:
                if (rowIndex>=0) {
                    // Selection follows the press, so the popup always refers to the row under the
                    // pointer.
                    table.setRowSelectionInterval(rowIndex, rowIndex);
                }

                // Determine if the current platform's popup-trigger
                // was activated:
                if (e.isPopupTrigger() && rowIndex>=0) {
                    // Create and display your popup-menu:
                    JPopupMenu popup = getPopupForRow(rowIndex);
                    popup.show(e.getComponent(), e.getX(), e.getY());
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                // Some platforms report the popup trigger on release instead of press.
                mousePressed(e);
            }
        });
        JScrollPane scrollPane = new JScrollPane(table);
        setLayout(new BorderLayout(0, 10));
        add(BorderLayout.CENTER,scrollPane);
        add(BorderLayout.SOUTH,loadFileButton);
        setBorder(BorderFactory.createTitledBorder("Variablen"));
    }

    private JPopupMenu getPopupForRow(int rowIndex) {
        // The placeholder text, such as "${amount}", is read when the popup is built, and the menu
        // item copies exactly that string.
        String variableText = table.getValueAt(rowIndex, 0).toString();
        JPopupMenu popup = new JPopupMenu();
        JMenuItem copyClipboard = new JMenuItem(TextPool.getString("menuClipboardCopy")+" "+variableText);
        popup.add(copyClipboard);
        copyClipboard.addActionListener(e -> {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            clipboard.setContents(new StringSelection(variableText), null);
        });
        return popup;
    }

    private void loadFile() {
        JesFileChooser fileChooser = new JesFileChooser(dataCenter);
        // A cancelled chooser gives a null file.
        File file = fileChooser.showOpenDialog(getParent()) == JFileChooser.APPROVE_OPTION ? fileChooser.getSelectedFile() : null;
        // A null file and a file without metadata both end in the error message; metadata that
        // yields a null map leaves the table unchanged.
        if (file!=null && hasMetaData(file)) {
            Map<String,String> variables = getVariableValues(file);
            if (variables!=null) {
                setVariables(variables);
            }
        } else {
            JOptionPane.showMessageDialog(getParent(), TextPool.getString("msgMetaDataNotFound"), TextPool.getString("titleErrorMessage"), JOptionPane.ERROR_MESSAGE);
        }
    }

    protected abstract boolean hasMetaData(File file);

    protected abstract Map<String,String> getVariableValues(File file);

    protected abstract String[] getVariableNames();

    /**
     * Swaps in a new model instead of editing the old one, then notifies the listeners with the
     * new map.
     */
    public void setVariables(Map<String,String> variables) {
        this.variables = variables;
        table.setModel(new MetaDataVariablesTableModel(variables));
        fireListeners(variables);
    }

    public void addVariableValuesChangedListener(VariableValuesChangedListener listener) {
        // Duplicate registrations are ignored by equals. A new listener is sent the stored map
        // right away if one exists; this is the map itself, not the read-only wrapper that
        // fireListeners uses.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            if (variables!=null) {
                listener.valuesChanged(variables);
            }
        }
    }

    public void removeVariableValuesChangedListener(VariableValuesChangedListener listener) {
        listeners.remove(listener);
    }

    private void fireListeners(Map<String, String> variables) {
        // A single wrapper is shared by all listeners; being a view, it still reflects later
        // changes to the underlying map.
        Map<String, String> unmodifiableVariableMap = Collections.unmodifiableMap(variables);
        for (VariableValuesChangedListener l : listeners) {
            l.valuesChanged(unmodifiableVariableMap);
        }
    }

}
