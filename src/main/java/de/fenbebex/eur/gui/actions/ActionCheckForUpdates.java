/*
 * Swing action that runs an update check and reports the outcome in a dialog owned by the parent
 * frame. A failed check shows an error and stops. Otherwise `isUpdateAvailable` picks between an
 * "update found" text, which includes the server's version, and a "no update" text.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.tools.VersionManager;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class ActionCheckForUpdates extends AbstractAction {

    private Frame parent;

    public ActionCheckForUpdates(Frame parent) {
        super(TextPool.getString("buttonCheckForUpdates"));
        this.parent = parent;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        
        // A false result means the check itself failed, so the method returns before reading any
        // update state.
        if (!VersionManager.checkForUpdate(true)) {
            JOptionPane.showMessageDialog(parent, TextPool.getString("msgUpdateCheckError"), TextPool.getString("titleErrorMessage"), JOptionPane.ERROR_MESSAGE);
            return;
        }

        String message;

        if (VersionManager.isUpdateAvailable()) {
            // The `msgUpdateFound` text serves as a format pattern, and the server version string
            // fills its placeholder.
            message = String.format(TextPool.getString("msgUpdateFound"), VersionManager.getServerProgramVersionString());
        } else {
            message = TextPool.getString("msgNoUpdateFound");
        }
        
        // Both outcomes share the `titleUpdateFound` title, even when no update exists.
        JOptionPane.showMessageDialog(parent, message, TextPool.getString("titleUpdateFound"), JOptionPane.INFORMATION_MESSAGE);
    }
}
