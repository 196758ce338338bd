/*
 * Edits two attachment settings: whether attachments are allowed, and the size above which a
 * warning applies, which is shown in megabytes but stored in bytes. dialogOpens loads both values
 * from the SettingsManager singleton, and saveDialogData writes them back, converting between a
 * spinner list entry and a byte count. The size spinner is enabled only while attachments are
 * allowed.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.guitools.AbstractStandardDialogPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerListModel;
import javax.swing.SpinnerModel;

public class AttachmentSettingsPanel extends AbstractStandardDialogPanel {
	/**
	 * Half-megabyte steps from 0.5 to 16.0, so entry i stands for (i+1)*512 KB; both dialogOpens
	 * and saveDialogData rely on this mapping.
	 */
	private final String[] sizeList={ "0.5","1.0","1.5","2.0","2.5","3.0","3.5","4.0","4.5","5.0","5.5","6.0","6.5","7.0","7.5","8.0","8.5","9.0","9.5","10.0","10.5","11.0","11.5","12.0","12.5","13.0","13.5","14.0","14.5","15.0","15.5","16.0" };
	private JCheckBox allowAttachments;
	private JSpinner attachmentWarningSizeInput;
	
	public AttachmentSettingsPanel() {
		allowAttachments=new JCheckBox(TextPool.getString("labelSettingsAllowAttachments"));
		setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleAttachments")));
		SpinnerModel model = new SpinnerListModel(sizeList);
		attachmentWarningSizeInput = new JSpinner(model) {
			@Override
			public Dimension getPreferredSize() {
				Dimension size=super.getPreferredSize();
				// Doubles the spinner's default preferred width.
				size.width *= 2;
				return size;
			}
		};
		JPanel innerPanel=new JPanel(new FlowLayout(FlowLayout.LEFT));
		innerPanel.add(new JLabel(TextPool.getString("labelSettingsAttachmentWarningSize")));
		innerPanel.add(Box.createHorizontalStrut(6));
		innerPanel.add(attachmentWarningSizeInput);
		innerPanel.add(Box.createHorizontalStrut(2));
		innerPanel.add(new JLabel(TextPool.getString("labelSettingsAttachmentWarningSizeMegabytes")));
		GridLayout box=new GridLayout(2, 1);
		setLayout(box);
		add(allowAttachments);
		add(innerPanel,BorderLayout.CENTER);
		allowAttachments.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				enableControls();
			}
		});
	}
	
	/**
	 * Called both when the checkbox is toggled and after loading, so the spinner's enabled state
	 * always follows the checkbox.
	 */
	private void enableControls() {
		attachmentWarningSizeInput.setEnabled(allowAttachments.isSelected());;
	}
	
	public void dialogOpens() {
		allowAttachments.setSelected(SettingsManager.getInstance().attachmentsAllowed());
		// Converts bytes to KB, then to 512 KB steps, then subtracts one for the zero-based index:
		// 1048576 bytes gives 1024/512-1 = 1, which is "1.0". The result lands on an entry only
		// for multiples of 512 KB from 0.5 to 16 MB.
		int sizeIndex=(SettingsManager.getInstance().getAttachmentWarningSize()/1024)/512-1;
		attachmentWarningSizeInput.getModel().setValue(sizeList[sizeIndex]);
		enableControls();
	}
	
	public void saveDialogData() {
		SettingsManager.getInstance().setAttachmentsAllowed(allowAttachments.isSelected());
		// Stays at 1 MB when the spinner value matches no entry.
		int warningSize=1024*1024;
		Object selectedItem=attachmentWarningSizeInput.getModel().getValue();
		// Reverses the mapping in dialogOpens: entry "2.0" at index 3 gives (512+3*512)*1024 =
		// 2097152 bytes.
		for (int i=0;i<sizeList.length;++i)
			if (selectedItem.equals(sizeList[i]))
				warningSize=(512+i*512)*1024;
		SettingsManager.getInstance().setAttachmentWarningSize(warningSize);
	}
	
	public String getTitle() {
		return TextPool.getString("titleAttachments");
	}

}
