/*
 * Lets the user pick between the platform's desktop browser and a browser at a typed path, and
 * choose whether HTML is served through an internal HTTP server or through file access.
 * dialogOpens loads these choices from SettingsManager, forces the other-browser option when the
 * Desktop API supports neither OPEN nor BROWSE, and then syncs which inputs are enabled. The panel
 * listens to both radio buttons so that the path field and the browse button follow the selection.
 * saveDialogData writes the choices back and installs a new server on HtmlView that is built for
 * the chosen access type.
 */
package de.fenbebex.eur.gui.settings;

import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.SimpleNonEmptyIconValidationPanel;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.output.HtmlAccessType;
import de.fenbebex.eur.output.HtmlView;
import de.fenbebex.eur.output.HttpServerFactory;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.components.IconValidationPanel;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Settings panel for internet browser related settings.
 * 
 */
public class BrowserSettingsPanel extends AbstractStandardDialogPanel implements ActionListener {
	
	/**
	 * Grouped so that exactly one browser choice can be active.
	 */
	private final JRadioButton useDesktopBrowserButton;
	private final JRadioButton useOtherBrowserButton;
	private final ButtonGroup group;
	
	/** Input for other browser path. */
	private final JTextField otherBrowserPathInput;
	
	/**
	 * Browse button from GuiTools that is bound to the path text field.
	 */
	private final JButton searchOtherBrowserButton;
	
	/**
	 * When ticked it maps to HtmlAccessType.HTTP_SERVER, otherwise to FILE_ACCESS.
	 */
	private final JCheckBox useHttpServerInput;

	/**
	 * Creates the panel with all its components.
	 */
	public BrowserSettingsPanel() {
		super();
		
		setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleSettingsBrowser")));
				
		useDesktopBrowserButton = new JRadioButton(TextPool.getString("buttonUseDesktopBrowser"));
		// Registering this panel as the listener makes every click on either radio button rerun
		// setComponentStates.
		useDesktopBrowserButton.addActionListener(this);
		
		useOtherBrowserButton = new JRadioButton(TextPool.getString("buttonUseOtherBrowser"));
		useOtherBrowserButton.addActionListener(this);
		
		useHttpServerInput = new JCheckBox(TextPool.getString("buttonUseInternalHttpServer"));
		
		group = new ButtonGroup();
		group.add(useDesktopBrowserButton);
		group.add(useOtherBrowserButton);
		
		otherBrowserPathInput = new JTextField(40);
		
		// update() is called once here so the validation panel reflects the field's state before
		// any edit happens.
		IconValidationPanel browserPathInputPanel = new SimpleNonEmptyIconValidationPanel(otherBrowserPathInput);
		browserPathInputPanel.update();
		
		searchOtherBrowserButton = GuiTools.getBrowseButton(this, otherBrowserPathInput, null, null, TextPool.getString("buttonBrowse"));
		
		// A 10-pixel horizontal gap; the path input fills the centre and the browse button keeps
		// its own width on the east side.
		JPanel otherBrowserPanel = new JPanel(new BorderLayout(10, 0));
		otherBrowserPanel.add(BorderLayout.WEST, Box.createHorizontalGlue());
		otherBrowserPanel.add(BorderLayout.CENTER, browserPathInputPanel);
		otherBrowserPanel.add(BorderLayout.EAST, searchOtherBrowserButton);
		
		// Four equal-height rows with a 2-pixel vertical gap: the two radio buttons, the path row
		// and the server checkbox.
		setLayout(new GridLayout(4, 1, 0, 2));
		add(useDesktopBrowserButton);
		add(useOtherBrowserButton);
		add(otherBrowserPanel);
		add(useHttpServerInput);
	}
	
	/** {@inheritDoc} */
	@Override
	public void dialogOpens() {
		SettingsManager settingsManager = SettingsManager.getInstance();
		
		useHttpServerInput.setSelected(settingsManager.getHtmlAccessType() == HtmlAccessType.HTTP_SERVER);
		otherBrowserPathInput.setText(settingsManager.getBrowserPath());
		
		// ButtonGroup ignores setSelected with false, so of these two calls only the one passed
		// true changes the selection.
		group.setSelected(useDesktopBrowserButton.getModel(), settingsManager.doUseDesktopBrowser());
		group.setSelected(useOtherBrowserButton.getModel(), !settingsManager.doUseDesktopBrowser());
		
		// The short-circuit matters: desktopSupportsOpenOrBrowseAction calls Desktop.getDesktop(),
		// which is only asked for once desktop support has been confirmed.
		if (!Desktop.isDesktopSupported() || !desktopSupportsOpenOrBrowseAction()) {
			// If the current platform does not support the Desktop API or it does not support
			// the specific actions OPEN and BROWSE, the components need to be set in a way
			// that the user is not asked to switch to the Desktop to open the browser.
			useDesktopBrowserButton.setEnabled(false);
			// This false call has no effect inside the group; selecting the other button on the
			// next lines is what moves the selection away.
			group.setSelected(useDesktopBrowserButton.getModel(), false);
			
			useOtherBrowserButton.setEnabled(true);
			group.setSelected(useOtherBrowserButton.getModel(), true);
		}
		
		// Selecting buttons in code fires no ActionEvent, so actionPerformed does not run and the
		// enabled states must be refreshed here.
		setComponentStates();
	}
	
	/**
	 * Returns <code>true</code> if the current desktop supports <code>OPEN</code>
	 * or <code>BROWSE</code> action.
	 * 
	 * @return <code>true</code> if either of the actions is supported
	 */
	private boolean desktopSupportsOpenOrBrowseAction() {
		// Desktop.getDesktop() can throw UnsupportedOperationException; that case is reported as
		// "not supported".
		try {
			return Desktop.getDesktop().isSupported(Desktop.Action.OPEN) || Desktop.getDesktop().isSupported(Desktop.Action.BROWSE);
		} 
		catch (UnsupportedOperationException e) {
			return false;
		}
	}
	
	/**
	 * The path field and the browse button are enabled only while the other-browser option is
	 * selected.
	 */
	private void setComponentStates() {
		otherBrowserPathInput.setEnabled(useOtherBrowserButton.isSelected());
		searchOtherBrowserButton.setEnabled(useOtherBrowserButton.isSelected());
	}
	
	/** {@inheritDoc} */
	@Override
	public void saveDialogData() {
		SettingsManager settingsManager = SettingsManager.getInstance();
		
		settingsManager.setUseDesktopBrowser(useDesktopBrowserButton.isSelected());
		// The path is stored even while the desktop browser is chosen, so it is kept for a later
		// switch.
		settingsManager.setBrowserPath(otherBrowserPathInput.getText());
		
		HtmlAccessType accessType = useHttpServerInput.isSelected() ? HtmlAccessType.HTTP_SERVER : HtmlAccessType.FILE_ACCESS;
		settingsManager.setHtmlAccessType(accessType);
		
		// A new server is created and installed on every save, even when the access type has not
		// changed.
		HtmlView.setHttpServer(HttpServerFactory.createHttpServer(accessType));
	}

	/** {@inheritDoc} */
	@Override
	public void actionPerformed(ActionEvent e) {
		setComponentStates();
	}

	/** {@inheritDoc} */
	@Override
	public String getTitle() {
		return TextPool.getString("titleSettingsBrowser");
	}
}
