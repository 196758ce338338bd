/*
 * Renders receipt templates in a list as a panel that puts an icon to the left of the text from a
 * standard list renderer. The default template is drawn in blue with a star icon, and all other
 * templates in black with an empty icon. One panel and one icon label are shared by every cell and
 * restyled on each call.
 */
package de.fenbebex.eur.gui.renderer;

import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.receipt.ReceiptTemplate;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class ReceiptTemplateRenderer implements ListCellRenderer<ReceiptTemplate> {
	/**
	 * A 6-pixel horizontal gap separates the icon on the left from the text in the center.
	 */
	private final JPanel panel = new JPanel(new BorderLayout(6, 0));
	private final JLabel iconLabel = new JLabel();
	private final DefaultListCellRenderer defaultListCellRenderer = new DefaultListCellRenderer();

	public ReceiptTemplateRenderer() {
		panel.add(iconLabel, BorderLayout.WEST);
	}
	
	@Override
	public Component getListCellRendererComponent(JList<? extends ReceiptTemplate> list, ReceiptTemplate value, int index, boolean isSelected, boolean cellHasFocus) {
		// The delegate supplies text, font and selection colours, and the foreground is then
		// overridden below.
		Component res = defaultListCellRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (value.isDefault()) {
			res.setForeground(Color.BLUE);
			iconLabel.setIcon(JesIcons.ICON_STAR);
		} else {
			res.setForeground(Color.BLACK);
			iconLabel.setIcon(JesIcons.ICON_EMPTY);
		}
		// The panel takes the delegate's colours so that the selection background also covers the
		// icon area.
		panel.setForeground(res.getForeground());
		panel.setBackground(res.getBackground());
		// The delegate returns the same component on each call, so this only puts it back into the
		// center slot.
		panel.add(res, BorderLayout.CENTER);
		return panel;
	}
}
