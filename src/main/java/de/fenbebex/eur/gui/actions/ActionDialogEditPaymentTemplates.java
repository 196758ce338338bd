/*
 * Menu action that shows the payment template list held by DataCenter in an editor panel inside a
 * StandardDialog. Once setVisible returns, it flags the data as changed if the panel reports an
 * edit.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.gui.PaymentTemplateEditorPanel;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.StandardDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Öffnet den Dialog, um Zahlungsvorlagen zu bearbeiten.
 */
@SuppressWarnings("serial")
public class ActionDialogEditPaymentTemplates extends AbstractAction {
	/**
	 * Owner passed to both the panel and the dialog; may be null.
	 */
	private Frame parent;
	
	/**
	 * Erstellt die Aktion
	 * @param parent Hauptfenster oder <code>null</code>
	 */
	public ActionDialogEditPaymentTemplates(Frame parent) {
		super(TextPool.getString("menuSettingsReceiptTemplates"));
		this.parent = parent;
	}
	public void actionPerformed(ActionEvent e) {
		PaymentTemplateEditorPanel panel = new PaymentTemplateEditorPanel(parent, DataCenter.getInstance().getPaymentTemplateList());
		StandardDialog d = new StandardDialog(parent, TextPool.getString("titleEditPaymentTemplates"), 2, panel);
		d.setVisible(true);
		// Runs only after setVisible returns; an unchanged list leaves the data state untouched.
		if (panel.listChanged()) DataCenter.getInstance().setDataChanged();
	}
}
