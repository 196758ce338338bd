/*
 * Builds a menu with one item per installed look and feel; choosing an item applies that look and
 * feel through UIManager, refreshes the parent frame's components, and logs any failure.
 */
package de.fenbebex.guitools;

import de.fenbebex.tools.LoggingManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Menu to set the look and feel for an application. It is limited to the installed look and feels.
 * 
 *
 */
public class LookAndFeelMenu extends JMenu {

	private JFrame parent;

	public LookAndFeelMenu(JFrame parent) {
		super("Look & Feel");
		this.parent = parent;

		UIManager.LookAndFeelInfo[] infos = UIManager.getInstalledLookAndFeels();
		for (int i = 0; i < infos.length; i++) {
			// Each item's listener captures its own class name, so every item applies the look and
			// feel it names.
			final String className = infos[i].getClassName();
			String text = infos[i].getName();
			JMenuItem item = new JMenuItem(text);
			add(item);
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					onChoice(className);
				}
			});
		}
	}

	private void onChoice(String className) {
		try {
			UIManager.setLookAndFeel(className);
			// Components that already exist keep their old UI delegates until updated, so the
			// frame's tree is refreshed here.
			SwingUtilities.updateComponentTreeUI(parent.getRootPane());
		} catch (Exception e) {
			LoggingManager.logException(getClass(), e);
		}
	}
}
