package de.fenbebex.eur.gui.settings;

import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.ComponentEnabler;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;
import de.fenbebex.tools.settings.BooleanSettingUpdater;
import de.fenbebex.tools.settings.CancelableSettingsManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerListModel;
import javax.swing.SpinnerModel;

/**
 * Settings panel for attachments. Enables the adjustment of
 * the attachment warning size and the allowance of attachments.
 * 
 */
public class AttachmentSettingsPanel extends AbstractStandardDialogPanel {
	
	/** List of sizes (in megabyte) to use in input spinner. */
	private final String sizeList[] = new String[] {"0.5", "1.0", "1.5", "2.0", "2.5", "3.0", "3.5", "4.0", "4.5", "5.0", "5.5", "6.0", "6.5", "7.0", "7.5", "8.0", "8.5", "9.0", "9.5", "10.0", "10.5", "11.0", "11.5", "12.0", "12.5", "13.0", "13.5", "14.0", "14.5", "15.0", "15.5", "16.0"};
	
	/** Checkbox for selecting whether to allow or disallow file attachments. */
	private final JCheckBox allowAttachments = new JCheckBox(TextPool.getString("labelSettingsAllowAttachments"));

	/** Input for attachment warning size. */
	private JSpinner attachmentWarningSizeInput;
	
	private final CancelableSettingsManager localSettingsmanager;
	
	/**
	 * Creates the panel with all its components. 
	 */
	public AttachmentSettingsPanel() {
		super();

		setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleAttachments")));

		SpinnerModel model = new SpinnerListModel(sizeList);
		
		attachmentWarningSizeInput = new JSpinner(model) {
			/** {@inheritDoc} */
			@Override
			public Dimension getPreferredSize() {
				Dimension size = super.getPreferredSize();
				// Doubles the default width so the longer entries such as "16.0" fit.
				size.width *= 2;
				return size;
			}
		};

		JPanel innerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
		innerPanel.add(new JLabel(TextPool.getString("labelSettingsAttachmentWarningSize")));
		innerPanel.add(Box.createHorizontalStrut(6));
		innerPanel.add(attachmentWarningSizeInput);
		innerPanel.add(Box.createHorizontalStrut(2));
		innerPanel.add(new JLabel(TextPool.getString("labelSettingsAttachmentWarningSizeMegabytes")));
		
		GridLayout box = new GridLayout(2, 1);
		
		setLayout(box);
		add(allowAttachments);
		// The constraint has no effect under GridLayout; components fill the two rows in add
		// order.
		add(innerPanel, BorderLayout.CENTER);
		
		// Buffers changes from attached inputs so they only reach SettingsManager when the dialog
		// is saved.
		localSettingsmanager = new CancelableSettingsManager(SettingsManager.getInstance());
		
		// Ties the spinner's enabled state to the checkbox, so the size input is usable only while
		// attachments are allowed.
		ComponentEnabler allowAttsEnabler = new ComponentEnabler(allowAttachments);
		allowAttsEnabler.addComponent(attachmentWarningSizeInput);
		
		BooleanSettingUpdater.attachSetting(localSettingsmanager, "de.fenbebex.eur.gui.attachment.allowed", allowAttachments);
	}

	/** {@inheritDoc} */
	@Override
	public void dialogOpens() {
		// Compute index based on known size of megabyte in bytes and list of known values which are numbered and have a step of 512KB.
		int sizeIndex = SettingsManager.getInstance().getAttachmentWarningSize() / 1024 / 512 - 1;
		
		// The value must be one of the exact strings in sizeList, since SpinnerListModel only
		// accepts list members.
		attachmentWarningSizeInput.getModel().setValue(sizeList[sizeIndex]);
		allowAttachments.setSelected(SettingsManager.getInstance().attachmentsAllowed());
		
		// Cleared after the widgets are loaded, so the selection set above is not recorded as a
		// pending change.
		localSettingsmanager.clearSettings();
	}
	
	/** {@inheritDoc} */
	@Override
	public void saveDialogData() {
		// Fallback of 1 MB, kept only if the selected item matches no entry in sizeList.
		int warningSize = 1048576;
		
		Object selectedItem = attachmentWarningSizeInput.getModel().getValue();
		
		// Find selected entry in list and use its index to compute the selected size in bytes:
		for (int i = 0; i < sizeList.length; i++) {
			if (selectedItem.equals(sizeList[i])) {
				// Inverse of the index formula: entry i stands for (i + 1) * 512 KB, e.g. index 3
				// ("2.0") gives 2048 * 1024 = 2097152 bytes.
				warningSize = (512 + i * 512) * 1024;
			}
		}
		
		SettingsManager.getInstance().setAttachmentWarningSize(warningSize);
		
		// Pushes the buffered "attachment allowed" change to the shared settings; nothing reaches
		// SettingsManager before this call.
		localSettingsmanager.flushToTargetManager();
	}

	/** {@inheritDoc} */
	@Override
	public String getTitle() {
		return TextPool.getString("titleAttachments");
	}
}
