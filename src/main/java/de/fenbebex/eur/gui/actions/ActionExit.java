/*
 * Menu action that closes the main window, with its mnemonic and accelerator loaded from resource
 * bundles under the key "menuFileExit".
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.gui.JesResources;
import de.fenbebex.eur.gui.MainWindow;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.GuiTools;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionExit extends AbstractAction {

	private final MainWindow mainWindow;
	
	public ActionExit(MainWindow mainWindow) {
		super(TextPool.getString("menuExit"));
		GuiTools.setMnemonic(this, JesResources.BUNDLENAME_MNEMONICS, "menuFileExit");
		GuiTools.setAccelerator(this, JesResources.BUNDLENAME_ACCELERATORS, "menuFileExit");
		this.mainWindow = mainWindow;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Closing is left to the main window.
		mainWindow.closeMainWindow();
	}
}
