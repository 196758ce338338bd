/*
 * Lets the user choose one receipt group from a combo box and shows that group's receipts in a
 * single table below it. The panel registers with a list provider. Whenever the provider reports a
 * change, it reloads the group list and refills the combo model, then restores the previous choice
 * if that group is still present. Choosing a group re-points the one shared table model at it, so
 * the same table and model serve every group. Combo indices are used directly as indices into
 * receiptGroupList, so the two are always refilled together. An optional extra action button can
 * sit to the right of the combo box.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.receipttable.ReceiptGroupTableColumns;
import de.fenbebex.eur.gui.receipttable.ReceiptGroupTableColumnsFactory;
import de.fenbebex.eur.gui.receipttable.ReceiptGroupTableColumnsFactoryFromSettingsManager;
import de.fenbebex.eur.gui.receipttable.ReceiptGroupTableFactory;
import de.fenbebex.eur.gui.receipttable.ReceiptGroupTableModel;
import de.fenbebex.eur.gui.tooltip.TooltipFactory;
import de.fenbebex.eur.receipt.ReceiptGroup;
import de.fenbebex.eur.receipt.ReceiptGroupListListener;
import de.fenbebex.eur.receipt.ReceiptGroupListProvider;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ReceiptGroupSelectionPanel extends JPanel
    implements ReceiptGroupListListener {
    private final ReceiptGroupListProvider listProvider;
    /**
     * Kept in the same order as listModel, because index lookups on the combo box read from this
     * list.
     */
    private List<ReceiptGroup> receiptGroupList;
    private final JComboBox<ReceiptGroup> groupSelectionList =
        new JComboBox<ReceiptGroup>();
    private final AbstractReceiptGroupTable groupDisplayTable;
    private final ReceiptGroupTableModel groupTableModel;
    private final DefaultComboBoxModel<ReceiptGroup> listModel =
        new DefaultComboBoxModel<ReceiptGroup>();
    private final JPanel topPanel;

    /**
     * The provider's list must not be empty, because the table model starts on its first group.
     * The panel registers as a listener before it reads the list.
     */
    public ReceiptGroupSelectionPanel(JFrame parent,
        DataCenter dataCenter,
        String title,
        ReceiptGroupListProvider listProvider,
        TooltipFactory tooltipCache) {
        this.listProvider = listProvider;
        this.listProvider.addReceiptGroupListListener(this);
        receiptGroupList = listProvider.getReceiptGroupList();
        groupSelectionList.setModel(listModel);
        putGroupList();
        ReceiptGroupTableColumnsFactory tableModelFactory =
            new ReceiptGroupTableColumnsFactoryFromSettingsManager(SettingsManager.getInstance());
        List<ReceiptGroupTableColumns> columns = tableModelFactory.getColumnsList();
        setLayout(new BorderLayout());
        groupTableModel = new ReceiptGroupTableModel(
            receiptGroupList.get(0),
            columns);
        groupDisplayTable = ReceiptGroupTableFactory.createWithDefaultSortOrder(
            parent,
            dataCenter,
            groupTableModel,
            tooltipCache);
        add(BorderLayout.CENTER, new JScrollPane(groupDisplayTable));
        topPanel = new JPanel(new BorderLayout(20, 0));
        topPanel.setBorder(BorderFactory.createTitledBorder(title));
        topPanel.add(groupSelectionList);
        add(BorderLayout.NORTH, topPanel);
        // An index of -1 means nothing is selected and is ignored; any other index re-points the
        // table model at that group.
        groupSelectionList.addActionListener(e -> {
            final int selectedIndex = groupSelectionList.getSelectedIndex();
            if (selectedIndex >= 0) {
                final ReceiptGroup group = receiptGroupList.get(selectedIndex);
                connectTabletoGroupList(group);
            }
        });
    }

    /**
     * Rebuilds the combo model from scratch in list order, keeping its indices aligned with
     * receiptGroupList.
     */
    private void putGroupList() {
        listModel.removeAllElements();
        for (ReceiptGroup group : receiptGroupList) {
            listModel.addElement(group);
        }
    }

    private void connectTabletoGroupList(ReceiptGroup group) {
        groupTableModel.setReceiptGroup(group);
    }

    public AbstractReceiptGroupTable getDisplayTable() {
        return groupDisplayTable;
    }

    /**
     * Remembers the selected group, reloads the list, and selects that group at its new index. If
     * the group has disappeared, the first group is selected and the table is pointed at it. A
     * selection must exist beforehand and the new list must not be empty, or the list lookups
     * throw.
     */
    @Override
    public void receiptGroupListChanged() {
        int selectedIndex = groupSelectionList.getSelectedIndex();
        final ReceiptGroup selected = receiptGroupList.get(selectedIndex);
        receiptGroupList = listProvider.getReceiptGroupList();
        putGroupList();
        if (receiptGroupList.contains(selected)) {
            groupSelectionList.setSelectedIndex(
                receiptGroupList.indexOf(selected));
        } else {
            groupSelectionList.setSelectedIndex(0);
            connectTabletoGroupList(receiptGroupList.get(0));
        }
    }

    /**
     * Throws if nothing is selected, because index -1 is passed straight to the list.
     */
    public ReceiptGroup getSelectedGroup() {
        int selectedIndex = groupSelectionList.getSelectedIndex();
        return receiptGroupList.get(selectedIndex);
    }

    /**
     * With null, removes the first top panel component that is not the combo box, which is the
     * extra button, and does nothing if there is none. Otherwise adds a button for the action on
     * the east side.
     */
    public void setTopPanelExtraAction(Action action) {
        if (null == action) {
            int numComponents = topPanel.getComponentCount();
            for (int i = 0; i < numComponents; i++) {
                if (topPanel.getComponent(i) != groupSelectionList) {
                    topPanel.remove(i);
                    return;
                }
            }
            return;
        }
        topPanel.add(BorderLayout.EAST, new JButton(action));
    }

    /**
     * Releases only the table's resources.
     */
    public void dispose() {
        groupDisplayTable.dispose();
    }
}
