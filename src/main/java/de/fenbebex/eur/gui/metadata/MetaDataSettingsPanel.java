/*
 * Settings page with one checkbox per MetaDataType, initialized from each type's active flag, plus
 * a settings button for types that provide their own settings panel. Checkbox i belongs to
 * MetaDataType.values()[i], and that shared ordering links construction and saving. Checkbox
 * changes take effect only in saveDialogData, while a settings button opens its sub-dialog
 * immediately.
 */
package de.fenbebex.eur.gui.metadata;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.dialogs.StandardDialog;
import de.fenbebex.guitools.dialogs.StandardDialogPanel;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class MetaDataSettingsPanel extends JPanel implements StandardDialogPanel {

    /**
     * Fixed when the panel is built; it sizes the checkbox array and bounds both loops.
     */
    private final int numTypes;
    private final JCheckBox[] checkbox;

    private final DataCenter dataCenter;

    public MetaDataSettingsPanel(DataCenter dataCenter) {
        this.dataCenter = dataCenter;
        numTypes = MetaDataType.values().length;
        checkbox = new JCheckBox[numTypes];
        setBorder(BorderFactory.createTitledBorder(getTitle()));
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        for (int i=0; i<numTypes; ++i) {
            JPanel panel = new JPanel(new BorderLayout());
            MetaDataType metaDataType = MetaDataType.values()[i];
            checkbox[i] = new JCheckBox(metaDataType.toString());
            checkbox[i].setSelected(metaDataType.isActive());
            panel.add(BorderLayout.WEST, checkbox[i]);
            if (metaDataType.hasSettingsPanel()) {
                JButton settingsButton = new JButton(TextPool.getString("buttonMetaDataSettings"));
                settingsButton.addActionListener(e -> openSettingsDialog(metaDataType));
                panel.add(BorderLayout.EAST, settingsButton);
                // Glue pushes the checkbox to the left edge and the button to the right.
                panel.add(BorderLayout.CENTER, Box.createHorizontalGlue());
            }
            add(panel);
        }
    }

    private void openSettingsDialog(MetaDataType metaDataType) {
        // Each click builds a fresh settings panel from dataCenter and shows it in its own dialog.
        StandardDialogPanel settingsPanel = metaDataType.getSettingsPanel(dataCenter);
        String title = String.format(TextPool.getString("titleMetaDataSettingsFor"), metaDataType.toString());
        StandardDialog dialog = new StandardDialog(getFrame(), title, settingsPanel);
        dialog.setVisible(true);
    }

    @Override
    public void dialogOpens() {
    }

    @Override
    public void saveDialogData() {
        for (int i=0; i<numTypes; ++i) {
            // Writes each checkbox state back to its enum constant by shared index.
            MetaDataType.values()[i].setActive(checkbox[i].isSelected());
        }
    }

    @Override
    public Component getComponent() {
        return this;
    }

    @Override
    public String getTitle() {
        return TextPool.getString("titleMetaDataSupported");
    }

    @Override
    public void setOkAction(Action action) {
    }

    @Override
    public boolean mayBeCancelled() {
        return true;
    }

    @Override
    public void dispose() {
    }

}
