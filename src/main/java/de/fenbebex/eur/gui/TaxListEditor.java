/*
 * Lets the user edit a tax list inside an assistant panel, working on a private clone rather than
 * the list it was given. The JList shows that working copy through a MutableListModel built on it.
 * Choosing a preset in the combo box, or a change announced by DataCenter through
 * taxListHasChanged, replaces the working copy and installs a new model for it. The panel writes
 * to DataCenter only in saveDialogData. It registers as a tax list listener in the constructor and
 * unregisters in dispose, so dispose has to run when the panel is dropped.
 */
package de.fenbebex.eur.gui;

import chrriis.dj.swingsuite.JWidePopupComboBox;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.DataProvider;
import de.fenbebex.eur.data.Tax;
import de.fenbebex.eur.data.TaxList;
import de.fenbebex.eur.data.gui.TaxRenderer;
import de.fenbebex.eur.gui.actions.ActionImportTaxSettings;
import de.fenbebex.guitools.AbstractSimpleAssistantPanel;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.MoveListItemAction;
import de.fenbebex.guitools.MutableListModel;
import de.fenbebex.guitools.validators.FloatValidator;
import de.fenbebex.guitools.validators.ValidatorHook;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TaxListEditor extends AbstractSimpleAssistantPanel implements TaxListListener {

	private Frame parent;
	/**
	 * This field is replaced as a whole in three places, and each time a new MutableListModel must
	 * be set on taxListDisplay so the display shows the new list.
	 */
	private TaxList taxList; // copy of tax list
	private JList taxListDisplay;
	private JButton addButton;
	private JButton removeButton;
	private JWidePopupComboBox taxListSelection;
	private JButton applySelectedTaxListButton;
	private JButton importTaxListButton;
	private boolean isFinished = false;
	/**
	 * Stays null until setNextAction is called, and enableButtons skips it while it is null.
	 */
	private Action okAction = null;

	/**
	 * A modal input dialog for a single tax. getTax stays null unless OK produced a valid Tax, so
	 * a null result means the dialog was cancelled or closed.
	 */
	class TaxDialog extends JDialog {
		private JTextField taxPercent;
		private JTextField taxDescription;
		private Tax tax;

		public TaxDialog() {
			super(parent, TextPool.getString("titleNewTax"));
			taxPercent = new JTextField(40);
			taxDescription = new JTextField(40);
			tax = null;

			setModal(true);

			GridBagLayout gbl = new GridBagLayout();
			JPanel inputPanel = new JPanel(gbl);

			GuiTools.addComponent(inputPanel, gbl, new JLabel(TextPool.getString("labelPercentage")), 0, 0, 1, 1, 1.0, 1.0);
			GuiTools.addComponent(inputPanel, gbl, new JLabel(TextPool.getString("labelDescription")), 0, 1, 1, 1, 1.0, 1.0);

			GuiTools.addComponent(inputPanel, gbl, taxPercent, 1, 0, 1, 1, 1.0, 1.0);
			GuiTools.addComponent(inputPanel, gbl, taxDescription, 1, 1, 1, 1, 1.0, 1.0);

			new ValidatorHook(taxPercent, new FloatValidator(2));

			JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
			buttonPanel.add(new JButton(new AbstractAction(TextPool.getString("buttonOk")) {
				public void actionPerformed(ActionEvent arg0) {
					try {
						// new BigDecimal throws NumberFormatException for text such as "" or
						// "19,5". In that case an error is shown and the dialog stays open with
						// tax still null.
						tax = new Tax(taxList, taxDescription.getText(),
								new BigDecimal(taxPercent.getText()));
					} catch (NumberFormatException e) {
						JOptionPane.showMessageDialog(TaxDialog.this, TextPool.getString("msgInvalidTax"),
								TextPool.getString("titleErrorMessage"), JOptionPane.ERROR_MESSAGE);
						return;
					}
					// The dialog is disposed only after a Tax was built, which ends the blocking
					// setVisible call in the add action.
					dispose();
				}
			}));
			buttonPanel.add(new JButton(new AbstractAction(TextPool.getString("buttonCancel")) {
				public void actionPerformed(ActionEvent arg0) {
					dispose();
				}
			}));

			setLayout(new BorderLayout());
			add("Center", inputPanel);
			add("South", buttonPanel);
			pack();

			setLocationRelativeTo(TaxListEditor.this);
		}

		public Tax getTax() {
			return tax;
		}
	}

	public TaxListEditor(Frame parent, TaxList taxList) {
		this.parent = parent;
		// Cloning keeps the caller's list unchanged until saveDialogData runs. A null list starts
		// the editor with an empty list.
		if (taxList != null)
			this.taxList = (TaxList) taxList.clone();
		else
			this.taxList = new TaxList();

		// This registration is paired with removeTaxListListener in dispose.
		DataCenter.getInstance().addTaxListListener(this);

		taxListDisplay = new JList(new MutableListModel(this.taxList));
		taxListDisplay.setBorder(BorderFactory.createEtchedBorder());
		taxListDisplay.setCellRenderer(new TaxRenderer());
		// Single selection means getSelectedIndex names the only item that Remove acts on.
		taxListDisplay.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Button actions:

		addButton = new JButton(new AbstractAction(TextPool.getString("buttonAdd")) {
			public void actionPerformed(ActionEvent arg0) {
				TaxDialog d = new TaxDialog();
				// setVisible blocks here because the dialog is modal, so getTax is read only after
				// the dialog has closed.
				d.setVisible(true);
				if (d.getTax() != null) {
					((MutableListModel)taxListDisplay.getModel()).addElement(d.getTax());
					enableButtons();
				}
			}
		});

		removeButton = new JButton(new AbstractAction(TextPool.getString("buttonRemove")) {
			public void actionPerformed(ActionEvent arg0) {
				int index = taxListDisplay.getSelectedIndex();
				// getSelectedIndex returns -1 when nothing is selected, so the click is ignored.
				if (index >= 0) {
					((MutableListModel)taxListDisplay.getModel()).removeElementAt(index);
					enableButtons();
				}
			}
		});
		
		JButton moveUpButton = new JButton(new MoveListItemAction(taxListDisplay, MoveListItemAction.MOVE_UP, TextPool.getString("buttonMoveUp")));
		JButton moveDownButton = new JButton(new MoveListItemAction(taxListDisplay, MoveListItemAction.MOVE_DOWN, TextPool.getString("buttonMoveDown")));

		taxListDisplay.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				enableButtons();
			}
		});

		// Arrangement of gui components:

		JPanel buttonPanel = new JPanel(new GridLayout(4, 1, 5, 5));
		buttonPanel.add(addButton);
		buttonPanel.add(removeButton);
		buttonPanel.add(moveUpButton);
		buttonPanel.add(moveDownButton);

		JPanel rightPanel = new JPanel(new BorderLayout());
		rightPanel.add("North", buttonPanel);

		GridBagLayout gbl = new GridBagLayout();
		JPanel topPanel = new JPanel(gbl);
		// toArray takes a snapshot, so the combo box lists the presets that exist when the editor
		// is built.
		taxListSelection = new JWidePopupComboBox(DataProvider.taxListCollection.toArray());
		applySelectedTaxListButton = new JButton(new AbstractAction(TextPool.getString("buttonApply")) {
			public void actionPerformed(ActionEvent arg0) {
				TaxList newTaxList = (TaxList) taxListSelection.getSelectedItem();
				// Null when the combo box has no selection, for example when there are no presets.
				if (newTaxList == null)
					return;
				int res = JOptionPane.showConfirmDialog(TaxListEditor.this, TextPool.getString("msgApplyTaxList"),
						TextPool.getString("titleApplyTaxList"), JOptionPane.YES_NO_OPTION);
				if (res == JOptionPane.YES_OPTION) {
					// A copy of the selected preset list is edited, so the preset stays as it is.
					TaxListEditor.this.taxList = (TaxList) newTaxList.clone();
					// A new model is required because the field now refers to a different list
					// object.
					taxListDisplay.setModel(new MutableListModel(TaxListEditor.this.taxList));
					enableButtons();
				}
			}
		});
		importTaxListButton = new JButton(new ActionImportTaxSettings(parent));

		GuiTools.addComponent(topPanel, gbl, taxListSelection, 0, 0, 1, 1, 1.0, 1.0);
		GuiTools.addComponent(topPanel, gbl, applySelectedTaxListButton, 1, 0, 1, 1, 0.0, 1.0);
		GuiTools.addComponent(topPanel, gbl, importTaxListButton, 2, 0, 1, 1, 0.0, 1.0);

		setLayout(new BorderLayout(10, 10));
		add("Center", new JScrollPane(taxListDisplay));
		add("East", rightPanel);
		add("North", topPanel);
		// Nothing is selected yet, so Remove starts out disabled. setNextAction does not call
		// enableButtons, so the OK action's state is first set at the next selection or list
		// change.
		enableButtons();
	}

	/**
	 * Keeps Remove enabled only while a row is selected, and the next action enabled only while
	 * the list has at least one tax.
	 */
	private void enableButtons() {
		int sel = taxListDisplay.getSelectedIndex();
		removeButton.setEnabled(sel >= 0);
		if (okAction != null) {
			//
			// The OK action will be disabled if there are no taxes in the list!
			//
			okAction.setEnabled(taxListDisplay.getModel().getSize() > 0);
		}
	}

	/**
	 * Returns the working copy itself rather than a clone. TaxList is usable as an ArrayList of
	 * Tax here.
	 */
	public ArrayList<Tax> getTaxList() {
		return taxList;
	}

	@Override
	public String getTitle() {
		return TextPool.getString("titleDataTax");
	}

	@Override
	public boolean isFinished() {
		return isFinished;
	}

	@Override
	public void setFinished(boolean finished) {
		this.isFinished = finished;
	}

	@Override
	public void setNextAction(Action okAction) {
		this.okAction = okAction;
	}

	/**
	 * Hands over the working copy itself, not a clone, and then flags the data as changed.
	 */
	@Override
	public void saveDialogData() {
		DataCenter.getInstance().setTaxList(taxList);
		DataCenter.getInstance().setDataChanged();
	}

	@Override
	public String getInformationText() {
		return TextPool.getString("informationTaxList");
	}

	@Override
	public void dispose() {
		DataCenter.getInstance().removeTaxListListener(this);
	}

	/**
	 * Discards any unsaved edits and rebuilds the working copy the same way the constructor does.
	 * Installing the new model also clears the selection.
	 */
	public void taxListHasChanged(TaxList taxList) {
		if (taxList != null)
			this.taxList = (TaxList) taxList.clone();
		else
			this.taxList = new TaxList();
		taxListDisplay.setModel(new MutableListModel(this.taxList));
		enableButtons();
	}
}
