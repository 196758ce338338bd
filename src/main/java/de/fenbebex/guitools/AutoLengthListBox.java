package de.fenbebex.guitools;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * This class contains a listener whose task extends the length
 * of every {@link JList} by all entries if space allows.
 * 
 * For a {@link javax.swing.JComboBox}, you usually use
 * {@link AutoLengthPopupComboBox}.
 */
public class AutoLengthListBox implements ListDataListener {
	/**
	 * Raw JList, as used throughout this class.
	 */
	private JList listBox;
	/**
	 * Throwaway list handed to the renderer only to measure a cell's preferred height.
	 */
	private JList listForRenderer = new JList();

	private AutoLengthListBox(JList listBox) {
		this.listBox = listBox;
		// The listener stays registered on the model for the list's lifetime; there is no
		// deregistration.
		this.listBox.getModel().addListDataListener(this);
		setListLength();
	}

	/**
	 * Extend the passed list to assure that a list gets automatically extended to fill the given space.
	 * @param listBox The {@link JList} to be extended.
	 */
	public static void extendListBoxPopup(JList listBox) {
		new AutoLengthListBox(listBox);
	}

	private void setListLength() {
		// Height is measured from element 0, so an empty model is left as it is and all rows are
		// assumed as tall as the first.
		if (listBox.getModel().getSize() == 0) {
			return;
		}
		Component listComponent = listBox.getCellRenderer().getListCellRendererComponent(listForRenderer, listBox.getModel().getElementAt(0), 0, false, false);

		// For example 20 pixel cells and 12 entries give a wanted height of 240 pixels.
		int maxListHeight = listComponent.getPreferredSize().height * listBox.getModel().getSize();

		// The scroll pane that encloses the list is the one to be resized.
		Component c = SwingUtilities.getAncestorOfClass(JScrollPane.class, listBox);
		if (c instanceof JScrollPane) {
			JScrollPane scrollPane = (JScrollPane) c;
			Point componentLocation = new Point(listBox.getLocation());
			SwingUtilities.convertPointToScreen(componentLocation, listBox);
			int screenHeight = GuiTools.getAvailableScreenHeight();
			// The list is capped to the space between its screen top and the bottom of the usable
			// screen.
			int maxScrollpaneHeight = Math.min(screenHeight - componentLocation.y, maxListHeight);
			Dimension size = new Dimension(scrollPane.getPreferredSize().width, maxScrollpaneHeight);
			scrollPane.setPreferredSize(size);
			scrollPane.setMaximumSize(size);
			scrollPane.getViewport().setViewSize(size);
			scrollPane.revalidate();
		}
	}

	/**
	 * Only size changes matter for the height, so content edits are ignored.
	 */
	@Override
	public void contentsChanged(ListDataEvent e) {
		// Do nothing
	}

	@Override
	public void intervalAdded(ListDataEvent e) {
		setListLength();
	}

	@Override
	public void intervalRemoved(ListDataEvent e) {
		setListLength();
	}
}
