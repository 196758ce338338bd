/*
 * Static helpers that fill a JMenu or a JPopupMenu from a list of Action or JMenuItem objects. A
 * separator can be put in front of the items, but only when the menu already holds something, so
 * no menu starts with a divider. Each pair of overloads does the same work, one for each menu
 * type.
 */
package de.fenbebex.guitools.menus;

import java.util.List;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

/**
 * Some static utility methods for JMenu building
 * 
 */
public class JMenus {

	private JMenus() {
	}

	public static void addSeparator( JMenu menu ) {
		// A JMenu keeps its entries in an inner popup, so its own component count stays zero;
		// getMenuComponentCount counts the real entries.
		if ( menu.getMenuComponentCount() > 0 )
			menu.add( new JSeparator() );
	}

	public static void addSeparator( JPopupMenu menu ) {
		if ( menu.getComponentCount() > 0 )
			menu.add( new JSeparator() );
	}

	public static void addItems( JMenu menu, List<?> items ) {
		if ( items != null )
			items.forEach( item -> JMenus.addSingleItem( menu, item ) );
	}

	public static void addItems( JPopupMenu menu, List<?> items ) {
		if ( items != null )
			items.forEach( item -> JMenus.addSingleItem( menu, item ) );
	}

	private static void addSingleItem( JMenu menu, Object menuComponent ) {
		if ( menuComponent instanceof Action ) {
			Action action = (Action) menuComponent;
			menu.add( action );
			return;
		} else if ( menuComponent instanceof JMenuItem ) {
			JMenuItem menuItem = (JMenuItem) menuComponent;
			menu.add( menuItem );
			return;
		}
		// Any other element, null included, lands here and stops the forEach. Items added before
		// it stay in the menu.
		throw new IllegalArgumentException( "Illegal menu component" );
	}

	private static void addSingleItem( JPopupMenu menu, Object menuComponent ) {
		if ( menuComponent instanceof Action ) {
			Action action = (Action) menuComponent;
			menu.add( action );
			return;
		} else if ( menuComponent instanceof JMenuItem ) {
			JMenuItem menuItem = (JMenuItem) menuComponent;
			menu.add( menuItem );
			return;
		}
		throw new IllegalArgumentException( "Illegal menu component" );
	}

	public static void addItemsWithSeparator( JMenu menu, List<?> items ) {
		// A null or empty list returns before any separator is added, so no divider appears with
		// nothing after it.
		if ( items == null || items.isEmpty() )
			return;
		JMenus.addSeparator( menu );
		JMenus.addItems( menu, items );
	}

	public static void addItemsWithSeparator( JPopupMenu menu, List<?> items ) {
		if ( items == null || items.isEmpty() )
			return;
		JMenus.addSeparator( menu );
		JMenus.addItems( menu, items );
	}

}
