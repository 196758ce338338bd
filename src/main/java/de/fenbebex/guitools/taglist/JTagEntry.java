package de.fenbebex.guitools.taglist;

import de.fenbebex.tools.ObjectCounter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang3.StringUtils;

/**
 * Basic input field for tag lists where you are able to add existing tags or
 * create new ones. Contains a {@link JTextField} and a popup with possible
 * selections.<br>
 * <br>
 * This component does not work "selfcontaining". If used standalone, it is
 * useless.<br>
 * <b>The user is responsible to add further logic to use this class
 * effectively.</b> See example{@link JTaglistPanel} for implementation
 * reference.
 * 
 */
public class JTagEntry extends JPanel {

	// The input field...
	private JTextField editor;
	// ...and the popup menu
	private JPopupMenu popup;

	// This is a list with available tags and their frequency. Simple string
	// list
	// without frequency is OK, too.
	private ObjectCounter<String> availableTags;

	// A list of already assigned tags from user input. Will be used to avoid
	// duplicates
	private Set<String> tagsAlreadyUsed;

	// Configures the maximum elements of the displayed popup
	private int maxPopupSize = 10;

	/**
	 * Creates an empty component tree
	 */
	public JTagEntry() {
		this.availableTags = new ObjectCounter<>();
		this.tagsAlreadyUsed = new HashSet<>();
		createComponentTree();
	}

	/**
	 * Creates the entry component.
	 * 
	 * @param availableTags
	 *                          The list of available tags with their counts or
	 *                          frequencies
	 * @param tagsAlreadyUsed
	 *                          A set with "take over"data
	 */
	public JTagEntry( ObjectCounter<String> availableTags, Set<String> tagsAlreadyUsed ) {
		if ( availableTags != null )
			this.availableTags = availableTags;
		else
			this.availableTags = new ObjectCounter<>();

		if ( tagsAlreadyUsed != null )
			this.tagsAlreadyUsed = tagsAlreadyUsed;
		else
			this.tagsAlreadyUsed = new HashSet<>();

		createComponentTree();
	}

	private void createComponentTree() {
		// Component for handling text input
		editor = new JTextField( 10 );
		// This is the check mark for confirming the input
		JLabel plusDisplay = new JLabel( "\u2713" );
		plusDisplay.setBorder( BorderFactory.createLineBorder( UIManager.getDefaults().getColor( "TitledBorder.titleColor" ) ) );

		// Layout textfield with check mark on the right hand side
		setLayout( new BorderLayout() );
		add( "Center", editor );
		add( "East", plusDisplay );

		// Auto completion work on key down and up
		editor.addKeyListener( new KeyListener() {
			// Remembers the popup entry navigated to with the arrow key so Enter adds that entry
			// instead of the typed text.
			private String selectedText;

			@Override
			public void keyTyped( KeyEvent e ) {
				// Typed input replaces any entry picked earlier with the arrow key.
				selectedText = null;
			}

			@Override
			public void keyReleased( KeyEvent e ) {
				int keyCode = e.getKeyCode();
				if ( keyCode == KeyEvent.VK_DOWN ) {
					if ( popup != null ) {
						MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
						// The last element of the selection path is the item currently highlighted
						// in the popup.
						if ( path.length > 0 ) {
							Component c = path[path.length - 1].getComponent();
							if ( c instanceof JMenuItem ) {
								selectedText = ( (JMenuItem) c ).getText();
							}
						}
					} else
						selectedText = null;
				}
			}

			@Override
			public void keyPressed( KeyEvent e ) {
				int keyCode = e.getKeyCode();
				// Consumed so Enter does not also trigger other actions such as a default button.
				if ( keyCode == KeyEvent.VK_ENTER ) {
					if ( selectedText == null )
						addTag();
					else
						addTag( selectedText );
					selectedText = null;
					hidePopupMenu();
					e.consume();
				}
			}
		} );

		// Same for "normal" character input. Rebuild the popup menu
		editor.getDocument().addDocumentListener( new DocumentListener() {
			@Override
			public void removeUpdate( DocumentEvent e ) {
				managePopupMenu();
			}

			@Override
			public void insertUpdate( DocumentEvent e ) {
				managePopupMenu();
			}

			@Override
			public void changedUpdate( DocumentEvent e ) {
				managePopupMenu();
			}

			// Recreated on every edit so the filter always matches the current text; empty input
			// just closes the popup.
			private void managePopupMenu() {
				String input = editor.getText();
				if ( !input.isEmpty() ) {
					hidePopupMenu();
					showPopupMenu( input );
				} else
					hidePopupMenu();
				// Focus goes back to the editor because showing the popup can take it away.
				editor.requestFocus();
			}
		} );

		// Put up the popup menu on mouse click
		editor.addMouseListener( new MouseListener() {
			@Override
			public void mouseReleased( MouseEvent e ) {
			}

			@Override
			public void mousePressed( MouseEvent e ) {
			}

			@Override
			public void mouseExited( MouseEvent e ) {
			}

			@Override
			public void mouseEntered( MouseEvent e ) {
			}

			@Override
			public void mouseClicked( MouseEvent e ) {
				// An empty filter shows all unused tags, up to maxPopupSize.
				showPopupMenu( "" );
				editor.requestFocus();
			}
		} );

		// Add by mouse click
		plusDisplay.addMouseListener( new MouseListener() {
			@Override
			public void mouseReleased( MouseEvent e ) {
			}

			@Override
			public void mousePressed( MouseEvent e ) {
			}

			@Override
			public void mouseExited( MouseEvent e ) {
			}

			@Override
			public void mouseEntered( MouseEvent e ) {
			}

			@Override
			public void mouseClicked( MouseEvent e ) {
				addTag();
			}
		} );
	}

