/*
 * Menu and toolbar action that hands saving under a new name to the main window, using the same
 * save icon as ActionSave. It takes its mnemonic and accelerator from the resource bundles under
 * "menuFileSaveAs". Unlike ActionSave, it sets no tooltip and never follows the unsaved-data
 * state, so it stays enabled.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.JesResources;
import de.fenbebex.eur.gui.MainWindow;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.IconProvider;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class ActionSaveAs extends AbstractAction
{
    private final MainWindow parent;
    
    public ActionSaveAs(MainWindow parent)
    {
        super(TextPool.getString("menuFileSaveAs"));
        putValue(Action.SMALL_ICON, JesIcons.getIcon("save.png", IconProvider.Size.SMALL));
        putValue(Action.LARGE_ICON_KEY, JesIcons.getIcon("save.png", IconProvider.Size.LARGE));
        GuiTools.setMnemonic(this, JesResources.BUNDLENAME_MNEMONICS, "menuFileSaveAs");
        GuiTools.setAccelerator(this, JesResources.BUNDLENAME_ACCELERATORS, "menuFileSaveAs");
        this.parent = parent;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // Choosing the target file and writing the data are left entirely to the main window.
        parent.saveDataAs();
    }
}
