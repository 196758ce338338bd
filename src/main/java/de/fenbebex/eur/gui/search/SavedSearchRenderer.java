/*
 * Renders each saved search as one panel with a left label showing a star or an empty icon,
 * depending on the standard flag, and a right label showing the title. A hidden default list
 * renderer is asked to render the same cell first, and its background, foreground and font are
 * copied, so selection and focus look like a normal list.
 */
package de.fenbebex.eur.gui.search;

import de.fenbebex.eur.gui.JesIcons;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * This class is responsible to render a component for list cells of saved
 * searches. Standard searches are marked with a star icon.
 */
public class SavedSearchRenderer implements ListCellRenderer<SavedSearch> {

	/**
	 * The same panel and labels are returned for every cell, so each call must set every property
	 * that varies between cells.
	 */
	private JPanel panel = new JPanel(new BorderLayout(4, 0));
	private JLabel labelLeft = new JLabel();
	private JLabel labelRight = new JLabel();
	private DefaultListCellRenderer defaultListCellRenderer = new DefaultListCellRenderer();

	public SavedSearchRenderer() {
		panel.add("West", labelLeft);
		panel.add("Center", labelRight);
		labelLeft.setOpaque(true);
		labelRight.setOpaque(true);
	}

	@Override
	public Component getListCellRendererComponent (JList<? extends SavedSearch> list, SavedSearch value, int index, boolean isSelected,
																								 boolean cellHasFocus) {
		// Using the default renderer as "filter" helps get the selection colours right.
		JLabel defaultComponent = (JLabel)defaultListCellRenderer
			.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

		labelLeft.setBackground(defaultComponent.getBackground());
		labelLeft.setForeground(defaultComponent.getForeground());
		labelLeft.setFont(defaultComponent.getFont());

		labelRight.setBackground(defaultComponent.getBackground());
		labelRight.setForeground(defaultComponent.getForeground());
		labelRight.setFont(defaultComponent.getFont());

		panel.setBackground(defaultComponent.getBackground());
		panel.setForeground(defaultComponent.getForeground());

		// The value is used without a null check, so the list must not contain null entries.
		SavedSearch search = value;
		labelRight.setText(search.getTitle());
		labelLeft.setIcon(search.isStandard() ? JesIcons.ICON_STAR : JesIcons.ICON_EMPTY);

		return panel;
	}
}
