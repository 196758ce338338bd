/*
 * Opens the receipt description list editor in a dialog with only an OK button and disposes the
 * dialog once setVisible returns. The action reads no result back, so edits take effect only
 * through the editor.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.gui.ReceiptDescriptionListEditor;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.dialogs.StandardDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionDialogEditReceiptDescriptions extends AbstractAction {

	private final Frame parent;
	private final DataCenter dataCenter;

	public ActionDialogEditReceiptDescriptions(Frame parent, DataCenter dataCenter) {
		
		super(TextPool.getString("menuSettingsReceiptDescriptions"));
		this.parent = parent;
		this.dataCenter = dataCenter;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		StandardDialog dialog = new StandardDialog(parent, TextPool.getString("titleDataReceiptDescriptions"), StandardDialog.Buttons.BUTTONS_OK,
				new ReceiptDescriptionListEditor(parent, dataCenter));
		dialog.setVisible(true);
		dialog.dispose();
	}

}