	// Generate popup menu content and add click listener
	private JMenuItem createMenuItem( final String text ) {
		JMenuItem result = new JMenuItem( text );
		result.addActionListener( ( e ) -> {
			addTag( text );
		} );
		return result;
	}

	// Plumb up complete popup
	private JPopupMenu createPopupMenu( String filterText ) {
		if ( availableTags != null ) {
			JPopupMenu menu = new JPopupMenu();

			// Sorting runs before limit, so the popup keeps the maxPopupSize most used matches.
			availableTags.getCounts().stream()
					// Leave out already used tags and tags, that do not match
					// the ignore case filter input
					.filter( entry -> !tagsAlreadyUsed.contains( entry.object ) )
					.filter( entry -> StringUtils.containsIgnoreCase( entry.object, filterText ) )

					// Just for convenience...
					// Sort entries by frequency
					.sorted( ( a, b ) -> Integer.compare( b.count, a.count ) )

					// Just add maxPopupSize entries
					.limit( maxPopupSize )

					// Add complete popup
					.forEach( entry -> {
						menu.add( createMenuItem( entry.object ) );
					} );
			// Null when nothing matches, so callers show no empty popup.
			return menu.getComponentCount() > 0 ? menu : null;
		}

		return null;
	}

	private void showPopupMenu( String filterText ) {
		hidePopupMenu();
		popup = createPopupMenu( filterText );
		if ( popup != null )
			popup.show( editor, 0, editor.getHeight() );
	}

	private void hidePopupMenu() {
		if ( popup != null )
			popup.setVisible( false );
	}

	private void addTag() {
		String textInput = editor.getText();
		addTag( textInput );
	}

	/**
	 * Empty text is ignored; the tag is added only when the parent is a JTaglistPanel.
	 */
	private void addTag( String text ) {
		if ( !text.isEmpty() ) {
			Container parent = this.getParent();

			// Just in case...
			if ( parent instanceof JTaglistPanel ) {
				JTaglistPanel taglistpanel = (JTaglistPanel) parent;
				taglistpanel.addTag( text );
			}
		}

	}

	public void clear() {
		editor.setText( "" );
	}

	/**
	 * Returns the current maximum popup entries settings
	 * 
	 * @return
	 */
	public int getMaxPopupSize() {
		return maxPopupSize;
	}

	/**
	 * Sets the new maximum popup size
	 * 
	 * @param maxPopupSize
	 */
	public void setMaxPopupSize( int maxPopupSize ) {
		this.maxPopupSize = maxPopupSize;
	}

	/**
	 * A null map disables the popup, since createPopupMenu then returns null.
	 */
	public void setFrequencyData( ObjectCounter<String> frequencyMap ) {
		this.availableTags = frequencyMap;
	}

}
