package de.fenbebex.guitools.taglist;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * A component that represents a single editable tag object. Added to a
 * {@link JTaglistPanel} for example
 * 
 */
public class JTag extends JPanel {

	// Some internal color definitions
	private Color BACKGROUND_NORMAL;
	private Color BACKGROUND_SELECTED;
	private Color FOREGROUND_NORMAL;
	private Color FOREGROUND_SELECTED;
	private Color BORDER_COLOR;

	// The tag display value
	private final String text;

	// This is for user defined editable configuration of the tag.
	// There will be an "x" on the right hand side of the component, that
	// triggers removing the tag
	private boolean isEditable = true;
	/**
	 * Cross on the right; clicking it removes the tag while the tag is editable.
	 */
	private final JLabel crossDisplay = new JLabel( "\u2716" );

	/**
	 * Creates a {@link JTag} object.
	 * 
	 * @param text
	 *            The tag text
	 * @throws IllegalArgumentException
	 *             if <i>text</i> is null or empty
	 */
	public JTag( String text ) {
		// Empty text is rejected so every tag shows visible content.
		if ( text == null || text.isEmpty() )
			throw new IllegalArgumentException( "null or empty content for JTag object" );
		this.text = text;
		// Colors must be loaded before the component tree, whose borders use BORDER_COLOR.
		getColors();
		createComponentTree();
	}

	private void createComponentTree() {
		// Create the internal part of the "tag"
		JLabel textDisplay = new JLabel( new StringBuilder( " " ).append( text ).append( " " ).toString() );
		// Create a box around it
		textDisplay.setBorder( BorderFactory.createDashedBorder( BORDER_COLOR ) );
		crossDisplay.setBorder( BorderFactory.createLineBorder( BORDER_COLOR ) );

		// Layout with cross display on right hand side
		setLayout( new BorderLayout() );
		add( "Center", textDisplay );
		add( "East", crossDisplay );

		// Add hightlight effect an removal triggered by cross
		addMouseListener( new MouseListener() {
			@Override
			public void mouseReleased( MouseEvent e ) {
			}

			@Override
			public void mousePressed( MouseEvent e ) {
			}

			@Override
			public void mouseExited( MouseEvent e ) {
				unhighlight();
			}

			@Override
			public void mouseEntered( MouseEvent e ) {
				highlight();
			}

			@Override
			public void mouseClicked( MouseEvent e ) {
			}
		} );
		// The cross gets its own listener because events over a child do not reach the panel's
		// listener, which would otherwise see an exit.
		crossDisplay.addMouseListener( new MouseListener() {
			@Override
			public void mouseReleased( MouseEvent e ) {
			}

			@Override
			public void mousePressed( MouseEvent e ) {
			}

			@Override
			public void mouseExited( MouseEvent e ) {
				unhighlight();
			}

			@Override
			public void mouseEntered( MouseEvent e ) {
				highlight();
			}

			@Override
			public void mouseClicked( MouseEvent e ) {
				if ( isEditable )
					removeTag();
			}
		} );
	}

	/**
	 * The cross is always removed first, so repeated calls never add it twice.
	 */
	public void setEditable( boolean editable ) {
		this.isEditable = editable;
		remove( crossDisplay );
		if ( isEditable ) {
			add( crossDisplay, "East" );
			doLayout();
		}
	}

	/**
	 * Removal works only when the tag sits directly in a JTaglistPanel; otherwise nothing happens.
	 */
	private void removeTag() {
		if ( !isEditable )
			return;
		Container parent = this.getParent();
		if ( parent instanceof JTaglistPanel ) {
			JTaglistPanel taglistpanel = (JTaglistPanel) parent;
			taglistpanel.removeTag( this );
		}
	}

	public String getText() {
		return text;
	}

	private void getColors() {
		BACKGROUND_NORMAL = UIManager.getDefaults().getColor( "Panel.background" );
		BACKGROUND_SELECTED = UIManager.getDefaults().getColor( "TextField.background" );
		FOREGROUND_NORMAL = UIManager.getDefaults().getColor( "Panel.foreground" );
		FOREGROUND_SELECTED = UIManager.getDefaults().getColor( "TextField.foreground" );
		BORDER_COLOR = UIManager.getDefaults().getColor( "TitledBorder.titleColor" );
	}

	private void unhighlight() {
		setBackground( BACKGROUND_NORMAL );
		setForeground( FOREGROUND_NORMAL );
	}

	/**
	 * Reloads colors on look and feel change; borders built earlier keep the old border color.
	 */
	@Override
	public void updateUI() {
		getColors();
		super.updateUI();
	}

	/**
	 * Non-editable tags get no highlight, hinting that they cannot be removed.
	 */
	private void highlight() {
		if ( isEditable ) {
			setBackground( BACKGROUND_SELECTED );
			setForeground( FOREGROUND_SELECTED );
		}
	}

}
