package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.dialogs.SimpleTextDisplayDialog;
import de.fenbebex.tools.VersionManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

/**
 * Action for the information of the user about the program. This is mainly some HTML text with program related
 * information.
 */
public class ActionAbout extends AbstractAction {

    /**
     * The main window this action is created for, used for a proper modal effect of the information dialog.
     */
    private final JFrame parent;

    /**
     * Creates a new <code>ActionAbout</code> instance.
     *
     * @param parent The main window this action works on.
     */
    public ActionAbout(JFrame parent) {
        super(TextPool.getString("menuAbout"));
        this.parent = parent;
    }

    /**
     * Opens a window, displaying a brief HTML text on the program, including its version.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The resource text must contain one format placeholder for the version string.
        String message = String.format(TextPool.getString("informationAboutJes"),
                VersionManager.getThisProgramVersionString());
        SimpleTextDisplayDialog dialog = new SimpleTextDisplayDialog(parent, TextPool.getString("titleAbout"), message);
        dialog.setVisible(true);
    }

}
