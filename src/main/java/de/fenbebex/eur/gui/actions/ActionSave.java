/*
 * Menu and toolbar action that saves through the main window and enables or disables itself
 * according to whether the data center reports unsaved data. It registers itself as an
 * unsaved-data listener in its constructor. Its icons, mnemonic and accelerator are all looked up
 * under the key "menuFileSave".
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.UnsavedDataListener;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.JesResources;
import de.fenbebex.eur.gui.MainWindow;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.AbstractToolbarAction;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.IconProvider;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.SwingUtilities;

public class ActionSave extends AbstractToolbarAction implements UnsavedDataListener
{
    private final MainWindow parent;
    
    public ActionSave(MainWindow parent, DataCenter dataCenter)
    {
        super(TextPool.getString("menuFileSave"));
        this.parent = parent;
        putValue(Action.SMALL_ICON, JesIcons.getIcon("save.png", IconProvider.Size.SMALL));
        putValue(Action.LARGE_ICON_KEY, JesIcons.getIcon("save.png", IconProvider.Size.LARGE));
        // The tooltip reuses the localized name.
        putValue(SHORT_DESCRIPTION, getValue(NAME));
        GuiTools.setMnemonic(this, JesResources.BUNDLENAME_MNEMONICS, "menuFileSave");
        GuiTools.setAccelerator(this, JesResources.BUNDLENAME_ACCELERATORS, "menuFileSave");
        dataCenter.addUnsavedDataListener(this);
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        parent.saveData();
    }

    @Override
    public void dataSaveStateChanged(final boolean dataChanged) {
        // An update is queued only when the requested state differs from the current one. It runs
        // later on the Swing event thread through invokeLater, so a notification from any thread
        // never touches the component directly.
        if(isEnabled() != dataChanged)
            SwingUtilities.invokeLater(() -> setEnabled(dataChanged));
    }
}
