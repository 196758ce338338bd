package de.fenbebex.guitools.renderer;

import de.fenbebex.guitools.FileTypeIconProvider;
import de.fenbebex.guitools.IconProvider;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Function;

import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * Simple list cell renderer for files. Configure content provider function to
 * change defaults. Optionally check files if they are existing.<br>
 * <br>
 * Defaults are to present file names (with paths) in default appearance and to
 * do nothing if the file does not exist.<br>
 * <br>
 * The file does not have to exist in any case. Content provider depends on list
 * data object type.
 * 
 */
public class FileTypeListCellRenderer extends DefaultListCellRenderer {

	private final JPanel panel = new JPanel( new BorderLayout( 4, 0 ) );
	private final JLabel labelLeft = new JLabel();
	private final JLabel labelRight = new JLabel();
	private final Function<Object, String> filenameProvider;
	private boolean checkIfFileExists;

	/**
	 * Create renderer that presents files in defaultish appearance and does not
	 * check files existence.<br>
	 * List object data type is assumed being String, File or FileSystem Path
	 */
	public FileTypeListCellRenderer() {
		// Default provider shows toString(), i.e. the full path for String, File or Path values; a
		// null list value throws NullPointerException here.
		this( o -> o.toString() );
	}

	/**
	 * Create renderer that presents files in defaultish appearance and does
	 * check files existence if check parameter is true.<br>
	 * List object data type is assumed being String, File or FileSystem Path
	 */
	public FileTypeListCellRenderer( boolean checkIfFileExists ) {
		this();
		this.checkIfFileExists = checkIfFileExists;
	}

	/**
	 * Configure the appearance of file names within list. List object data type
	 * is set to any data type. You configure content provider function to
	 * extract the file name
	 * 
	 * @param filenameProvider
	 */
	public FileTypeListCellRenderer( Function<Object, String> filenameProvider ) {
		this.filenameProvider = filenameProvider;
		// Icon on the left, name filling the rest, 2-pixel struts above and below for vertical
		// spacing.
		panel.add( "West", labelLeft );
		panel.add( "Center", labelRight );
		panel.add( "North", Box.createVerticalStrut( 2 ) );
		panel.add( "South", Box.createVerticalStrut( 2 ) );
		// Opaque so the selection background copied below is actually painted.
		labelLeft.setOpaque( true );
		labelRight.setOpaque( true );
	}

	/**
	 * Full configurable
	 * 
	 * @param filenameProvider
	 * @param checkIfFileExists
	 */
	public FileTypeListCellRenderer( Function<Object, String> filenameProvider, boolean checkIfFileExists ) {
		this( filenameProvider );
		this.checkIfFileExists = checkIfFileExists;
	}

	@Override
	public Component getListCellRendererComponent( JList<?> list, Object value, int index, boolean isSelected,
			boolean cellHasFocus ) {
		// The default label is used only to pick up the look and feel's selection and focus colors
		// and font; the shared panel is returned instead.
		JLabel defaultComponent = (JLabel) super.getListCellRendererComponent( list, value, index, isSelected,
				cellHasFocus );

		labelLeft.setBackground( defaultComponent.getBackground() );
		labelLeft.setForeground( defaultComponent.getForeground() );
		labelLeft.setFont( defaultComponent.getFont() );
		labelRight.setBackground( defaultComponent.getBackground() );
		labelRight.setForeground( defaultComponent.getForeground() );
		labelRight.setFont( defaultComponent.getFont() );
		panel.setBackground( defaultComponent.getBackground() );
		panel.setForeground( defaultComponent.getForeground() );

		String filename = filenameProvider.apply( value );
		labelRight.setText( filename );
		Icon icon = null;
		// The broken-file icon takes precedence; otherwise the icon is chosen from the file name's
		// type.
		if ( checkIfFileExists )
			icon = checkForBrokenFileIcon( value, icon );
		if ( icon == null )
			icon = FileTypeIconProvider.getIconForFileType( filename, IconProvider.Size.SMALL );
		labelLeft.setIcon( icon );

		return panel;
	}

	/**
	 * Only File, Path and String values are checked; other types never get the broken icon. A
	 * String that is not a valid path makes Paths.get throw.
	 */
	private Icon checkForBrokenFileIcon( Object value, Icon icon ) {
		Path path;
		if ( value instanceof File ) {
			path = Paths.get( ( (File) value ).getAbsolutePath() );
		} else if ( value instanceof Path )
			path = (Path) value;
		else if ( value instanceof String )
			path = Paths.get( (String) value );
		else
			path = null;
		if ( path != null && !Files.exists( path ) )
			icon = FileTypeIconProvider.getFileBrokenIcon( IconProvider.Size.SMALL );
		return icon;
	}
}
