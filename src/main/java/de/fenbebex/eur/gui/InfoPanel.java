/*
 * Shows the owner name and business year as two right-aligned labels stacked in a transparent
 * panel. generalDataChanged fills both labels from the DataCenter singleton, each prefixed with a
 * localized caption, so the labels stay empty until it is first called.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.eur.data.DataCenter;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class InfoPanel extends JPanel implements GeneralDataListener {
	private JLabel	infoName = new JLabel();
	private JLabel	infoBusinessYear = new JLabel();

	public InfoPanel() {
		JPanel panelRight = new JPanel(new GridLayout(2, 1, 6, 2));
		infoName.setHorizontalAlignment(SwingConstants.RIGHT);
		infoBusinessYear.setHorizontalAlignment(SwingConstants.RIGHT);
		panelRight.add(infoName);
		panelRight.add(infoBusinessYear);
		panelRight.setOpaque(false);

		// The panel and labels are non-opaque so the parent's background shows through.
		setOpaque(false);
		infoName.setOpaque(false);
		infoBusinessYear.setOpaque(false);
		setLayout(new GridLayout(1, 1));
		add(panelRight);
		doLayout();
	}

	public void generalDataChanged() {
		infoName.setText(TextPool.getString("labelName") + " " + DataCenter.getInstance().getOwnerName());
		infoBusinessYear.setText(TextPool.getString("labelBusinessYear") + " " +
				Integer.toString(DataCenter.getInstance().getBusinessYear()));
	}
}
