/*
 * A titled panel with two check boxes that choose whether deleted and unpaid receipts are
 * included; each box is bound to its own boolean setting in SettingsManager, and the two getters
 * read the boxes' current states.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;
import de.fenbebex.tools.settings.BooleanSettingUpdater;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;

public class IncludeDeletedAndUnpaidReceiptsPanel extends AbstractStandardDialogPanel {

    private final JCheckBox checkboxIncludeDeleted = new JCheckBox(TextPool.getString("labelIncludeDeletedReceipts"), true);
    private final JCheckBox checkboxIncludeUnpaid = new JCheckBox(TextPool.getString("labelIncludeUnpaidReceipts"), true);

    public IncludeDeletedAndUnpaidReceiptsPanel() {
        super();
        this.setBorder(BorderFactory.createTitledBorder(TextPool.getString("labelIncludeDeletedAndUnpaidReceipts")));
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.add(this.checkboxIncludeDeleted);
        this.add(this.checkboxIncludeUnpaid);

        // Each box is attached to its own settings key, with true given as the default value.
        BooleanSettingUpdater.attachSetting(SettingsManager.getInstance(), "de.example.eur.includereceipts.deleted", this.checkboxIncludeDeleted, true);
        BooleanSettingUpdater.attachSetting(SettingsManager.getInstance(), "de.example.eur.includereceipts.unpaid", this.checkboxIncludeUnpaid, true);
    }

    public boolean isSelectedIncludeDeleted() {
        return this.checkboxIncludeDeleted.isSelected();
    }

    public boolean isSelectedIncludeUnpaid() {
        return this.checkboxIncludeUnpaid.isSelected();
    }

}
