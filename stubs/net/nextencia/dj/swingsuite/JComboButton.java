/*
 * Stand-in for the DJ swing suite library (package net.nextencia.dj.swingsuite), which no package
 * registry serves. It provides only the members that this program calls, written from those calls.
 */
package net.nextencia.dj.swingsuite;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A button with an arrow at its right side that opens a popup menu. If the button is divided, the
 * arrow part opens the menu and the main part works as a normal button; otherwise a press anywhere
 * on the button opens the menu. Without a menu, the whole button works as a normal button.
 */
public class JComboButton extends JButton {
	private static final int ARROW_AREA_WIDTH = 16;
	private static final int ARROW_WIDTH = 7;
	private final boolean divided;
	private JPopupMenu arrowPopupMenu;
	/** True from a press that opened the menu until its click, which the button itself ignores. */
	private boolean arrowPressed;

	/**
	 * @param text The button text.
	 * @param divided Whether only the arrow part opens the menu, so that the main part fires the
	 *        button's action.
	 */
	public JComboButton (String text, boolean divided) {
		super (text);
		this.divided = divided;
	}

	/**
	 * Sets the menu that the arrow opens; null leaves the arrow without a menu.
	 */
	public void setArrowPopupMenu (JPopupMenu popupMenu) {
		this.arrowPopupMenu = popupMenu;
		repaint ();
	}

	/**
	 * The border insets plus the room for the arrow, so that text and icon stay left of it.
	 */
	@Override
	public Insets getInsets () {
		Insets insets = super.getInsets ();
		return new Insets (insets.top, insets.left, insets.bottom, insets.right + ARROW_AREA_WIDTH);
	}

	@Override
	public Insets getInsets (Insets insets) {
		Insets result = super.getInsets (insets);
		result.right += ARROW_AREA_WIDTH;
		return result;
	}

	@Override
	protected void paintComponent (Graphics g) {
		super.paintComponent (g);
		int right = getWidth () - super.getInsets ().right;
		int arrowLeft = right - ARROW_AREA_WIDTH + (ARROW_AREA_WIDTH - ARROW_WIDTH) / 2;
		int arrowTop = (getHeight () - ARROW_WIDTH / 2) / 2;
		boolean enabled = isEnabled () && arrowPopupMenu != null;
		g.setColor (enabled ? getForeground () : UIManager.getColor ("Button.disabledText"));
		if (g.getColor () == null) {
			g.setColor (getForeground ());
		}
		g.fillPolygon (new int[] { arrowLeft, arrowLeft + ARROW_WIDTH, arrowLeft + ARROW_WIDTH / 2 },
				new int[] { arrowTop, arrowTop, arrowTop + ARROW_WIDTH / 2 + 1 }, 3);
		if (divided) {
			int lineX = right - ARROW_AREA_WIDTH;
			g.drawLine (lineX, getHeight () / 4, lineX, getHeight () * 3 / 4);
		}
	}

	/**
	 * A press that opens the menu and the release and click that follow it do not reach the button,
	 * so they fire no action.
	 */
	@Override
	protected void processMouseEvent (MouseEvent e) {
		switch (e.getID ()) {
		case MouseEvent.MOUSE_PRESSED:
			arrowPressed = arrowPopupMenu != null && isEnabled () && SwingUtilities.isLeftMouseButton (e)
					&& (!divided || e.getX () >= getWidth () - super.getInsets ().right - ARROW_AREA_WIDTH);
			if (arrowPressed) {
				arrowPopupMenu.show (this, 0, getHeight ());
				return;
			}
			break;
		case MouseEvent.MOUSE_RELEASED:
			if (arrowPressed) {
				return;
			}
			break;
		case MouseEvent.MOUSE_CLICKED:
			if (arrowPressed) {
				arrowPressed = false;
				return;
			}
			break;
		default:
			break;
		}
		super.processMouseEvent (e);
	}
}
