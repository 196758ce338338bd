/*
 * Edits receipt templates in a tabbed dialog, with one tab for simple and one for split templates,
 * both built over the data center's template list. Cancelling asks for confirmation when either
 * tab reports a changed list. When the result is processed and any tab changed, the template list
 * is replaced by a new one made of both tabs' results, simple ones first, and the data is marked
 * changed.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.gui.ReceiptTemplateEditorPanel;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.ReceiptTemplateList;
import de.fenbebex.eur.receipt.SimpleReceiptTemplate;
import de.fenbebex.eur.receipt.SplitReceiptTemplate;
import de.fenbebex.eur.receipt.gui.SimpleReceiptTemplateSettingsPanel;
import de.fenbebex.eur.receipt.gui.SplitReceiptTemplateSettingsPanel;
import de.fenbebex.guitools.dialogs.DialogCancelStrategy;
import de.fenbebex.guitools.dialogs.StandardDialog;
import de.fenbebex.guitools.dialogs.StandardDialogAction;
import de.fenbebex.guitools.dialogs.StandardDialogPanel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ActionDialogEditReceiptTemplates extends StandardDialogAction {

	/**
	 * Both editors are kept as fields because processResult collects from both tabs, not only the
	 * changed one.
	 */
	private ReceiptTemplateEditorPanel<?> simpleReceiptEditor;
	private ReceiptTemplateEditorPanel<?> splitReceiptEditor;

	private final DataCenter dataCenter;
	private final JFrame parent;

	public ActionDialogEditReceiptTemplates(JFrame parent, DataCenter dataCenter) {
		
		super(TextPool.getString("menuSettingsReceiptTemplates"), (String) null, (String) null, parent, TextPool.getString("titleEditPaymentTemplates"));
		this.parent = parent;
		this.dataCenter = dataCenter;
		
		setArrangement(StandardDialog.Arrangement.ARRANGE_TABBED);
	}
	
	@Override
	protected List<StandardDialogPanel> getPanels() {

		List<StandardDialogPanel> panels = new ArrayList<>();

		simpleReceiptEditor = new ReceiptTemplateEditorPanel<SimpleReceiptTemplate>(
				getParent(), 
				dataCenter, 
				dataCenter.getReceiptTemplateList(), 
				new SimpleReceiptTemplateSettingsPanel(dataCenter), 
				SimpleReceiptTemplate.class);
		simpleReceiptEditor.setTitle(TextPool.getString("titleReceiptTemplatesSimple"));
		panels.add(simpleReceiptEditor);

		// The split editor and its settings panel get the parent field, while the simple editor
		// above gets getParent().
		splitReceiptEditor = new ReceiptTemplateEditorPanel<SplitReceiptTemplate>(
				parent,
				dataCenter, 
				dataCenter.getReceiptTemplateList(), 
				new SplitReceiptTemplateSettingsPanel(parent, dataCenter), 
				SplitReceiptTemplate.class);
		splitReceiptEditor.setTitle(TextPool.getString("titleReceiptTemplatesSplit"));
		panels.add(splitReceiptEditor);

		
		return panels;
	}


	@Override
	protected DialogCancelStrategy getDialogCancelStrategy(List<StandardDialogPanel> panels) {

		// The lambda returns true when nothing changed or the user answers Yes, and false on any
		// other answer.
		return dialog -> {

			boolean hasChanged = false;

			for (StandardDialogPanel panel : panels) {

				@SuppressWarnings("rawtypes")
				ReceiptTemplateEditorPanel p = (ReceiptTemplateEditorPanel)panel;

				if (p.listChanged() == true) {

					hasChanged = true;
					break;
				}
			}

			if (hasChanged) {

				int res = JOptionPane.showConfirmDialog(dialog, TextPool.getString("msgUnsavedData"),
						TextPool.getString("titleDialogClosing"), JOptionPane.YES_NO_OPTION);

				return (res == JOptionPane.YES_OPTION);
			} else {

				return true;
			}
		};
	}


	@Override
	protected void processResult(List<StandardDialogPanel> panels) {

		for (StandardDialogPanel panel : panels) {

			@SuppressWarnings("rawtypes")
			ReceiptTemplateEditorPanel p = (ReceiptTemplateEditorPanel)panel;

			if (p.listChanged() == true) {

				// One changed tab is enough to rebuild the whole list; the break keeps it from
				// being rebuilt a second time.
				ReceiptTemplateList result = new ReceiptTemplateList();
				simpleReceiptEditor.getResult().forEach(result::add);
				splitReceiptEditor.getResult().forEach(result::add);

				dataCenter.setReceiptTemplateList(result);
				dataCenter.setDataChanged();
				break;
			}
		}
	}

}
