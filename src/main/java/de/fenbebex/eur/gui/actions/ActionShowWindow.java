/*
 * Window-menu action that brings one main window back to normal size and raises it. The
 * checkedState flag picks a window icon or an empty icon, so the entry can be marked as checked.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.MainWindow;
import de.fenbebex.guitools.IconProvider;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class ActionShowWindow extends AbstractAction
{
    private final MainWindow window;
    
    public ActionShowWindow(MainWindow window, String title, boolean checkedState)
    {
        super(title);
        putValue(Action.SMALL_ICON, checkedState ? JesIcons.getIcon("window.png", IconProvider.Size.SMALL) : JesIcons.ICON_EMPTY);
        this.window = window;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // Setting NORMAL first restores a minimized or maximized window before it is raised, so
        // toFront acts on a visible normal-size window.
        window.setExtendedState(Frame.NORMAL);
        window.toFront();
    }

    public MainWindow getWindow() {
        return window;
    }
}
