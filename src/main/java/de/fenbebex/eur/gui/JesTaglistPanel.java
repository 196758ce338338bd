/*
 * Taglist panel whose tag frequencies come from the group of all receipts, and whose collapsed
 * state is read from and written to the SettingsManager.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.guitools.taglist.JTaglistPanel;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

public class JesTaglistPanel extends JTaglistPanel {

	public JesTaglistPanel(DataCenter dataCenter) {
		dataCenter.getTagAggregator().feedFrequencyData(
				dataCenter.getReceiptGroupManager().getAllReceiptsGroup(),
				this::setFrequencyData);
		if (SettingsManager.getInstance().isTaglistCollapsed()) {
			setVisible(false);
		}

		// Writes each hide and show back to the settings, so the stored collapsed flag follows the
		// panel's visibility.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentHidden(ComponentEvent e) {
				SettingsManager.getInstance().setTaglistCollapsed(true);
			}

			@Override
			public void componentShown(ComponentEvent e) {
				SettingsManager.getInstance().setTaglistCollapsed(false);
			}
		});
	}

}
