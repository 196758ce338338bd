/*
 * Edits the recapitulative statement data (VAT ID and statement type) for a receipt, or for any
 * receiver set with setReceiver. getPanel builds the input components and a panel whose
 * dialogOpens fills them from the receiver or from a copy of the receipt's data. Its inputValid
 * rejects an empty VAT ID, or an empty company name when saving is requested. processResult
 * creates new info from the inputs and stores it on the receipt with an undo edit and on the
 * receiver. It can also add the VAT ID to the shared VAT ID list. Input fields and okAction are
 * fields shared between getPanel, the panel's callbacks and processResult, so getPanel must run
 * first.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.RecapitulativeStatementInfo;
import de.fenbebex.eur.data.RecapitulativeStatementType;
import de.fenbebex.eur.data.VatId;
import de.fenbebex.eur.data.VatIdManager;
import de.fenbebex.eur.data.gui.VatIdRenderer;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.undo.EditRecapStmtInfoEdit;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.gui.RecapitulativStatementInfoReceiver;
import de.fenbebex.guitools.ComponentEnabler;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;
import de.fenbebex.guitools.dialogs.StandardDialogAction;
import de.fenbebex.guitools.dialogs.StandardDialogPanel;
import de.fenbebex.guitools.events.TextFieldInputUpdater;

import java.awt.GridBagLayout;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class ActionEditRecapitulativeStatementInfo extends StandardDialogAction {

	/**
	 * Starting value for the dialog, later replaced by the info built in processResult.
	 */
	private RecapitulativeStatementInfo recapStmtInfo;
	private JComboBox<VatId> vatidInput;
	private JComboBox<RecapitulativeStatementType> typeInput;
	private JCheckBox saveVatInfo;
	private JTextField companyNameInput;
	/**
	 * Set by the dialog through the panel's setOkAction; enableButtons does nothing until then.
	 */
	private Action okAction;
	/**
	 * Null when built with the two-argument constructor; processResult then only reaches the
	 * receiver.
	 */
	private AbstractReceipt receipt;
	private boolean editable = true;
	private RecapitulativStatementInfoReceiver receiver;
	private final DataCenter dataCenter;
	
	public ActionEditRecapitulativeStatementInfo(JFrame parent, DataCenter dataCenter) {
		super(TextPool.getString("menuPopupAddRecapitulativeStatementData"), 
				JesIcons.ICON_POPUP_EU, (ImageIcon) null, parent, TextPool.getString("titlePopupAddRecapitulativeStatementData"));
		this.dataCenter = dataCenter;
	}
	
	public ActionEditRecapitulativeStatementInfo(JFrame parent, DataCenter dataCenter, AbstractReceipt receipt, boolean editable) {
		this(parent, dataCenter);
		this.receipt = receipt;
		this.editable = editable;
		// A copy of the receipt's current info prefills the dialog, so the receipt's own object is
		// never edited directly.
		RecapitulativeStatementInfo recapStmtInfo = receipt.getRecapitulativeStatementInfo();
		if (recapStmtInfo != null)
			this.recapStmtInfo = recapStmtInfo.getCopy();
	}

	@Override
	protected StandardDialogPanel getPanel() {
		// The combo box lists the known VAT IDs but is editable, so a new ID can be typed in.
		Vector<VatId> vatIdList = new Vector<>(VatIdManager.getInstance().getVatIdList());
		vatidInput = new JComboBox<>(vatIdList);
		vatidInput.setEditable(true);
		vatidInput.setRenderer(new VatIdRenderer());
		typeInput = new JComboBox<>(RecapitulativeStatementType.values());
		saveVatInfo = new JCheckBox(TextPool.getString("labelVatIdSaveVatInfo"));
		companyNameInput = new JTextField(25);
		// Toggling the save option or typing a name re-checks whether OK may be pressed.
		saveVatInfo.addActionListener(
			e -> { enableButtons(); }
		);
		new TextFieldInputUpdater(companyNameInput, e -> {enableButtons();});
		// The company name field is grouped with the save checkbox and starts disabled.
		ComponentEnabler componentEnabler = new ComponentEnabler(saveVatInfo);
		componentEnabler.addComponent(companyNameInput);
		componentEnabler.setComponentsEnabled(false);
		AbstractStandardDialogPanel panel = new AbstractStandardDialogPanel() {
			@Override
			public void dialogOpens() {
				// Receiver data takes precedence over the receipt's copy when a receiver is set.
				RecapitulativeStatementInfo currentRecapStmtInfo = recapStmtInfo;
				if (receiver != null)
					currentRecapStmtInfo = receiver.getRecapStmtInfo();
				if (currentRecapStmtInfo != null) {
					vatidInput.getEditor().setItem(currentRecapStmtInfo.getVatId());
					// Selecting by ordinal works because the combo box was filled from values(),
					// in enum order.
					typeInput.setSelectedIndex(currentRecapStmtInfo.getType().ordinal());
				}
				enableButtons();
			}
			@Override
			public void setOkAction(Action okAction) {
				ActionEditRecapitulativeStatementInfo.this.okAction = okAction;
			}
			@Override
			public boolean inputValid() {
				// Checks the VAT ID first, then the company name only when saving is selected, and
				// stops at the first failure with an error dialog.
				String vatidInputText = getVatIdInputText();
				if (vatidInputText.isEmpty()) {
					JOptionPane.showMessageDialog(this, "Die USt-ID darf nicht leer sein!", "Falsche Eingabe", JOptionPane.ERROR_MESSAGE);
					return false;
				}
				if (saveVatInfo.isSelected() && companyNameInput.getText().isEmpty()) {
					JOptionPane.showMessageDialog(this, "Zm Speichern der Daten darf der Inhaber nicht leer sein!", "Falsche Eingabe", JOptionPane.ERROR_MESSAGE);
					return false;
				}
				return true;
			}
		};
		GridBagLayout gbl = new GridBagLayout();
		panel.setLayout(gbl);
		panel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titlePopupAddRecapitulativeStatementData")));
		GuiTools.addComponent(panel, gbl, new JLabel(TextPool.getString("labelRecapStmtType")), 0, 0, 1, 1, 0, 0);
		GuiTools.addComponent(panel, gbl, typeInput, 1, 0, 1, 1, 1, 0);
		GuiTools.addComponent(panel, gbl, new JLabel(TextPool.getString("labelVatId")), 0, 1, 1, 1, 0, 0);
		GuiTools.addComponent(panel, gbl, vatidInput, 1, 1, 1, 1, 1, 0);
		GuiTools.addComponent(panel, gbl, saveVatInfo, 0, 2, 2, 1, 1, 0);
		GuiTools.addComponent(panel, gbl, new JLabel(TextPool.getString("labelVatIdCompanyName")), 0, 3, 1, 1, 0, 0);
		GuiTools.addComponent(panel, gbl, companyNameInput, 1, 3, 1, 1, 1, 0);
		// In read-only mode every component is disabled after layout, so the data is shown but
		// cannot be changed.
		if (!editable)
			GuiTools.setAllComponentsEnabled(panel, false);
		return panel;
	}

	@Override
	protected void processResult(List<StandardDialogPanel> panels) {
		String vatIdText = getVatIdInputText();
		boolean saveVatId = saveVatInfo.isSelected();
		RecapitulativeStatementType recapStmtType = (RecapitulativeStatementType) typeInput.getSelectedItem();
		String companyNameText = companyNameInput.getText();
		
		// A new info object is built each time rather than changing the earlier one.
		recapStmtInfo = new RecapitulativeStatementInfo(vatIdText, recapStmtType);
		if (receipt != null) {
			// The undo edit is created while the receipt still holds its previous info.
			dataCenter.getUndoManager().addEdit(new EditRecapStmtInfoEdit(receipt, recapStmtInfo));
			receipt.setRecapitulativeStatementInfo(recapStmtInfo);
		}
		if (receiver != null) {
			receiver.setRecapStmtInfo(recapStmtInfo);
		}
		// The VAT ID is added to the shared list only with the save option on and a non-empty
		// owner name.
		if (saveVatId && !companyNameText.isEmpty()) {
			VatId newVatId = new VatId(companyNameText, vatIdText);
			VatIdManager.getInstance().getVatIdList().add(newVatId);
		}
	}

	/**
	 * OK is enabled unless saving is requested with an empty name; for example, checkbox on and
	 * name "" disables it, checkbox off always enables it.
	 */
	private void enableButtons() {
		if (okAction != null)
			okAction.setEnabled(!saveVatInfo.isSelected() || !companyNameInput.getText().isEmpty());
	}
	
	private String getVatIdInputText() {
		// Reads the editor's item rather than the selection, so typed text is used as well as a
		// chosen entry.
		return vatidInput.getEditor().getItem().toString();
	}

	public void setReceiver(RecapitulativStatementInfoReceiver receiver) {
		this.receiver = receiver;
	}
}
