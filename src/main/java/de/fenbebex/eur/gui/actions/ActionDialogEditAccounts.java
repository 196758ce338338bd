/*
 * Menu action, labelled from `TextPool`, that opens the account editor for the account list held
 * by `DataCenter`'s instance, with the given frame as owner.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.gui.AccountListEditor;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.AssistantPanelDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

/**
 *
 * This action calls the assistant panel dialog of the account list.
 *
 */
public class ActionDialogEditAccounts extends AbstractAction {

    private JFrame parent;

    public ActionDialogEditAccounts(JFrame parent) {
        super(TextPool.getString("menuSettingsAccounts"));
        this.parent = parent;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Each trigger builds a fresh editor and dialog, while the list itself comes from the
        // shared `DataCenter` instance.
        AssistantPanelDialog d = new AssistantPanelDialog(parent, TextPool.getString("titleDataAccounts"), new AccountListEditor(parent, DataCenter.getInstance().getAccountList()));
        d.setVisible(true);
    }
}
