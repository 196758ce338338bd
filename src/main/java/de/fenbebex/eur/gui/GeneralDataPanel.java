package de.fenbebex.eur.gui;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.data.gui.DateInputPanel;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.components.IconValidationPanel;
import de.fenbebex.guitools.dialogs.AbstractSimpleAssistantPanel;
import de.fenbebex.guitools.events.TextFieldInputUpdateListener;
import de.fenbebex.guitools.events.TextFieldInputUpdater;

import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A panel for editing owner-specific data.
 * Consists of fields for your name, company, address, tax ID and currency,
 * and a date input for the start of the business year.
 *
 */
public class GeneralDataPanel
    extends AbstractSimpleAssistantPanel
    implements TextFieldInputUpdateListener, GeneralDataListener, PropertyChangeListener {
    /** Input field for the owner name. */
	private final JTextField inputName = new JTextField(40);
    /** Input field for the company name. */
	private final JTextField inputCompany = new JTextField(40);
    /** Input field for the owner address. */
	private final JTextField inputAddress = new JTextField(40);
    /** Input field for the owner tax ID. */
	private final JTextField inputTaxId = new JTextField(40);
    /** Input panel for the business year. */
	private final DateInputPanel inputBusinessYear = new DateInputPanel(); 
    /** Output field for the business year range. */
    private final JLabel outputBusinessYear = new JLabel();
    /** Input field for the currency. */
	private final JTextField inputCurrency = new JTextField(5);
    /** The date display format. */
    private final Date.DateFormat dateFormat = SettingsManager.getInstance().getDateFormat(); 
    /** An action to be invoked if the input is finished and valid. */
	private Action nextAction;
    /** True if the input finished properly. Used for the wizard. */
    private boolean isFinished;
    /** The data center that manages the data displayed and modified on this panel. */
    private final DataCenter dataCenter;
	
    /**
     * Creates the general data panel, builds its layout in {@link #createComponentTree()},
     * fills in the current data and registers this panel as a {@link GeneralDataListener}
     * at the data center.
     * @param dataCenter the data center that manages the data displayed and modified on this panel
     */
	public GeneralDataPanel(final DataCenter dataCenter) {
        // The data center must be set first, because fillCurrentData reads from it and the
        // listener registration at the end needs it.
        this.dataCenter = dataCenter;
		// Listeners are attached in createComponentTree before fillCurrentData runs, so setting
		// the initial texts and date can already trigger enableActions; nextAction is still null
		// then, which enableActions tolerates.
		createComponentTree();
		registerValidators();
		fillCurrentData();
        // Registering last means generalDataChanged can't fire on a panel whose fields are not yet
        // built; dispose must undo this registration.
        dataCenter.addGeneralDataListener(this);
    }

	/**
	 * Creates the layout.
	 * Arranges all the input components into a panel
	 * with a gridbag layout.
	 */
	private void createComponentTree() {
        final JLabel labelName = new JLabel(TextPool.getString("labelName"));
		final JLabel labelCompany = new JLabel(TextPool.getString("labelCompany"));
		final JLabel labelAddress = new JLabel(TextPool.getString("labelAddress"));
		final JLabel labelTaxId = new JLabel(TextPool.getString("labelTaxId"));
        final JLabel labelBusinessYear = new JLabel(TextPool.getString("labelBusinessYearStartsAt"));
		final JLabel labelCurrency = new JLabel(TextPool.getString("labelCurrency"));
        
        inputName.setToolTipText(TextPool.getString("tooltipGeneralName"));
        inputCompany.setToolTipText(TextPool.getString("tooltipGeneralCompany"));
        inputAddress.setToolTipText(TextPool.getString("tooltipGeneralAddress"));
        inputTaxId.setToolTipText(TextPool.getString("tooltipGeneralTaxId"));
        inputBusinessYear.setToolTipText(TextPool.getString("tooltipGeneralBusinessYear"));
        inputCurrency.setToolTipText(TextPool.getString("tooltipGeneralCurrency"));
        
        final IconValidationPanel inputPanelName = new SimpleNonEmptyIconValidationPanel(inputName);
		final IconValidationPanel inputPanelCompany = new SimpleNonEmptyIconValidationPanel(inputCompany);
		final IconValidationPanel inputPanelAddress = new SimpleNonEmptyIconValidationPanel(inputAddress);
		final IconValidationPanel inputPanelTaxId = new SimpleNonEmptyIconValidationPanel(inputTaxId);
		final IconValidationPanel inputPanelCurrency = new SimpleNonEmptyIconValidationPanel(inputCurrency);

		// arrange the component tree
        final GridBagLayout gl = new GridBagLayout();
        setLayout(gl);
        GuiTools.addComponent(this, gl, labelName , 0, 0, 1, 1, 0.0, 0.0);
        GuiTools.addComponent(this, gl, inputPanelName , 1, 0, 2, 1, 1.0, 0.0);
        GuiTools.addComponent(this, gl, labelCompany , 0, 1, 1, 1, 0.0, 0.0);
        GuiTools.addComponent(this, gl, inputPanelCompany , 1, 1, 2, 1, 1.0, 0.0);
        GuiTools.addComponent(this, gl, labelAddress , 0, 2, 1, 1, 0.0, 0.0);
        GuiTools.addComponent(this, gl, inputPanelAddress , 1, 2, 2, 1, 1.0, 0.0);
        GuiTools.addComponent(this, gl, labelTaxId , 0, 3, 1, 1, 0.0, 0.0);
        GuiTools.addComponent(this, gl, inputPanelTaxId, 1, 3, 2, 1, 1.0, 0.0);
        GuiTools.addComponent(this, gl, labelCurrency , 0, 4, 1, 1, 0.0, 0.0);
        GuiTools.addComponent(this, gl, inputPanelCurrency, 1, 4, 2, 1, 1.0, 0.0);
        GuiTools.addComponent(this, gl, labelBusinessYear, 0, 5, 2, 1, 0.0, 0.0);
        GuiTools.addComponent(this, gl, inputBusinessYear, 2, 5, 1, 1, 1.0, 0.0);
        GuiTools.addComponent(this, gl, outputBusinessYear, 2, 6, 1, 1, 1.0, 0.0);
        GuiTools.addComponent(this, gl, Box.createVerticalBox(), 1, 7, 2, 1, 0.0, 1.0);

        // Add a text field listener that fires an update after the user typed
        // to all the text fields on this panel.
        new TextFieldInputUpdater(inputName, this);
        new TextFieldInputUpdater(inputCompany, this);
        new TextFieldInputUpdater(inputAddress, this);
        new TextFieldInputUpdater(inputTaxId, this);
        new TextFieldInputUpdater(inputCurrency, this);
        
		// have this function called if the date (i.e. business year) was changed
        inputBusinessYear.addPropertyChangeListener(this);
	}
	
	/** Fills the input fields with the current data. */
	private void fillCurrentData() {
		inputName.setText(dataCenter.getOwnerName());
		inputCompany.setText(dataCenter.getOwnerCompany());
		inputAddress.setText(dataCenter.getOwnerAddress());
		// Only the start date of the business year is shown for editing; the range label is
		// derived from it in enableActions.
		inputBusinessYear.setDate(dataCenter.getBusinessYear().getDateStart());
		inputTaxId.setText(dataCenter.getOwnerTaxId());
        inputCurrency.setText(dataCenter.getCurrency());
	}
	
	/**
	 * Registers no validators.
     * Fields where empty strings are invalid are using a
     * {@link de.fenbebex.guitools.components.IconValidationPanel}
     * that displays the illegal input.
	 */
	private void registerValidators() {} 

	@Override
	public String getTitle() {
		return TextPool.getString("titleDataGeneral");
	}

	@Override
	public boolean isFinished() {
		return isFinished;
	}
	
	/**
	 * Set the finished state.
	 * @param isFinished true if the input finished properly
	 */
	@Override
	public void setFinished(final boolean isFinished) {
		this.isFinished = isFinished;
	}
	
	/**
	 * Define an action to be invoked when the data is entered correctly.
     * @param okAction the action to be invoked when the data is entered correctly
	 */
	@Override
	public void setNextAction(final Action okAction) {
		this.nextAction = okAction;
		// Evaluates the current field contents right away so the new action starts with the
		// correct enabled state.
		enableActions();
	}

	/** Checks if all fields have been entered correctly, sets the okAction aptly. */ 
	private void enableActions() {
		// A field counts as filled as soon as it has any character, so whitespace-only input
		// passes; the same rule drives the icon validation panels.
		final boolean inputNameFilled = !inputName.getText().isEmpty();
		final boolean inputCompanyFilled = !inputCompany.getText().isEmpty();
		final boolean inputAddressFilled = !inputAddress.getText().isEmpty();
		final boolean inputTaxIdFilled = !inputTaxId.getText().isEmpty();
		// A null date means the date input holds no valid date; this alone keeps the next action
		// disabled.
		final boolean inputBusinessYearValid = inputBusinessYear.getDate() != null; 
		final boolean inputCurrencyFilled = !inputCurrency.getText().isEmpty(); 
		// set the action that is called when the dialog's ok button is clicked
		if (nextAction != null) {
			nextAction.setEnabled(inputNameFilled && 
					inputCompanyFilled &&
					inputAddressFilled && 
					inputTaxIdFilled && 
					inputBusinessYearValid &&
					inputCurrencyFilled);
		}

		// update the business year display.
		final Date date = inputBusinessYear.getDate();
		// On an invalid date the range label keeps its last text instead of being cleared.
		if (date != null) {
			// The range is derived from whatever day was entered, so any date inside a business
			// year yields that year's full start-to-end range.
			final BusinessYear year = BusinessYear.getBusinessYear(date);
			outputBusinessYear.setText(year.getRange().toString(dateFormat));
		}
	}
	
	@Override
	public void saveDialogData() {
		final String inputName = this.inputName.getText();
		final String inputAddress = this.inputAddress.getText();
		final String inputCompany = this.inputCompany.getText();
		final String inputTaxId = this.inputTaxId.getText();
        // This date may be null if the input is invalid; callers rely on the next action being
        // disabled in that case before saving.
        final Date inputBusinessYear = this.inputBusinessYear.getDate();
		final String inputCurrency = this.inputCurrency.getText(); 

		// store the newly entered data into the model
		dataCenter.setOwnerName(inputName);
		dataCenter.setOwnerAddress(inputAddress);
		dataCenter.setOwnerCompany(inputCompany);
		dataCenter.setOwnerTaxId(inputTaxId);
		// Stores the whole business year derived from the entered date, not the date itself.
		dataCenter.setBusinessYear(BusinessYear.getBusinessYear(inputBusinessYear));
		dataCenter.setCurrency(inputCurrency);
	}
	
	@Override
	public String getInformationText() {
		return TextPool.getString("informationGeneralData");
	}

	@Override
	public void dispose() {
        dataCenter.removeGeneralDataListener(this);
    }
	
	
	/**
	 * Reloads all data. Is called when something changes the relevant data in the model.
	 */
	@Override
	public void generalDataChanged() {
		// Overwrites any unsaved edits on this panel with the model's current values.
		fillCurrentData();
        // Re-applied after each reload, so the business year stays locked whenever diagnostic
        // functions are off.
        limitBusinessYearEditing();
	}

    /**
     * Disable editing the business year input field if the user hasn't enabled the diagnostic functions.
     */
    public void limitBusinessYearEditing() {
        if (!SettingsManager.getInstance().isDiagnosticFunctionsActive()) {
            // Only ever disables input; turning diagnostic functions on does not re-enable it
            // here.
            inputBusinessYear.setInputEnabled(false, false, true);
        }
    }
	
	/** Updates the actions and focuses the first field that has not been filled yet, but only if the panel is actually showing. */
	@Override
	public void panelNowShowing(final boolean isShowing) {
		// activate or deactivate actions
		enableActions();
	
		// focus the first non-entered text field
		if (isShowing) {
			// Checks fields in layout order and focuses only the first empty one; the business
			// year is never focused here.
			if (inputName.getText().isEmpty()) {
				inputName.requestFocus();
			} else if (inputCompany.getText().isEmpty()) {
				inputCompany.requestFocus();
			} else if (inputAddress.getText().isEmpty()) {
				inputAddress.requestFocus();
			} else if (inputTaxId.getText().isEmpty()) {
				inputTaxId.requestFocus();
			} else if (inputCurrency.getText().isEmpty()) {
                inputCurrency.requestFocus();
            }
		}
	}

    /**
     * Handles text changes and updates the enabled state of the next action.
     * @param textField the field that has been updated
     */
    @Override
    public void textFieldHasChanged(final JTextField textField) {
        // update the validation state.
        enableActions();
    }

    /**
     * Is invoked by the property change listener if the business year is updated.
     * Updates the enabled state of the next action and the business year display.
     * @param evt the event fired by the business year input panel
     */
    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        enableActions();
    }
}
