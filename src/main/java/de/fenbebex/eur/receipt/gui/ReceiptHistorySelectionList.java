package de.fenbebex.eur.receipt.gui;

import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;

import java.util.HashMap;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Receipt history selection combobox which sets a receipt on change of the list entry.
 * This combobox container class is a {@link javax.swing.JComboBox} of strings.
 */
public class ReceiptHistorySelectionList extends JComboBox<String> {

    /**
     * mapping of date strings to receipts
     */
    private final HashMap<String, AbstractReceipt> historicalMap;

    private final AbstractReceiptInput receiptEditor;

    private final AbstractReceipt current;

    private final boolean editAllowed;

    /**
     * Sets up the version change listener.
     *
     * @param historicalList  previous receipt versions to include in the list
     * @param current         currently presented receipt
     * @param receiptEditor   editor to update
     * @param editAllowed     true means that setting the currently edited receipt on the
     *                        receiptEditor enables editing the entry within the receipt input
     */
    public ReceiptHistorySelectionList(List<AbstractReceipt> historicalList, AbstractReceipt current,
                                       AbstractReceiptInput receiptEditor, boolean editAllowed) {
        // One slot more than the history for the current receipt placed first. A load factor of 1
        // with this capacity means the map does not resize while filling.
        String[] timestamps = new String[historicalList.size() + 1];
        historicalMap = new HashMap<>(historicalList.size() + 1, 1);
        int i = 0;

        // add the newest version first because this is the currently edited version
        String s = TextPool.getString("labelVersionOfDate") + " " + current.getTimestamp();
        timestamps[i++] = s;
        historicalMap.put(s, current);

        // add the previous versions
        for (AbstractReceipt r : historicalList) {
            // An entry without timestamp is labelled as the first version. Equal labels, such as
            // two entries without timestamp or equal timestamps, share one map key, so the later
            // receipt replaces the earlier one in the map while both labels stay in the list.
            if (r.getTimestamp() != null) {
                s = TextPool.getString("labelVersionOfDate") + " " + r.getTimestamp();
                timestamps[i++] = s;
                historicalMap.put(s, r);
            } else {
                s = TextPool.getString("labelFirstVersion");
                timestamps[i++] = s;
                historicalMap.put(s, r);
            }
        }

        setModel(new DefaultComboBoxModel<>(timestamps));
        this.receiptEditor = receiptEditor;
        this.current = current;
        this.editAllowed = editAllowed;

        // set the receipt on selection to the input
        addItemListener(e -> {
            Object t = e.getItem();
            AbstractReceipt r = historicalMap.get(t);
            if (r != null) {
                this.receiptEditor.setReceiptContents(r, current);
                // Identity comparison: only the exact current object may be edited, and only if
                // editAllowed is true; every older version is shown read-only.
                if (r == this.current) {
                    // set editing per permission
                    this.receiptEditor.setEnabled(this.editAllowed);
                } else {
                    // disallow editing older receipts
                    this.receiptEditor.setEnabled(false);
                }
            }
        });
    }
}
