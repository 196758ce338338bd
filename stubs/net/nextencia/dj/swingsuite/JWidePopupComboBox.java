/*
 * Stand-in for the DJ swing suite library (package net.nextencia.dj.swingsuite), which no package
 * registry serves. It provides only the members that this program calls, written from those calls.
 */
package net.nextencia.dj.swingsuite;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.ComboPopup;

/**
 * A combo box with a settable preferred width whose popup may be wider than the box itself, as
 * wide as its widest item.
 *
 * @param <E> The type of the items.
 */
public class JWidePopupComboBox<E> extends JComboBox<E> {
	/** The preferred width of the box, or -1 for the width the look and feel computes. */
	private int preferredWidth = -1;
	private boolean widePopup = true;
	/** True while the popup takes its bounds from the box, right before it is shown. */
	private boolean sizingPopup;

	public JWidePopupComboBox () {
		super ();
		addWidePopupListener ();
	}

	public JWidePopupComboBox (ComboBoxModel<E> model) {
		super (model);
		addWidePopupListener ();
	}

	/**
	 * Sets the preferred width of the box.
	 *
	 * @param width The width in pixels.
	 * @param widePopup Whether the popup may be wider than the box, to show its widest item whole.
	 */
	public void setPreferredWidth (int width, boolean widePopup) {
		this.preferredWidth = width;
		this.widePopup = widePopup;
		revalidate ();
	}

	/**
	 * Returns the width set with {@link #setPreferredWidth(int, boolean)}, or else the width the
	 * look and feel computes.
	 */
	public int getPreferredWidth () {
		return preferredWidth >= 0 ? preferredWidth : super.getPreferredSize ().width;
	}

	@Override
	public Dimension getPreferredSize () {
		Dimension size = super.getPreferredSize ();
		if (preferredWidth >= 0) {
			size = new Dimension (preferredWidth, size.height);
		}
		return size;
	}

	/**
	 * The popup takes its width from the size of the box; while it does so, the box reports the
	 * width the popup needs if that is larger.
	 */
	@Override
	public Dimension getSize () {
		Dimension size = super.getSize ();
		if (sizingPopup) {
			size.width = Math.max (size.width, getPopupWidth ());
		}
		return size;
	}

	private void addWidePopupListener () {
		addPopupMenuListener (new PopupMenuListener () {
			@Override
			public void popupMenuWillBecomeVisible (PopupMenuEvent e) {
				if (widePopup) {
					sizingPopup = true;
					SwingUtilities.invokeLater (() -> sizingPopup = false);
				}
			}

			@Override
			public void popupMenuWillBecomeInvisible (PopupMenuEvent e) {
				sizingPopup = false;
			}

			@Override
			public void popupMenuCanceled (PopupMenuEvent e) {
				sizingPopup = false;
			}
		});
	}

	/**
	 * The width of the widest item plus the popup's border and, if the list scrolls, its scroll bar.
	 */
	private int getPopupWidth () {
		Object popup = getUI ().getAccessibleChild (this, 0);
		if (!(popup instanceof ComboPopup)) {
			return 0;
		}
		@SuppressWarnings ("unchecked")
		JList<E> list = (JList<E>) (JList<?>) ((ComboPopup) popup).getList ();
		ListCellRenderer<? super E> renderer = getRenderer ();
		int width = 0;
		for (int i = 0; i < getItemCount (); i++) {
			width = Math.max (width, renderer.getListCellRendererComponent (list, getItemAt (i), i, false, false)
					.getPreferredSize ().width);
		}
		Insets listInsets = list.getInsets ();
		width += listInsets.left + listInsets.right;
		if (popup instanceof JComponent) {
			Insets popupInsets = ((JComponent) popup).getInsets ();
			width += popupInsets.left + popupInsets.right;
		}
		if (getItemCount () > getMaximumRowCount ()) {
			width += UIManager.getInt ("ScrollBar.width") > 0 ? UIManager.getInt ("ScrollBar.width") : 16;
		}
		return width;
	}
}
