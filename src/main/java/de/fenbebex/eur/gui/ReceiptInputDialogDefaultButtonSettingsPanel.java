/*
 * Settings page with three mutually exclusive radio buttons that choose the receipt input dialog's
 * default button: none, save and continue, or save and exit. dialogOpens reads the current choice
 * from the SettingsManager singleton and selects the matching button. saveDialogData writes back
 * whichever button is selected. The on-screen order (none, save and continue, save and exit)
 * differs from the field order.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * Dialog to select default button for ReceiptInputDialogPanel.
 *
 */
public class ReceiptInputDialogDefaultButtonSettingsPanel extends AbstractStandardDialogPanel {
    private JRadioButton buttonNone = new JRadioButton(
            TextPool.getString("labelSettingsReceiptInputDefaultButtonNone"));
    private JRadioButton buttonSaveExit = new JRadioButton(
            TextPool.getString("labelSettingsReceiptInputDefaultButtonSaveExit"));
    private JRadioButton buttonSaveContinue = new JRadioButton(
            TextPool.getString("labelSettingsReceiptInputDefaultButtonSaveContinue"));

    public ReceiptInputDialogDefaultButtonSettingsPanel() {
        // The group allows at most one selected button. Initially none is selected, so if the
        // stored setting matches none of the three, no button is checked and saving writes
        // nothing.
        ButtonGroup bg = new ButtonGroup();
        bg.add(this.buttonNone);
        bg.add(this.buttonSaveExit);
        bg.add(this.buttonSaveContinue);
        this.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleSettingsDefaultReceiptInputButton")));
        this.setLayout(new GridLayout(3, 1));
        this.add(this.buttonNone);
        this.add(this.buttonSaveContinue);
        this.add(this.buttonSaveExit);
    }
    @Override
    public void dialogOpens() {
        // SAVE_NEXT maps to the save and continue button, and SAVE_DONE maps to the save and exit
        // button.
        SettingsManager.ReceiptInputDefaultButton defaultButton = SettingsManager.getInstance().getReceiptInputDefaultButton();
        if (SettingsManager.ReceiptInputDefaultButton.NONE.equals(defaultButton)){
            buttonNone.setSelected(true);
        }
        if (SettingsManager.ReceiptInputDefaultButton.SAVE_NEXT.equals(defaultButton)){
            buttonSaveContinue.setSelected(true);
        }
        if (SettingsManager.ReceiptInputDefaultButton.SAVE_DONE.equals(defaultButton)){
            buttonSaveExit.setSelected(true);
        }
    }

    @Override
    public void saveDialogData() {
        // Because the group allows at most one selection, at most one of these setter calls runs.
        if (buttonNone.isSelected()){
            SettingsManager.getInstance().setReceiptInputDefaultButton(SettingsManager.ReceiptInputDefaultButton.NONE);
        }
        if (buttonSaveContinue.isSelected()){
            SettingsManager.getInstance().setReceiptInputDefaultButton(SettingsManager.ReceiptInputDefaultButton.SAVE_NEXT);
        }
        if (buttonSaveExit.isSelected()){
            SettingsManager.getInstance().setReceiptInputDefaultButton(SettingsManager.ReceiptInputDefaultButton.SAVE_DONE);
        }
}

    /**
     * Uses the same text key as the panel's border title.
     */
    @Override
    public String getTitle() {
        return TextPool.getString("titleSettingsDefaultReceiptInputButton");
    }
}
