package de.fenbebex.eur.gui;

import de.fenbebex.eur.data.FilenameExtensions;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.guitools.components.FilenameInputPanel;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;
import de.fenbebex.guitools.validators.NonEmptyInputValidator;

import java.awt.GridLayout;
import java.io.File;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * A panel that offers to import both depreciation receipts and depreciation pools.
 */
public class ImportDepreciationReceiptsPanel extends AbstractStandardDialogPanel {
	/** Flag: import depreciation receipts? */
    private boolean doImportReceipts;
    /** Flag: import depreciation pools? */
    private boolean doImportPools;
    /** The filename to import. */
    private String filename;

    /** Checkbox to ask whether depreciation receipts should be imported. */
    private final JCheckBox importReceipts = new JCheckBox(TextPool.getString("importDepreciationReceipts"), true);
    /** Checkbox to ask whether depreciation pools should be imported. */
    private final JCheckBox importPools = new JCheckBox(TextPool.getString("importDepreciationPools"), true);
    /** File name input for the import file. */
    private final FilenameInputPanel filenamePanel = new FilenameInputPanel(
            new JLabel(TextPool.getString("labelFilename") + ":"),
            FilenameExtensions.FILE_FILTER_EUR_FILES,
            new File(SettingsManager.getInstance().getLastDirectoryUsed()),
            TextPool.getString("buttonBrowse"));
    /** An action to perform when confirming the import. */
	private Action okAction;

    /** Creates and lays out the panel. */
	public ImportDepreciationReceiptsPanel() {
        setBorder(BorderFactory.createTitledBorder(getTitle()));
        // Four rows for three components; the last grid row stays empty.
        this.setLayout(new GridLayout(4,1, 10, 10));
        
        this.add(importReceipts);
        this.add(importPools);
        this.add(filenamePanel);
    }
    
	@Override
	public void saveDialogData() {
		// The flags and filename are only captured here, so the getters return false and null
		// until the dialog data is saved.
		doImportReceipts = importReceipts.isSelected();
		doImportPools = importPools.isSelected();
		filename = filenamePanel.getFilename();
	}

	@Override
	public String getTitle() {
		return TextPool.getString("titleDepreciationDataImport");
	}
	
	@Override
	public void setOkAction(final Action okAction) {
		this.okAction = okAction;
		// The action starts disabled and is enabled by the validator only once the filename input
		// is non-empty.
		this.okAction.setEnabled(false);
		// Each call adds another validator to the filename panel, so this is meant to be called
		// once per panel.
		filenamePanel.addValidator(new NonEmptyInputValidator(this.okAction));
	}

	/** @return whether depreciation receipts should be imported. */
    public boolean doImportReceipts() {
		return doImportReceipts;
	}

	/** @return whether depreciation pools should be imported. */
	public boolean doImportPools() {
		return doImportPools;
	}

	/** @return the filename from which anything should be imported. */
	public String getFilename() {
		return filename;
	}
}
