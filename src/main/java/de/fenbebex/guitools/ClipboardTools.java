/*
 * Adds Cut, Copy and Paste entries to Swing popup menus, built from DefaultEditorKit's text
 * actions with shared icons and configurable labels. The Component overloads register a mouse
 * listener that builds a fresh popup on each popup trigger. That popup holds any caller actions
 * first, then the clipboard entries from the JPopupMenu overload. Because the menu is rebuilt
 * every time, label changes made through the setters and the current clipboard text appear in the
 * next popup.
 */
package de.fenbebex.guitools;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.text.DefaultEditorKit;

/**
 * Provides the ability for clipboard-operations.
 *
 */
public class ClipboardTools {
	private static final Icon CLIPBOARD_COPY_16 = new ImageIcon(GuiTools.class.getResource("/de/fenbebex/guitools/icons/editcopy16.png"));
	private static final Icon CLIPBOARD_COPY_32 = new ImageIcon(GuiTools.class.getResource("/de/fenbebex/guitools/icons/editcopy32.png"));
	private static final Icon CLIPBOARD_CUT_16 = new ImageIcon(GuiTools.class.getResource("/de/fenbebex/guitools/icons/editcut16.png"));
	private static final Icon CLIPBOARD_CUT_32 = new ImageIcon(GuiTools.class.getResource("/de/fenbebex/guitools/icons/editcut32.png"));
	private static final Icon CLIPBOARD_PASTE_16 = new ImageIcon(GuiTools.class.getResource("/de/fenbebex/guitools/icons/editpaste16.png"));
	private static final Icon CLIPBOARD_PASTE_32 = new ImageIcon(GuiTools.class.getResource("/de/fenbebex/guitools/icons/editpaste32.png"));
	/**
	 * Longest clipboard sample, in characters, shown in the Paste label before it is cut off.
	 */
	private static final int MAX_SAMPLE_LENGTH = 30;

	/**
	 * These labels are shared by all menus, and the setters affect only actions created
	 * afterwards.
	 */
	private static String menuTextCut = "Cut";
	private static String menuTextCopy = "Copy";
	private static String menuTextPaste = "Paste";

	public static void setMenuTextCut(String menuTextCut) {
		ClipboardTools.menuTextCut = menuTextCut;
	}

	public static void setMenuTextCopy(String menuTextCopy) {
		ClipboardTools.menuTextCopy = menuTextCopy;
	}

	public static void setMenuTextPaste(String menuTextPaste) {
		ClipboardTools.menuTextPaste = menuTextPaste;
	}

	private static Action getCutAction() {
		AbstractAction action = new DefaultEditorKit.CutAction();
		action.putValue(Action.NAME, menuTextCut);
		action.putValue(Action.SMALL_ICON, CLIPBOARD_CUT_16);
		action.putValue(Action.LARGE_ICON_KEY, CLIPBOARD_CUT_32);
		return action;
	}

	private static Action getCopyAction() {
		AbstractAction action = new DefaultEditorKit.CopyAction();
		action.putValue(Action.NAME, menuTextCopy);
		action.putValue(Action.SMALL_ICON, CLIPBOARD_COPY_16);
		action.putValue(Action.LARGE_ICON_KEY, CLIPBOARD_COPY_32);
		return action;
	}

	private static Action getPasteAction() {
		AbstractAction action = new DefaultEditorKit.PasteAction();
		action.putValue(Action.NAME, getPasteActionName());
		action.putValue(Action.SMALL_ICON, CLIPBOARD_PASTE_16);
		action.putValue(Action.LARGE_ICON_KEY, CLIPBOARD_PASTE_32);
		return action;
	}

	/**
	 * Builds the Paste label from the system clipboard's text. Any failure to read it, such as
	 * content that is not text, is swallowed and treated like an empty clipboard, which gives just
	 * the plain label.
	 */
	private static String getPasteActionName() {
		String data = null;
		try {
			data = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		}
		catch (Exception e) {
			//do nothing
		}
		String actionName;
		if ((data == null) || data.isEmpty()) {
			// No data in Clipboard
			actionName = menuTextPaste;
		}
		else {
			// There is data in the clipboard
			if (data.length() > MAX_SAMPLE_LENGTH) {
				// Example: a 45-character clipboard text keeps its first 30 characters plus "...".
				// The label then reads "Paste: " followed by those characters and the dots.
				data = data.substring(0, MAX_SAMPLE_LENGTH) + "...";
			}
			actionName = menuTextPaste + ": " + data;
		}
		return actionName;
	}

	public static void addClipboardToPopupMenu(final JPopupMenu popup) {
		addClipboardToPopupMenu(popup, true);
	}

	/**
	 * With editable false only Copy is added, and Cut and Paste are left out.
	 */
	public static void addClipboardToPopupMenu(final JPopupMenu popup, boolean editable) {
		if (editable) {
			popup.add(getCutAction());
		}
		popup.add(getCopyAction());
		if (editable) {
			popup.add(getPasteAction());
		}
	}

	public static void addClipboardToPopupMenu(Component component) {
		addClipboardToPopupMenu(component, null);
	}

	public static void addClipboardToPopupMenu(Component component, List<Action> actions) {
		addClipboardToPopupMenu(component, actions, true);
	}

	public static void addClipboardToPopupMenu(Component component, boolean editable) {
		addClipboardToPopupMenu(component, null, editable);
	}

	/**
	 * actions may be null or empty; in that case no separator is added above the clipboard
	 * entries.
	 */
	public static void addClipboardToPopupMenu(Component component, List<Action> actions, boolean editable) {
		component.addMouseListener(new MouseListener() {

			@Override
			public void mouseReleased(MouseEvent e) {
				showPopup(e);
			}

			@Override
			public void mousePressed(MouseEvent e) {
				showPopup(e);
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				showPopup(e);
			}

			private void showPopup(MouseEvent e) {
				// This is checked on press, release and click because platforms differ in which of
				// these events reports the popup trigger.
				if (e.isPopupTrigger()) {
					// The editor kit actions work on the focused text component, so focus moves to
					// the clicked component before the menu is shown.
					e.getComponent().requestFocus();

					JPopupMenu popup = new JPopupMenu();
					if (actions != null && actions.size() > 0) {
						actions.forEach(action -> popup.add(action));
						popup.addSeparator();
					}

					ClipboardTools.addClipboardToPopupMenu(popup, editable);
					popup.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		});
	}

	/**
	 * Add the rightclick-menu to a {@link JComboBox}. This needs to search for the component used inside the {@link JComboBox}-editor.
	 *
	 * @param component the {@link JComboBox} to add the rightclick-menu
	 */
	public static void addClipboardToPopupMenu(JComboBox<?> component) {
		// The listener goes on the editor's inner component, which is what receives the mouse
		// events for an editable combo box.
		addClipboardToPopupMenu(component.getEditor().getEditorComponent());
	}

	/**
	 * Labels are treated as read-only, so only Copy is offered.
	 */
	public static void addClipboardToPopupMenu(JLabel label) {
		addClipboardToPopupMenu(label, false);
	}
}
