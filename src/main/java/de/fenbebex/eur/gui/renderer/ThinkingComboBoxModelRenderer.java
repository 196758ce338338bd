/*
 * Renders combo box entries as an icon-plus-text panel whose styling depends on the
 * ThinkingComboBoxModel. Entries at an index the model reports as fixed are blue with a fixed
 * icon, and the rest are black with a not-fixed icon. Any ReceiptTemplate entry gets blue text and
 * a template icon instead. A single panel and label are reused and rebuilt on every call.
 */
package de.fenbebex.eur.gui.renderer;

import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.receipt.ReceiptTemplate;
import de.fenbebex.guitools.ThinkingComboBoxModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

@SuppressWarnings("serial")
public class ThinkingComboBoxModelRenderer implements ListCellRenderer<Object> {
	private final JPanel panel = new JPanel(new BorderLayout(6, 0));
	private final JLabel iconLabel = new JLabel();
	private final DefaultListCellRenderer defaultListCellRenderer = new DefaultListCellRenderer();

	/**
	 * The model answers the fixed question by row index, so it must be the model of the list being
	 * rendered.
	 */
	private final ThinkingComboBoxModel<?> model;

	public ThinkingComboBoxModelRenderer(ThinkingComboBoxModel<?> model) {
		this.model = model;
	}

	@Override
	public Component getListCellRendererComponent(JList<? extends Object> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		Component res = defaultListCellRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// This looks up by index, not by value, so the index passed in by the list decides the
		// styling.
		boolean isFixed = model.isItemFixed(index);
		if (isFixed) {
			res.setForeground(Color.BLUE);
			iconLabel.setIcon(JesIcons.ICON_FIXED);
		} else {
			res.setForeground(Color.BLACK);
			iconLabel.setIcon(JesIcons.ICON_NOT_FIXED);
		}
		// This runs after the fixed check, so a template's blue text and template icon win over
		// whatever that check chose.
		if (value instanceof ReceiptTemplate) {
			res.setForeground(Color.BLUE);
			iconLabel.setIcon(JesIcons.ICON_TEMPLATE);
		}

		panel.setForeground(res.getForeground());
		panel.setBackground(res.getBackground());
		// The panel is cleared and filled again on each call, so it always holds exactly the icon
		// label and the current delegate component.
		panel.removeAll();
		panel.add(iconLabel, BorderLayout.WEST);
		panel.add(res, BorderLayout.CENTER);

		return panel;
	}
}
