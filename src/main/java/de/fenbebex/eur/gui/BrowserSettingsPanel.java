/*
 * Chooses between the desktop's default browser and another browser at a path the user types or
 * browses for. dialogOpens loads the choice and the path from the SettingsManager singleton, falls
 * back to the other-browser option when the platform cannot browse, and then updates which
 * controls are enabled. The panel listens to both radio buttons, so each switch updates the path
 * field and browse button again.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.guitools.AbstractStandardDialogPanel;
import de.fenbebex.guitools.GuiTools;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class BrowserSettingsPanel extends AbstractStandardDialogPanel
		implements ActionListener {
	private JRadioButton useDesktopBrowserButton;
	private JRadioButton useOtherBrowserButton;
	private ButtonGroup  group;
	private JTextField   otherBrowserPathInput;
	private JButton      searchOtherBrowserButton;
	
	public BrowserSettingsPanel() {
		setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleSettingsBrowser")));
		useDesktopBrowserButton=new JRadioButton(TextPool.getString("buttonUseDesktopBrowser"));
		useDesktopBrowserButton.addActionListener(this);
		useOtherBrowserButton=new JRadioButton(TextPool.getString("buttonUseOtherBrowser"));
		useOtherBrowserButton.addActionListener(this);
		group=new ButtonGroup();
		group.add(useDesktopBrowserButton);
		group.add(useOtherBrowserButton);
		otherBrowserPathInput=new JTextField(40);
		searchOtherBrowserButton=GuiTools.getBrowseButton(this, otherBrowserPathInput, null, 
				null, TextPool.getString("buttonBrowse"));
		
		// Leaves a 10 pixel horizontal gap between the path field and the browse button.
		JPanel otherBrowserPanel=new JPanel(new BorderLayout(10,0));
		otherBrowserPanel.add(BorderLayout.WEST, Box.createHorizontalGlue());
		otherBrowserPanel.add(BorderLayout.CENTER, otherBrowserPathInput);
		otherBrowserPanel.add(BorderLayout.EAST, searchOtherBrowserButton);
		
		// Three rows, 10 pixels apart: the two radio buttons, then the path row.
		setLayout(new GridLayout(3,1,0,10));
		add(useDesktopBrowserButton);;
		add(useOtherBrowserButton);
		add(otherBrowserPanel);
	}
	
	public void dialogOpens() {
		otherBrowserPathInput.setText(SettingsManager.getInstance().getBrowserPath());
		// Exactly one of these two calls passes true, and selecting that button clears the other
		// through the group. A false argument does nothing on a ButtonGroup.
		group.setSelected(useDesktopBrowserButton.getModel(), SettingsManager.getInstance().doUseDesktopBrowser());
		group.setSelected(useOtherBrowserButton.getModel(), !SettingsManager.getInstance().doUseDesktopBrowser());
		// Without Desktop BROWSE support, the desktop option is disabled and the other browser is
		// forced even if the stored setting says otherwise. Saving then stores false for the
		// desktop browser.
		if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			useDesktopBrowserButton.setEnabled(false);
			group.setSelected(useDesktopBrowserButton.getModel(), false);
			useOtherBrowserButton.setEnabled(true);
			group.setSelected(useOtherBrowserButton.getModel(), true);
		}
		// Selecting through the group fires no action events, so the dependent controls are
		// updated here directly.
		setComponentStates();
	}
	
	/**
	 * The path field and browse button can be used only while the other-browser option is
	 * selected.
	 */
	private void setComponentStates() {
		otherBrowserPathInput.setEnabled(useOtherBrowserButton.isSelected());
		searchOtherBrowserButton.setEnabled(useOtherBrowserButton.isSelected());
	}
	
	public void saveDialogData() {
		SettingsManager.getInstance().setUseDesktopBrowser(useDesktopBrowserButton.isSelected());
		// The path is saved even when the desktop browser is chosen, so it is still there if the
		// user switches back.
		SettingsManager.getInstance().setBrowserPath(otherBrowserPathInput.getText());
	}

	public void actionPerformed(ActionEvent e) {
		setComponentStates();
	}
	
	public String getTitle() {
		return TextPool.getString("titleSettingsBrowser");
	}
}
