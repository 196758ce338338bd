package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.gui.TaxListEditor;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.AssistantPanelDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

/** Action, die den Dialog zum Bearbeiten der Steuersätze öffnet.
 */
@SuppressWarnings("serial")
public class ActionDialogTax extends AbstractAction {
	private JFrame parent;
	
	/** Erstellt die Aktion.
	 * @param parent Hauptfenster oder <code>null</code>.
	 */
	public ActionDialogTax(JFrame parent) {
		super(TextPool.getString("menuSettingsTax"));
		this.parent = parent;
	}
	/**
	 * The dialog title reuses the general data title key rather than a tax-specific one.
	 */
	public void actionPerformed(ActionEvent e) {
		AssistantPanelDialog d = new AssistantPanelDialog(
			parent, TextPool.getString("titleDataGeneral"),
			new TaxListEditor(parent, DataCenter.getInstance().getTaxList()));
		d.setVisible(true);
	}
}
