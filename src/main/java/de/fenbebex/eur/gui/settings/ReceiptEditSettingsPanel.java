/*
 * Edits one boolean setting, "recordreceipthistory", through a pair of mutually exclusive radio
 * buttons. Both buttons are bound to that same key through a CancelableSettingsManager that wraps
 * the shared SettingsManager. The dialog's open and save hooks clear that manager and flush it
 * back to the shared one.
 */
package de.fenbebex.eur.gui.settings;

import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;
import de.fenbebex.tools.settings.BooleanSettingUpdater;
import de.fenbebex.tools.settings.CancelableSettingsManager;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * This class creates a panel with the settings for editing receipts.
 * 
 */
public class ReceiptEditSettingsPanel extends AbstractStandardDialogPanel
{
	private final JRadioButton disallowReceiptEditInput = new JRadioButton(TextPool.getString("labelSettingsDisallowReceiptEdit"));
	private final JRadioButton recordReceiptHistoryInput = new JRadioButton(TextPool.getString("labelSettingsRecordReceiptHistory"));
	private final CancelableSettingsManager localSettingsmanager;
	
	public ReceiptEditSettingsPanel()
	{
		setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleSettingsReceiptEdit")));
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(disallowReceiptEditInput);
		add(recordReceiptHistoryInput);
		
		// The ButtonGroup makes the two buttons exclusive, so selecting one clears the other.
		ButtonGroup group = new ButtonGroup();
		group.add(disallowReceiptEditInput);
		group.add(recordReceiptHistoryInput);
		
		localSettingsmanager = new CancelableSettingsManager(SettingsManager.getInstance());
		BooleanSettingUpdater.attachSetting(localSettingsmanager, "com.example.eur.recordreceipthistory", recordReceiptHistoryInput);
		// Shares the key with the button above; the trailing false, true arguments are passed only
		// for this button.
		BooleanSettingUpdater.attachSetting(localSettingsmanager, "com.example.eur.recordreceipthistory", disallowReceiptEditInput, false, true);
	}

	@Override
	public void dialogOpens()
	{
		recordReceiptHistoryInput.setSelected(SettingsManager.getInstance().doRecordReceiptHistory());
		// Set as the negation of the same value, so exactly one button starts selected, matching
		// the button group.
		disallowReceiptEditInput.setSelected(!SettingsManager.getInstance().doRecordReceiptHistory());
		
		// Cleared after the buttons are set, so no staged values carry over from an earlier dialog
		// session.
		localSettingsmanager.clearSettings();
	}

	@Override
	public void saveDialogData()
	{
		localSettingsmanager.flushToTargetManager();
	}
	
	@Override
	public String getTitle()
	{
		return TextPool.getString("titleSettingsReceiptEdit");
	}
}
