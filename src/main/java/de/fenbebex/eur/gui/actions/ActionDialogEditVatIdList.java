package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.VatId;
import de.fenbebex.eur.data.VatIdList;
import de.fenbebex.eur.data.VatIdManager;
import de.fenbebex.eur.data.gui.VatIdRenderer;
import de.fenbebex.eur.gui.SimpleNonEmptyIconValidationPanel;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.ActionForLambda;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.ListManager;
import de.fenbebex.guitools.components.IconValidationPanel;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;
import de.fenbebex.guitools.dialogs.StandardDialog;
import de.fenbebex.guitools.dialogs.StandardDialogAction;
import de.fenbebex.guitools.dialogs.StandardDialogPanel;
import de.fenbebex.guitools.events.TextFieldInputUpdateListener;
import de.fenbebex.guitools.events.TextFieldInputUpdater;

import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Action to edit the list of VAT (value added tax) IDs.
 */
public class ActionDialogEditVatIdList extends StandardDialogAction {

	/**
	 * A mini-dialog for a single VAT ID.
	 */
	static class VatIdDialogPanel extends AbstractStandardDialogPanel implements TextFieldInputUpdateListener {

		private final JTextField inputCompany;
		private final JTextField inputVatId;
		private VatId vatId;
		private Action okAction;

		/**
		 * Create the mini-dialog.
		 */
		public VatIdDialogPanel() {
			inputCompany = new JTextField(40);
			inputVatId = new JTextField(40);

			GridBagLayout gbl = new GridBagLayout();
			setLayout(gbl);
			IconValidationPanel inputPanelCompany = new SimpleNonEmptyIconValidationPanel(inputCompany);
			IconValidationPanel inputPanelVatId = new SimpleNonEmptyIconValidationPanel(inputVatId);

			GuiTools.addComponent(this, gbl, new JLabel(TextPool.getString("labelCompanyName")), 0, 0, 1, 1, 0.0, 1.0);
			GuiTools.addComponent(this, gbl, new JLabel(TextPool.getString("labelVatId")), 0, 1, 1, 1, 0.0, 1.0);
			GuiTools.addComponent(this, gbl, inputPanelCompany, 1, 0, 1, 1, 1.0, 1.0);
			GuiTools.addComponent(this, gbl, inputPanelVatId, 1, 1, 1, 1, 1.0, 1.0);

			new TextFieldInputUpdater(inputCompany, this);
			new TextFieldInputUpdater(inputVatId, this);
			// Sets the initial enabled state of OK. okAction is still null at this point, so this
			// call has no effect until setOkAction has run.
			textFieldHasChanged(null);

			// Enforce validation initially
			inputPanelCompany.update();
			inputPanelVatId.update();
		}

		/**
		 * Enables / disables the action for the Okay button. Company name and VAT ID have to be non-empty or the action is disabled.
		 */
		private void enableButtons() {
			if (okAction != null) {
				okAction.setEnabled(!inputCompany.getText().isEmpty() && !inputVatId.getText().isEmpty());
			}
		}

		/**
		 * The VAT ID from the dialog data, or {@code null} if the dialog was cancelled.
		 * @return The VAT ID from the dialog data, or {@code null} if the dialog was cancelled.
		 */
		public VatId getVatId() {
			return vatId;
		}

		@Override
		public void dialogOpens() {
			// Runs once okAction has been set, so the OK state matches the field contents when the
			// dialog appears.
			enableButtons();
		}

		@Override
		public void saveDialogData() {
			String newCompanyName = inputCompany.getText();
			String newVatId = inputVatId.getText();
			// If either field is empty, vatId stays null and the caller treats the dialog as
			// cancelled.
			if (!newCompanyName.isEmpty() && !newVatId.isEmpty()) {
				vatId = new VatId(newCompanyName, newVatId);
			}
		}

		@Override
		public String getTitle() {
			return TextPool.getString("titleNewVatId");
		}

		@Override
		public void setOkAction(Action okAction) {
			this.okAction = okAction;
		}

		@Override
		public void textFieldHasChanged(JTextField textField) {
			enableButtons();
		}
	}

	private ListManager<VatId> listManager;

	/**
	 * Create the action.
	 * @param parent The parent of the dialog for modality.
	 */
	public ActionDialogEditVatIdList(JFrame parent) {
		super(TextPool.getString("menuSettingsVatIds"), (ImageIcon) null, null, parent, TextPool.getString("titleSettingsVatIds"));
	}

	@Override
	protected StandardDialogPanel getPanel() {
		// Works on a copy, so a cancelled dialog leaves the stored VAT ID list unchanged.
		List<VatId> list = new ArrayList<>(VatIdManager.getInstance().getVatIdList());
		// Kept in a field because processResult and addVatId read the edited list from it.
		this.listManager = new ListManager<>(list);
		listManager.setCellRenderer(new VatIdRenderer());
		listManager.setVisibleRowCount(20);
		listManager.getMoveUpAction().putValue(Action.NAME, TextPool.getString("buttonMoveUp"));
		listManager.getMoveDownAction().putValue(Action.NAME, TextPool.getString("buttonMoveDown"));
		listManager.getRemoveAction().putValue(Action.NAME, TextPool.getString("buttonRemove"));

		Action addVatIdAction = new ActionForLambda(TextPool.getString("buttonAdd"), this::addVatId);
		return this.listManager.getSimpleManagerPanel(TextPool.getString("titleSettingsVatIds"), addVatIdAction);
	}

	@Override
	protected void processResult(List<StandardDialogPanel> panels) {
		// The list manager contains the result so there is no need to extract data from the panel itself
		VatIdList list = new VatIdList(this.listManager.getList());
		VatIdManager.getInstance().setVatIdList(list);
	}

	private void addVatId() {
		VatIdDialogPanel panel = new VatIdDialogPanel();
		StandardDialog dialog = new StandardDialog(getParent(), TextPool.getString("titleNewVatId"), panel);
		dialog.setVisible(true);
		// Disposed right after the modal dialog returns. The panel keeps its result, so it can
		// still be read.
		dialog.dispose();
		VatId newVatId = panel.getVatId();
		// Null means the dialog was cancelled or a field was empty, so nothing is added.
		if (newVatId != null) {
			this.listManager.addItem(newVatId);
		}
	}

}
