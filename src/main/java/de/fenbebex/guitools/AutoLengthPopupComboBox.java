package de.fenbebex.guitools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Some small help class that assures that a combobox gets automatically
 * extended to fill the given space.
 */
public class AutoLengthPopupComboBox implements PopupMenuListener {
	private JComboBox comboBox;
	private JList listForRenderer = new JList();

	private AutoLengthPopupComboBox(JComboBox comboBox) {
		this.comboBox = comboBox;
		// Sizing happens each time the popup opens, so it follows the current item count and
		// screen position.
		this.comboBox.addPopupMenuListener(this);
	}

	/**
	 * Extend the passed combobox to assure that a combobox gets automatically extended to fill the given space. 
	 * @param comboBox The {@link JComboBox} to be extended.
	 */
	public static void extendComboBoxPopup(JComboBox comboBox) {
		new AutoLengthPopupComboBox(comboBox);
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
		// Do nothing
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		// Do nothing
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		// Measures element 0 only; an empty combobox fails here and all items are assumed that
		// high.
		Component listCellComponent = comboBox.getRenderer().getListCellRendererComponent(listForRenderer, comboBox.getModel().getElementAt(0), 0, false, false);

		int maxListHeight = listCellComponent.getPreferredSize().height * comboBox.getItemCount();

		// Assumes the look and feel's popup is accessible child 0 holding a scroll pane.
		Object popup = comboBox.getUI().getAccessibleChild(comboBox, 0);
		Component c = ((Container) popup).getComponent(0);
		if (c instanceof JScrollPane) {
			JScrollPane scrollPane = (JScrollPane) c;

			Point componentLocation = comboBox.getLocationOnScreen();
			int screenHeight = GuiTools.getAvailableScreenHeight();
			int maxScrollpaneHeight;
			int itemHeight = listCellComponent.getPreferredSize().height;
			// Space below the combobox: for example screen height 1000, top at 700 and height 25
			// leave 275 pixels.
			int availableHeight = screenHeight - componentLocation.y - comboBox.getHeight();
			int maxListItems;
			if (maxListHeight < availableHeight) {
				maxListItems = maxListHeight / itemHeight;
				maxScrollpaneHeight = maxListItems * itemHeight;
			} else {
				// Only whole items fit; with 275 pixels and 20 pixel items this gives 13 rows of
				// 260 pixels.
				maxListItems = availableHeight / itemHeight;
				maxScrollpaneHeight = maxListItems * itemHeight;
			}

			// Allow only to extend the list to at least 5 items
			if (maxListItems >= 5) {
				// Below 5 rows the popup keeps its default size instead of shrinking.
				comboBox.setMaximumRowCount(maxListItems);

				Dimension size = new Dimension(scrollPane.getPreferredSize().width, maxScrollpaneHeight);
				scrollPane.setPreferredSize(size);
				scrollPane.setMaximumSize(size);
				scrollPane.getViewport().setViewSize(size);

				scrollPane.revalidate();
			}
		}
	}
}
