package de.fenbebex.eur.gui.actions;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.data.LocalizationManagerFactory;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.depreciation.AbstractDepreciationStrategy;
import de.fenbebex.eur.depreciation.DepreciationStrategy;
import de.fenbebex.eur.depreciation.LinearDepreciationStrategy;
import de.fenbebex.eur.depreciation.gui.AbstractDepreciationEditor;
import de.fenbebex.eur.depreciation.gui.ConcreteDepreciationEditorFactory;
import de.fenbebex.eur.depreciation.gui.DepreciationAssistant;
import de.fenbebex.eur.depreciation.gui.DepreciationEditorFactory;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.undo.AddDepreciationEdit;
import de.fenbebex.eur.gui.undo.EditDepreciationEdit;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.DepreciationPool;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;
import de.fenbebex.guitools.dialogs.StandardDialogAction;
import de.fenbebex.guitools.dialogs.StandardDialogPanel;

import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Action to edit the depreciation of a receipt (or a receipt pool).
 */
public class ActionEditDepreciationStrategy extends StandardDialogAction {

	private final BusinessYear businessYear;
	private final AbstractReceipt receipt;
	private AbstractDepreciationStrategy oldDepreciation;
	private final boolean editAllowed;
	private final DataCenter dataCenter;

	/**
	 * Creates the action.
	 *
	 * @param parent       Dialog parent for modality.
	 * @param dataCenter   Data center.
	 * @param r            Receipt to be changed.
	 * @param businessYear Currently processed business year.
	 */
	public ActionEditDepreciationStrategy(JFrame parent, DataCenter dataCenter, AbstractReceipt r, BusinessYear businessYear) {
		this(parent, dataCenter, r, businessYear, true);
	}

	/**
	 * Creates the action.
	 *
	 * @param parent       Dialog parent for modality.
	 * @param dataCenter   Data center.
	 * @param r            Receipt to be changed.
	 * @param businessYear Currently processed business year.
	 * @param editAllowed  Whether editing of depreciation strategies is allowed.
	 */
	public ActionEditDepreciationStrategy(JFrame parent, DataCenter dataCenter, AbstractReceipt r, BusinessYear businessYear, boolean editAllowed) {
		super(editAllowed ? TextPool.getString("menuPopupEditDepreciation") : TextPool.getString("menuPopupShowDepreciation"),
				JesIcons.ICON_POPUP_EDIT_DEPRECIATION, JesIcons.ICON_POPUP_EDIT_DEPRECIATION, parent, TextPool.getString("titleEditDepreciation"));
		this.dataCenter = dataCenter;
		this.receipt = r;
		this.businessYear = businessYear;
		this.editAllowed = editAllowed;
	}

	@Override
	public StandardDialogPanel getPanel() {
		// The strategy is saved before any editor sees it, so that the undo handling can refer to
		// the strategy the receipt had before.
		oldDepreciation = receipt.getDepreciationStrategy(); // Remember the old depreciation strategy for undo handling
		AbstractStandardDialogPanel sdp;
		if (SettingsManager.getInstance().useDepreciationAssistant() && !(receipt instanceof DepreciationPool)) { // depreciation pools don't use the assistant
			LocalizationManager screenLocalization = LocalizationManagerFactory.getScreenLocalization(dataCenter);
			sdp = new DepreciationAssistant(receipt.getDepreciationStrategy(), receipt, dataCenter, screenLocalization, editAllowed);
		} else {
			DepreciationStrategy strategy = receipt.getDepreciationStrategy();
			if (strategy == null) {
				// If the receipt has no strategy yet, the editor path starts from a linear
				// strategy over 5 years starting in the current business year.
				strategy = new LinearDepreciationStrategy(businessYear, 5, receipt, businessYear);
			}
			LocalizationManager screenLocalization = LocalizationManagerFactory.getScreenLocalization(dataCenter);
			DepreciationEditorFactory factory = new ConcreteDepreciationEditorFactory();
			sdp = factory.getDepreciationEditor(dataCenter, strategy, receipt, screenLocalization);
			if (sdp != null) {
				if (!editAllowed) {
					// In view-only mode the editor is shown with all components disabled.
					GuiTools.setAllComponentsEnabled(sdp, editAllowed);
				}
			} else {
				// If the factory finds no editor, sdp stays null and null is returned.
				JOptionPane.showMessageDialog(this.getParent(), TextPool.getString("msgDepreciationEditorNotFound"), TextPool.getString("titleDepreciationEditorNotFound"),
						JOptionPane.ERROR_MESSAGE);
			}
		}
		return sdp;
	}

	@Override
	protected void processResult(List<StandardDialogPanel> panels) {
		StandardDialogPanel editPanel = panels.get(0);
		// The assistant applies its changes itself. Only an editor result is written back here,
		// and only when editing is allowed.
		if (!(editPanel instanceof DepreciationAssistant) && editAllowed) {
			AbstractDepreciationEditor ade = (AbstractDepreciationEditor) editPanel;
			receipt.setDepreciationStrategy(ade.getDepreciationStrategy());
			receipt.notifyObservers();
			dataCenter.setDataChanged();
		}
		if (editAllowed) { // don't save edits when editing was not allowed in first place
			// A missing previous strategy is recorded as an add, otherwise as an edit from the old
			// strategy to the new one.
			if (oldDepreciation == null) {
				dataCenter.getUndoManager().addEdit(new AddDepreciationEdit(receipt, receipt.getDepreciationStrategy()));
			} else {
				dataCenter.getUndoManager().addEdit(new EditDepreciationEdit(receipt, oldDepreciation, receipt.getDepreciationStrategy()));
			}
		}
	}

}
