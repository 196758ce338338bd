/*
 * A JMenu that lists the installed look and feels, followed by any extra classes added later, as
 * check box items, with the active one ticked. Choosing an item applies it to the parent frame's
 * root pane, rebuilds the menu with the new tick and then tells the listeners. The menu is also
 * rebuilt from scratch whenever an extra class is added.
 */
package de.fenbebex.guitools.menus;

import de.fenbebex.guitools.GuiTools;
import de.fenbebex.tools.LoggingManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

/**
 * Provides a submenu with all available look & feels. Add in into JMenuBar or JMenu
 *
 */
public class LookAndFeelMenu extends JMenu {

	private final JFrame parent;
	/**
	 * The linked map's insertion order sets the order of the extra entries after the installed
	 * ones; putting an existing name again replaces its class.
	 */
	private final Map<String, Class<?>> additionalLaFs;
	private final List<LookAndFeelListener> listeners = new ArrayList<>();

	public LookAndFeelMenu( JFrame parent ) {
		super( "Look & Feel" );
		this.parent = parent;
		this.additionalLaFs = new LinkedHashMap<>();
		selectCurrentLookAndFeelInMenu();
	}

	public void selectCurrentLookAndFeelInMenu() {
		LookAndFeel currentLookAndFeel = UIManager.getLookAndFeel();
		selectLookAndFeelInMenu( currentLookAndFeel.getClass().getName() );
	}

	public void selectLookAndFeelInMenu( String classNameCurrent ) {
		// Items are thrown away and recreated on every call, so old ticks never have to be cleared
		// one by one.
		removeAll();
		UIManager.LookAndFeelInfo[] infos = UIManager.getInstalledLookAndFeels();
		for ( int i = 0; i < infos.length; i++ ) {
			String className = infos[i].getClassName();
			String text = infos[i].getName();
			JCheckBoxMenuItem item = new JCheckBoxMenuItem( text );
			item.setSelected( className.equals( classNameCurrent ) );
			add( item );
			item.addActionListener( e -> onChoice( className ) );
		}
		for ( Map.Entry<String, Class<?>> lafEntry : additionalLaFs.entrySet() ) {
			String text = lafEntry.getKey();
			JCheckBoxMenuItem item = new JCheckBoxMenuItem( text );
			// Extra entries are matched by canonical class name, which equals the binary name for
			// top-level classes.
			String className = lafEntry.getValue().getCanonicalName();
			item.setSelected( className.equals( classNameCurrent ) );
			add( item );
			item.addActionListener( e -> onChoice( className ) );
		}
	}

	private void onChoice( String className ) {
		try {
			GuiTools.setLookAndFeel( parent.getRootPane(), className );
			// Rebuilding and firing only follow a successful switch. If setLookAndFeel throws, the
			// menu is not rebuilt, no listener is told and the exception is only logged.
			selectLookAndFeelInMenu( className );
			fireListeners( className );
		} catch ( Exception e ) {
			LoggingManager.logException( this.getClass(), e );
		}
	}

	public void addLookAndFeel( String name, Class<?> clazz ) {
		additionalLaFs.put( name, clazz );
		selectCurrentLookAndFeelInMenu();
	}

	/**
	 * Registers a listener, that gets called when the user changes the Look & Feel. Does nothing, if listener is
	 * already added.
	 * 
	 * @param listener
	 */
	public void addLookAndFeelListener( LookAndFeelListener listener ) {
		if ( !listeners.contains( listener ) )
			listeners.add( listener );
	}

	/**
	 * Removes an already added Look & Feel listener.
	 * 
	 * @param listener
	 */
	public void removeLookAndFeelListener( LookAndFeelListener listener ) {
		listeners.remove( listener );
	}

	private void fireListeners( String className ) {
		// Looping over a copy lets a listener add or remove listeners during its callback without
		// disturbing this loop.
		List<LookAndFeelListener> listenersCopy = new ArrayList<>( listeners );
		for ( LookAndFeelListener listener : listenersCopy )
			listener.lafHasChanged( className );
	}

}
