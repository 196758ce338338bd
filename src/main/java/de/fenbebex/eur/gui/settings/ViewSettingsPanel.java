/*
 * Settings panel for view options: a spinner picks a font scale from 100% to 250% in steps of 10,
 * and a combo box picks one of three anti-aliasing types. On open, both controls are set from
 * SettingsManager. On save, the chosen values are stored there and applied at once: Swing fonts
 * are rescaled and the component trees of the parent frame and of this panel's own window are
 * refreshed. The parent frame passed in is used only by that refresh.
 */
package de.fenbebex.eur.gui.settings;

import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.AntiAliasingType;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerListModel;
import javax.swing.SwingUtilities;

public class ViewSettingsPanel extends AbstractStandardDialogPanel {

	/**
	 * Spinner entry wrapping an integer percentage; toString gives the shown text, e.g. 120
	 * becomes "120%". Without an equals override entries compare by identity, so dialogOpens finds
	 * the matching entry by its value field and passes that exact object to the spinner.
	 */
	static class FontScaleValue {
		final int value;
		
		public FontScaleValue(int value) {
			super();
			this.value = value;
		}

		@Override
		public String toString() {
			return Integer.toString(value) + "%";
		}
	}
	
	/**
	 * Fixed choices and order of the combo box; a stored type not in this list cannot become the
	 * selection, because a non-editable JComboBox ignores items absent from its model.
	 */
	private final AntiAliasingType[] aaTypes = new AntiAliasingType[] {
			AntiAliasingType.DEFAULT,
			AntiAliasingType.ON,
			AntiAliasingType.LCD
	};
	private final JFrame parent;
	private JSpinner spinner;
	private List<FontScaleValue> spinnerValues;
	private JComboBox<AntiAliasingType> cbxAntiAliasing;

	public ViewSettingsPanel(JFrame parent) {
		super();
		this.parent = parent;
		createComponentTree();
	}

	private void createComponentTree() {
		setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleSettingsView")));
		
		final Box spinnerPanel = new Box(BoxLayout.LINE_AXIS);
		
		spinnerValues = new ArrayList<>();
		// Builds 16 entries, 100, 110, up to 250; the bound 250 is included because the test is
		// <=.
		for (int value = 100; value <= 250; value += 10) {
			spinnerValues.add(new FontScaleValue(value));
		}
		
		final SpinnerListModel slm = new SpinnerListModel(spinnerValues);
		spinner = new JSpinner(slm);
		
		spinnerPanel.add(Box.createHorizontalStrut(10));
		spinnerPanel.add(new JLabel(TextPool.getString("labelSettingsFontScale") + " "));
		spinnerPanel.add(spinner);
		spinnerPanel.add(new JLabel("  " + TextPool.getString("labelSettingsFontScaleNote")));

		cbxAntiAliasing = new JComboBox<AntiAliasingType>(aaTypes);
		
		final Box antiAliasingPanel = new Box(BoxLayout.LINE_AXIS);
		antiAliasingPanel.add(Box.createHorizontalStrut(10));
		antiAliasingPanel.add(new JLabel(TextPool.getString("labelSettingsFontAntialiasing") + " "));
		antiAliasingPanel.add(cbxAntiAliasing);
		antiAliasingPanel.add(new JLabel("  " + TextPool.getString("textRequiresRestart")));
		
		final JPanel innerPanel = new JPanel();
		{
			innerPanel.setLayout(new GridLayout(2, 1, 0, 6));
			innerPanel.add(spinnerPanel);
			innerPanel.add(antiAliasingPanel);		
		}
		setLayout(new BorderLayout());
		add(BorderLayout.WEST, innerPanel);
	}
	
	@Override
	public void dialogOpens() {
		SettingsManager sm = SettingsManager.getInstance();
		
		double currentFontScale = sm.getFontScale();
		for (FontScaleValue scale : spinnerValues) {
			// The stored double is compared with the int percentage, so only a scale equal to one
			// of the entries, e.g. 130.0, is selected. Any other value, such as 125.0, leaves the
			// spinner on its previous entry, which on the first opening is the model's first
			// element, 100%.
			if (scale.value == currentFontScale) {
				spinner.setValue(scale);
				break;
			}
		}
		
		AntiAliasingType aaType = sm.getAntiAliasingType();
		// A null type from the settings leaves the combo box on its current selection.
		if (aaType != null) {
			cbxAntiAliasing.setSelectedItem(aaType);
		}
	}

	@Override
	public void saveDialogData() {
		SettingsManager sm = SettingsManager.getInstance();
		
		// The spinner model holds only FontScaleValue entries, so this cast holds.
		FontScaleValue scale = (FontScaleValue) spinner.getValue();
		sm.setFontScale(scale.value);
		AntiAliasingType aaType = (AntiAliasingType) cbxAntiAliasing.getSelectedItem();
		sm.setAntiAliasingType(aaType);
		
		// The percentage becomes a factor, e.g. 150 gives 1.5. Both trees are refreshed after
		// scaling and anti-aliasing are applied, so the main window and the dialog pick up the new
		// fonts, and the dialog's root pane is laid out again to fit them.
		GuiTools.scaleSwingFontSize(scale.value / 100.0);
		aaType.apply();
		SwingUtilities.updateComponentTreeUI(parent.getRootPane());
		SwingUtilities.updateComponentTreeUI(this.getRootPane());
		this.getRootPane().doLayout();
	}

	@Override
	public String getTitle() {
		return TextPool.getString("titleSettingsView");
	}

}
