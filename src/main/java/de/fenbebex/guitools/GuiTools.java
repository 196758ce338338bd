package de.fenbebex.guitools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.FontUIResource;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.commons.lang3.SystemUtils;

/**
 * The Class GuiTools.
 * <P>
 * Several tools for Java GUIs
 * </P>
 */
public class GuiTools {

	/**
	 * Hide public constructor.
	 */
	private GuiTools() {
	}

	public static final double ZERO_WEIGHT = 0;
	public static final double HALF_WEIGHT = 0.5;
	public static final double FULL_WEIGHT = 1;

	/**
	 * Helper for GridBagLayout to add a new Component. 4 pixels left and right,
	 * 2 pixels above and below as spacing
	 * 
	 * @param cont
	 *            Container from JPanel, JFrame,...
	 * @param gbl
	 *            GridBagLayout
	 * @param c
	 *            the Component object
	 * @param x
	 *            x-position (column)
	 * @param y
	 *            y-position (row)
	 * @param width
	 *            width of the component
	 * @param height
	 *            height of the component
	 * @param weightx
	 *            the weightx
	 * @param weighty
	 *            the weighty
	 */
	public static void addComponent(Container cont, GridBagLayout gbl, Component c, int x, int y, int width, int height,
			double weightx, double weighty) {
		// Each call builds a fresh constraints object, so no settings from an earlier component
		// carry over to this one.
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = width;
		gbc.gridheight = height;
		gbc.weightx = weightx;
		gbc.weighty = weighty;
		// Insets are top, left, bottom, right: 2 pixels vertically and 4 pixels horizontally
		// around the component.
		gbc.insets = new Insets(2, 4, 2, 4);

		// The constraints must be registered before the add, and gbl must be the layout manager of
		// cont, otherwise they have no effect.
		gbl.setConstraints(c, gbc);

		cont.add(c);
	}

	/**
	 * Helper method to get the available width of the screen, so that a window
	 * does not overlap the task bar.
	 * 
	 * @return the Screen resolution horizontal
	 */
	public static int getAvailableScreenWidth() {
		// The maximum window bounds leave out areas such as the task bar, unlike the full screen
		// size.
		Rectangle maxBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		return maxBounds.width;
	}

	/**
	 * Helper method to get the available Height of the Screen required as width
	 * for non-full screen dialogs.
	 * 
	 * @return the Screen resolution vertical
	 */
	public static int getAvailableScreenHeight() {
		Rectangle maxBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		return maxBounds.height;
	}

	/**
	 * Center a dialog or frame on the screen.
	 * 
	 * @param window
	 *            the window to be centered
	 */
	public static void centerWindow(Window window) {
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		// Centering uses the full screen size, not the available area. A window larger than the
		// screen gets a negative x or y.
		int x = (d.width - window.getWidth()) / 2;
		int y = (d.height - window.getHeight()) / 2;
		window.setLocation(x, y);
	}

	/**
	 * Shorten a path/file to a specified number of characters
	 *
	 * @param path
	 *            path to be edited
	 * @param numChars
	 *            length of the final string
	 * @param numDirs
	 *            number of subfolders to the filename
	 * @return modified path/filename
	 */
	public static String shortenPathname(String path, int numChars, int numDirs) {
		String fileSeparator = System.getProperty("file.separator");
		boolean shortened = false;

		StringBuilder result = new StringBuilder(path);

		if (numDirs >= 0) {
			// The scan runs backwards from the last possible separator position and counts numDirs
			// + 1 separators. With numDirs = 0 only the file name is kept.
			int pos = result.length() - fileSeparator.length();
			int count = 0;
			// The scan stops at position 0, so a leading separator is never counted, and a path
			// with too few separators is left unchanged.
			while (pos > 0 && count < numDirs + 1) {
				if (result.substring(pos, pos + fileSeparator.length()).equals(fileSeparator)) {
					count++;
				}
				pos--;
			}
			// After the loop pos sits one before the last separator found. Deleting up to pos + 1
			// keeps that separator. For "/a/b/c.txt" with numDirs 1 and "/" as separator, the
			// result is "/b/c.txt".
			if (pos > 0) {
				result.delete(0, pos + 1);
				shortened = true;
			}
		}

		// The 3 extra characters account for the "..." prefix that is added when the path was
		// shortened.
		if (result.length() + (shortened ? 3 : 0) > numChars) {
			// Characters are removed from the front only while another separator remains after
			// index 0, so the file name itself is never cut, even if it alone exceeds numChars.
			while (result.length() + 3 > numChars && result.indexOf(fileSeparator, 1) > 0) {
				result.delete(0, 1);
			}
			// This trims a partly cut directory name back to the next separator, so the result
			// starts at a whole segment.
			int fileSepPos = result.indexOf(fileSeparator);
			if (fileSepPos > 0) {
				result.delete(0, fileSepPos);
			}
			shortened = true;
		}

		if (shortened) {
			result.insert(0, "...");
		}
		return result.toString();
	}

	/**
	 * This method creates a "Browse..." dialog button that is coupled with a
	 * text field 'field'. If the button is pressed a FileChooser dialog opens.
	 *
	 * @param parent
	 *            A parent window that the opening file dialog should refer to.
	 * @param targetField
	 *            The text field to be set and updated.
	 * @param filter
	 *            Optional a FileFilter that Filters the displayed files.
	 * @param directory
	 *            The directory that will be preselected if the dialog opens. If
	 *            the directory text field already contains something, that file
	 *            name or directory will be used instead.
	 *
	 * @return a button that can be added to the dialog
	 */
	public static JButton getFileBrowseButton(Component parent, final JTextField targetField, FileFilter filter,
			File directory) {
		JButton button = new JButton("Browse...");
		// The parameters are copied into final locals so the listener lambda can capture them.
		final Component parentComponent = parent;
		final JTextField textField = targetField;
		// One chooser is shared by every click, so a folder browsed to earlier is kept unless the
		// text field overrides it.
		final JFileChooser chooser = new JFileChooser();

		if (filter != null) {
			chooser.setFileFilter(filter);
		}
		if (directory != null) {
			chooser.setCurrentDirectory(directory);
		}

		button.addActionListener((ActionEvent e) -> {
			// Show file chooser dialog
			String fieldContents = textField.getText();
			// An empty field keeps the chooser's current directory, which is the given directory
			// or the one from the last use.
			if (!fieldContents.isEmpty()) {
				File file = new File(fieldContents);
				// Open dialog at the path from the text field or its parent folder
				if (file.isDirectory()) {
					chooser.setCurrentDirectory(file);
				} else {
					// For a file or a path that does not exist, its parent folder is tried. It is
					// used only if it exists as a directory.
					file = file.getParentFile();
					if (file != null && file.isDirectory()) {
						chooser.setCurrentDirectory(file);
					}
				}
			}
			int res = chooser.showOpenDialog(parentComponent);
			// Get selected file
			if (res == JFileChooser.APPROVE_OPTION) {
				// If the canonical path cannot be determined, the field is left unchanged and no
				// error is shown.
				try {
					// Save path with filesname in the field
					textField.setText(chooser.getSelectedFile().getCanonicalPath());
				} catch (IOException e1) {
					// ignored
				}
			}
		});

		return button;
	}

	/**
	 * This method creates a "Browse..." dialog button that is coupled with a
	 * text field 'field'. If the button is pressed a FileChooser dialog opens.
	 *
	 * @param parent
	 *            A parent window that the opening file dialog should refer to.
	 * @param targetField
	 *            The text field to be set and updated.
	 * @param directory
	 *            Unused; the dialog opens in the user's home folder unless the
	 *            text field already contains an existing folder name.
	 * @param title
	 *            An optional dialog title, omitted if null.
	 *
	 * @return a button that can be added to the dialog
	 */
	public static JButton getFolderBrowseButton(Component parent, final JTextField targetField, File directory,
			String title) {
		JButton button = new JButton("Browse...");
		final JTextField textField = targetField;

		button.addActionListener((ActionEvent e) -> {
			// Show folder chooser dialog
			String fieldContents = textField.getText();
			// The directory parameter is never read here. The dialog starts in the user's home
			// folder unless the field names an existing directory.
			File file = new File(System.getProperty("user.home"));
			if (!fieldContents.isEmpty()) {
				File currentDir = new File(fieldContents);
				if (currentDir.isDirectory()) {
					file = currentDir;
				}
			}
			// A new chooser is created per click, so earlier navigation is not remembered.
			JFileChooser chooser = new JFileChooser();
			chooser.setCurrentDirectory(file);
			if (title != null) {
				chooser.setDialogTitle(title);
			}
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			// Removing the accept-all filter together with DIRECTORIES_ONLY restricts the
			// selection to folders.
			chooser.setAcceptAllFileFilterUsed(false);
			if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
				String foldername = chooser.getSelectedFile().getPath();
				if (foldername != null) {
					textField.setText(foldername);
				}
			}
		});

		return button;
	}
		
	/**
	 * This method creates a file browse button. The button shows a dialog to
	 * select a file. The path is selected in the text field.
	 * <P>
	 * Same as getFileBrowseButton, with an optional button text.
	 * </P>
	 * @param parent
	 *            the A parent window that the opening file dialog should refer
	 *            to.
	 * @param targetField
	 *            the The text field to be set and updated.
	 * @param filter
	 *            the FileFilter or null for no filter
	 * @param directory
	 *            Optional, the directory that will be preselected if the dialog
	 *            opens. If the directory text field already contains something,
	 *            that file name or directory will be used instead.
	 * @param buttonText
	 *            the button text or null if default 'Browse'
	 * @return JButton, a button that can be added to the dialog
	 */
	public static JButton getBrowseButton(Component parent, final JTextField targetField, FileFilter filter,
			File directory, String buttonText) {
		JButton button = getFileBrowseButton(parent, targetField, filter, directory);
		if (buttonText != null) {
			button.setText(buttonText);
		}
		return button;
	}

	/**
	 * Adjust the position and size of the given frame to fit completely on the
	 * screen
	 *
	 * @param frame
	 *            The given frame
	 */
	public static void adjustFrameToScreenSize(Frame frame) {
		int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
		int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
		// Negative positions are clamped to 0 first, so a frame partly off the left or top edge is
		// moved back onto the screen.
		int framePosX = Math.max(0, frame.getX());
		int framePosY = Math.max(0, frame.getY());
		int frameWidth = frame.getWidth();
		int frameHeight = frame.getHeight();

		if (frameWidth > screenWidth) {
			frameWidth = screenWidth;
		}
		// The width is clamped first, so moving the frame left by the overflow always fits. For
		// example, a screen of 1920, x 1500 and width 800 gives x 1120.
		if (framePosX + frameWidth > screenWidth) {
			framePosX = screenWidth - frameWidth;
		}
		// This is reached only if the frame is wider than the screen, which the clamp above
		// already prevents. It is kept as a final bound.
		if (framePosX < 0) {
			framePosX = 0;
		}

		if (frameHeight > screenHeight) {
			frameHeight = screenHeight;
		}
		if (framePosY + frameHeight > screenHeight) {
			framePosY = screenHeight - frameHeight;
		}
		if (framePosY < 0) {
			framePosY = 0;
		}

		// Only the primary screen size is used, so a frame on a second monitor is pulled back onto
		// the first one.
		frame.setLocation(framePosX, framePosY);
		frame.setSize(frameWidth, frameHeight);
	}

	/**
	 * Set preferred with of a JTable to the width set by the content and the
	 * column headers
	 * 
	 * @param table
	 *            - The Table
	 */
	public static void setJTablePreferredWidth(JTable table) {
		// Only the width is computed. The height is the table's current preferred height.
		table.setPreferredSize(getJTablePreferredWidth(table));
	}
	
	/**
	 * Calculate width of the table based on content and column header plus 
	 * an extra 30 pixels per column header
	 * @param table The table
	 * @return Dimension of the size
	 */
	public static Dimension getJTablePreferredWidth(JTable table) {
		// Get table header
		TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();
		// Number of columns and lines
		int columnCount = table.getColumnCount(), rowCount = table.getRowCount();
		int rowMargin = table.getRowMargin();
		// The width starts with one margin, and each column then adds its own trailing margin.
		int maxWidth = rowMargin;
		TableColumn tableColumn;
		TableColumnModel columnModel = table.getColumnModel();
		// Header width is the sum of the rendered header widths plus 30 pixels per column.
		for (int viewCol = 0; viewCol < columnCount; viewCol++) {
			tableColumn = columnModel.getColumn(viewCol);
			// get width of header text
			maxWidth += headerRenderer.getTableCellRendererComponent(table, tableColumn.getHeaderValue(), false, false,
					0, viewCol).getPreferredSize().width;
			// Reserve 30 extra pixels per header
			maxWidth += 30;
			maxWidth += rowMargin;
		}
		// Every cell of every row is rendered, so the cost grows with rows times columns on large
		// tables.
		for (int viewRow = 0; viewRow < rowCount; viewRow++) {
			int rowWidth = rowMargin;
			for (int viewCol = 0; viewCol < columnCount; viewCol++) {
				Component comp = table.getCellRenderer(viewRow, viewCol).getTableCellRendererComponent(table,
						table.getValueAt(viewRow, viewCol), false, false, viewRow, viewCol);
				rowWidth += comp.getPreferredSize().width;
				// Reserve 10 extra pixels per cell
				rowWidth += 10;
				rowWidth += rowMargin;
			}
			// The result is the largest of the header width and all row widths. Cells get only 10
			// extra pixels each, compared with 30 for headers.
			if (rowWidth > maxWidth) {
				maxWidth = rowWidth;
			}
		}
		// With no rows and no columns the width is just the row margin.
		return new Dimension(maxWidth, table.getPreferredSize().height);
	}

	/**
	 * Disable or enable all components within the container. The setEnabled
	 * method is called on all components. Components within nested JPanels
	 * are handled recursively.
	 * 
	 * @param container
	 *            the container
	 * @param enabled
	 *            true, enables all components
	 */
	public static void setAllComponentsEnabled(Container container, boolean enabled) {
		if (container == null) {
			return;
		}
		int count = container.getComponentCount();
	
		for (int i = 0; i < count; i++) {
			Component c = container.getComponent(i);
			c.setEnabled(enabled);
			// Only JPanel children are recursed into. Components inside other containers, such as
			// scroll panes or tabbed panes, only have their container disabled.
			if (c instanceof JPanel) {
				setAllComponentsEnabled((Container) c, enabled);
			}
		}
	}

	/**
	 * Retrieves the absolute path of the executed program.
	 *
	 * @return the absolute path
	 */
	public static String getAbsoluteProgramPath() {
		// With several class path entries this property holds a separator-joined list, not one
		// program file.
		String runFileName = System.getProperty("java.class.path");
		// Get the path/file name from the property
		File runFile = new File(runFileName);
		// Provides an absolute path according to the system
		return runFile.getAbsolutePath();
	}

	/**
	 * Make file association under Windows. Save file extension and file type
	 * name with the operating system. For the program call, the absolute name
	 * of the executed program is used.
	 * 
	 * @param extension 
	 *             Suffix of the file extension (e.g. .txt)
	 * @param fileTypeName 
	 *             A unique file type name
	 * @return false if a command could not be executed, otherwise true
	 */
	public static boolean makeWindowsFileAssociation(String extension, String fileTypeName) {
		// Create program string for the association command
		String startupCommand = getAbsoluteProgramPath();

		// if program starts as .jar file, then essentially
		// javaw.exe is the program start
		if (startupCommand.endsWith(".jar")) {
			// The jar path is quoted so paths with spaces survive on the command line.
			startupCommand = "javaw.exe -jar \"" + startupCommand + "\"";
		}

		// "%1" is the Windows placeholder for the opened file and is quoted for paths with spaces.
		return makeWindowsFileAssociation(extension, fileTypeName, startupCommand + " \"%1\"");
	}

	/**
	 * Make file association under Windows. Save file extension, file type
	 * name and commmand with the Windows operating system.
	 * 
	 * @param extension 
	 *             Suffix of the file extension (e.g. .txt)
	 * @param fileTypeName 
	 *             A unique file type name
	 * @param command 
	 *             the program call
	 * @return false if a command could not be executed, otherwise true
	 */
	public static boolean makeWindowsFileAssociation(String extension, String fileTypeName, String command) {
		// Check the current operating system
		String osname = System.getProperty("os.name").toLowerCase();

		// Only edit if it is Windows operating system
		if (osname.contains("window")) {
			// Set new file association
			try {
				// exec starts the processes and does not wait for them. True only means they were
				// started, not that assoc or ftype succeeded.
				Runtime.getRuntime().exec("cmd.exe /c assoc " + extension + "=" + fileTypeName);
				// Set the command per execute
				Runtime.getRuntime().exec("cmd.exe /c ftype " + fileTypeName + "=" + command);
			} catch (IOException e) {
				return false;
			}
		}

		// On any other operating system nothing is done, and the result is still true.
		return true;
	}

	// Variables for closing tabbed pane
	private static final Icon CLOSE_TAB_ICON = new ImageIcon(
			GuiTools.class.getResource("icons/fileclose.png"));
	/**
	 * Both icons are loaded when the class initializes, relative to this class's package. A
	 * missing file yields a null resource URL.
	 */
	private static final Icon CLOSE_TAB_ICON_DISABLED = new ImageIcon(
			GuiTools.class.getResource("icons/fileclose_disabled.png"));

	/**
	 * For the handling of multiple tabs in a JTabbedPane the closing button is
	 * very helpful and can hardly be dispensed with. This method allows adding
	 * a new tab with closing button next to a title and an optional icon.
	 *
	 * @param tabbedPane
	 *            The container of the tabs
	 * @param c
	 *            The JComponent to be added. Typically this will be a panel.
	 * @param title
	 *            The tab title
	 * @param icon
	 *            An optional icon or null
	 */
	public static void addClosableTab(final JTabbedPane tabbedPane, final JComponent c, String title, Icon icon) {
		// add new tab (title is not set!)
		tabbedPane.addTab(null, c);
		// get index tab
		int pos = tabbedPane.indexOfComponent(c);

		// Prepare flow manager
		FlowLayout f = new FlowLayout(FlowLayout.CENTER, 0, 0);
		// create tab panel
		JPanel pnlTab = new JPanel(f);
		// make transparent
		pnlTab.setOpaque(false);
		// Label with title and possible symbol before
		JLabel lblTitle = new JLabel(title);
		// A null icon shows the title without an icon.
		lblTitle.setIcon(icon);
		// Close button
		final JButton btnClose = new JButton();
		// Together with the empty border below, the button shows only its icon on the tab.
		btnClose.setOpaque(false);

		// Rollover symbol
		btnClose.setRolloverIcon(CLOSE_TAB_ICON);
		btnClose.setRolloverEnabled(true);
		// This disabled-looking icon is replaced by the normal icon on the next line, so the
		// normal icon is always shown.
		btnClose.setIcon(CLOSE_TAB_ICON_DISABLED);
		// Normal symbol
		btnClose.setIcon(CLOSE_TAB_ICON);
		// Button without frame
		btnClose.setBorder(BorderFactory.createEmptyBorder());
		// Remove focus
		btnClose.setFocusable(false);

		// Place objects next to each other 1. title 2. Buttons
		pnlTab.add(lblTitle);
		// The strut keeps 10 pixels between the title and the close button.
		pnlTab.add(Box.createHorizontalStrut(10));
		pnlTab.add(btnClose);
		// Small top margin only
		pnlTab.setBorder(BorderFactory.createEmptyBorder(1, 0, 0, 0));

		// Add custom panel as tab header
		tabbedPane.setTabComponentAt(pos, pnlTab);

		// Action when clicking the button
		ActionListener listener = new ActionListener() {
			// Removing by component rather than by index stays correct after other tabs have been
			// added or removed.
			@Override
			public void actionPerformed(ActionEvent e) {
				tabbedPane.remove(c);
			}
		};
		btnClose.addActionListener(listener);
		// Set as active tab
		tabbedPane.setSelectedComponent(c);
	}

	/**
	 * Order of preference: the thread context loader, then this class's loader, then the system
	 * loader. A null loader means the bootstrap loader.
	 */
	private static ClassLoader findClassLoaderForContext(Class<?> c) {
		ClassLoader context = Thread.currentThread().getContextClassLoader();
		ClassLoader me = c.getClassLoader();
		ClassLoader system = ClassLoader.getSystemClassLoader();
		return (context == null) ? ((me == null) ? system : me) : context;
	}

	/**
	 * Method for creating a JEditorPane of the type used. While the pane is
	 * created, the context class loader of the current thread is set to a
	 * usable class loader and restored afterwards.
	 *
	 * @param type
	 *            the content type of the editor pane
	 * @param text
	 *            the initial text
	 * @return The created JEditorPane object
	 */
	public static JEditorPane createJEditorPane(String type, String text) {
		Thread thread = Thread.currentThread();
		ClassLoader old = thread.getContextClassLoader();
		// JEditorPane looks up editor kits for the content type through the context class loader.
		// A null or unsuitable loader there can break creating HTML or RTF panes.
		thread.setContextClassLoader(findClassLoaderForContext(GuiTools.class));

		JEditorPane editorPane = null;
		try {
			editorPane = new JEditorPane(type, text);
		} finally {
			// The previous loader is restored even if construction throws, so the thread is left
			// as it was.
			thread.setContextClassLoader(old);
		}
		return editorPane;
	}

	/* Variables for the method scaleSwingFontSize and setLookAndFeel */
	private static Map<Object, Object> defaultsMap = new HashMap<>();

	// Last applied scale, applied again when the Look & Feel changes
	private static double currentFontScale = 1;

	/**
	 * Scale font size of JPanels.
	 * <P>
	 * The original values of the defaults are kept, so the scale always refers
	 * to the original font sizes.
	 * </P>
	 * @param scale
	 *            The scale of the font size
	 */
	public static void scaleSwingFontSize(double scale) {
		// Get all keys
		Set<Object> keySet = UIManager.getLookAndFeelDefaults().keySet();
		// Create an array from the set
		Object[] keys = keySet.toArray(new Object[keySet.size()]);
		// Go through the array
		for (Object key: keys) {
			// defaultsMap keeps the first value seen for each key. Later calls scale from those
			// original values, so repeated calls do not compound.
			Object value;
			// If already in the map, take the original value
			if (defaultsMap.containsKey(key)) {
				value = defaultsMap.get(key);
			} else {
				// If not yet in the map, add to the map
				value = UIManager.getLookAndFeelDefaults().get(key);
				defaultsMap.put(key, value);
			}
			// If the key contains a font
			if (key != null && key.toString().toLowerCase().contains("font")) {
				if (value instanceof FontUIResource) {
					FontUIResource fr = (FontUIResource) value;
					// The cast truncates. For example, size 13 at scale 1.5 becomes 19.
					FontUIResource f = new FontUIResource(fr.getFamily(), fr.getStyle(), (int) (fr.getSize() * scale));
					// UIManager.put writes to the developer defaults, which take priority over the
					// Look and Feel defaults that are read here. The originals therefore stay
					// intact.
					UIManager.put(key, f);
				} else if (value instanceof Font) {
					Font font = (Font) value;
					int newSize = (int) (scale * font.getSize());
					font = font.deriveFont((float) newSize);
					UIManager.put(key, font);
				} else {
					// For values that are not fonts, such as lazy values, the currently resolved
					// font is scaled. This may already be a scaled value from an earlier call.
					Font font = UIManager.getFont(key);
					if (font != null) {
						// Calculate a new font size based on the original font
						int newSize = (int) (scale * font.getSize());
						// Create a new font with the same properties, but a
						// different size
						font = font.deriveFont((float) newSize);
						// Save the font with the existing key in the UIManager
						UIManager.put(key, font);
					}
				}
			}
		}
		// Calculate required line height of tables
		FontUIResource fr = (FontUIResource) defaultsMap.get("Table.font");
		// This assumes "Table.font" exists as a FontUIResource. Otherwise the cast throws, or the
		// null causes a NullPointerException.
		int rowHeight = fr.getSize();
		// Set row height of tables
		UIManager.put("Table.rowHeight", (int) (rowHeight * scale + 4));
		// Refresh the scale
		currentFontScale = scale;
	}

	/**
	 * Set Look and Feel and correct text size of input fields. Required if the
	 * font size was scaled in the options.
	 *
	 * @param rootPane
	 *            The root pane component of the interface. Its component tree
	 *            is updated automatically.
	 * @param className
	 *            The class name of the LookAndFeel
	 *
	 * @throws UnsupportedLookAndFeelException
	 *             the unsupported look and feel exception
	 * @throws ClassNotFoundException
	 *             the class not found exception
	 * @throws InstantiationException
	 *             the instantiation exception
	 * @throws IllegalAccessException
	 *             the illegal access exception
	 */
	public static void setLookAndFeel(JRootPane rootPane, String className) throws ClassNotFoundException,
			InstantiationException, IllegalAccessException, UnsupportedLookAndFeelException {
		// Set LookAndFeel
		UIManager.setLookAndFeel(className);
		// Mac OS specific correction
		macOSLookAndFeelFix();
		// Adapt component tree
		SwingUtilities.updateComponentTreeUI(rootPane);
		// Delete Font buffer - otherwise rescaling does not work
		defaultsMap.clear();
		// The cache was cleared so the originals are read fresh from the new Look and Feel. The
		// last scale is then reapplied.
		scaleSwingFontSize(currentFontScale);
	}

	/**
	 * Obtain a mnemonic, a char abbreviation for selection within menus from a
	 * Resources in the ResourceBundle. Thus, the mnemonic used must be part of
	 * the menu entry.
	 *
	 * @param bundle
	 *            the bundle with the keys
	 * @param key
	 *            the key of which the value is to be read
	 * @return - the mnemonic
	 */
	public static int getMnemonicFromResourceBundle(ResourceBundle bundle, String key) {
		try {
			// Get the character from the resource files
			String mnemonic = bundle.getString(key);
			// Return -1 if the assigned name is empty or not available
			if (mnemonic == null || mnemonic.isEmpty()) {
				// getString never returns null, but an empty value is treated like a missing one.
				return -1;
			}
			// Take first character of the mnemonic name
			return mnemonic.charAt(0);
		} catch (MissingResourceException e) {
			// Return -1 if not available
			return -1;
		}
	}

	/**
	 * Sets a mnemonic read from the resource properties.
	 * <P>
	 * Calls getMnemonicFromResourceBundle and sets the mnemonic to the action
	 * if available.
	 * </P>
	 * 
	 * @param action
	 *            - The action to which the action is to be applied.
	 * @param bundlename
	 *            - The name of the resource files
	 * @param key
	 *            - The key of the string to be used as a mnemonic
	 */
	public static void setMnemonic(Action action, String bundlename, String key) {

		// Access resources in the specified language
		ResourceBundle bundle = ResourceBundle.getBundle(bundlename);

		int mnemonic = getMnemonicFromResourceBundle(bundle, key);
		// Callers test for a value greater than 0, so -1 (missing) is skipped. The char is used
		// directly as the key code, which for letters matches only the uppercase value.
		if (mnemonic > 0) {
			action.putValue(Action.MNEMONIC_KEY, mnemonic);
		}
	}
	
	/**
	 * Sets a mnemonic read from the resource properties.
	 * <P>
	 * Calls getMnemonicFromResourceBundle and sets the mnemonic to the JMenu
	 * if available.
	 * </P>
	 * 
	 * @param menu
	 *            the menu to which the action is to be applied
	 * @param bundlename
	 *            the name of the resource files
	 * @param key
	 *            the key of the string to be used as a mnemonic
	 */
	public static void setMnemonic(JMenu menu, String bundlename, String key) {

		// Access resources in the specified language
		ResourceBundle bundle = ResourceBundle.getBundle(bundlename);

		int mnemonic = getMnemonicFromResourceBundle(bundle, key);
		if (mnemonic > 0) {
			menu.setMnemonic(mnemonic);
		}
	}

	/**
	 * Obtain an accelerator or shortcut based to an Action. The resource value
	 * is a comma separated list, for example VK_CTRL,A (CTRL+A) or
	 * VK_CTRL,VK_SHIFT,A (CTRL+SHIFT+A).
	 * 
	 * @param action
	 *            - the Action
	 * @param bundlename
	 *            - the name of the resource bundle
	 * @param key
	 *            - the key in the resource bundle for the menu entry
	 */
	public static void setAccelerator(Action action, String bundlename, String key) {
		// The bundle must exist. A missing bundle throws MissingResourceException from this line,
		// outside the try block.
		ResourceBundle bundle = ResourceBundle.getBundle(bundlename);
		String acceleratorString;

		try {
			// Get the keyboard shortcut from the resource
			acceleratorString = bundle.getString(key);

			// Split at commas into individual numbers/characters
			String[] parts = acceleratorString.split(",");
			// initialize variables
			int keycode = 0;
			// The modifiers are added, so repeating VK_CTRL or VK_SHIFT in the resource would
			// corrupt the mask.
			int modifier = 0;
			// dissect string - does not have to be CTRL but can also be SHIFT
			for (String part : parts) {
				// Only set with one single character, not with VK_
				if (part.length() == 1) {
					// The last single-character part wins. Parts are not trimmed, so " A" with a
					// leading space is ignored.
					keycode = part.charAt(0);
				}

				// CTRL active
				if (part.equals("VK_CTRL")) {
					// Use the operating system specific menu shortcut key
					modifier = modifier + Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
				}
				// Shift key active
				if (part.equals("VK_SHIFT")) {
					// The Ex mask is used, matching getMenuShortcutKeyMaskEx, which is Command on
					// macOS and Ctrl elsewhere.
					modifier = modifier + InputEvent.SHIFT_DOWN_MASK;
				}
			}

			// Set as accelerator key, if set
			if (keycode > 0) {
				// A single character is used as a key code. This matches the virtual key codes for
				// uppercase letters and digits only.
				action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(keycode, modifier));
			}
		} catch (MissingResourceException e) {
			// A missing key leaves the action without an accelerator.
			return;
		}
	}

	/**
	 * Correction of the menu bar under Mac OS.
	 * <P>
	 * Under Mac OS an empty border is set as 'MenuBar.backgroundPainter' if the
	 * LookAndFeel does not have a value for it.
	 * </P>
	 */
	public static void macOSLookAndFeelFix() {
		// For Mac OS
		if (SystemUtils.IS_OS_MAC) {
			// When changed Look and Feel
			if (UIManager.getLookAndFeelDefaults().get("MenuBar.backgroundPainter") == null) {
				// It changes the behavior of the MenuBar if a suitable
				// entry is not available.
				// This concerns the background of the menu bar.
				UIManager.getLookAndFeelDefaults().put("MenuBar.backgroundPainter", BorderFactory.createEmptyBorder());
			}
		}
	}
}
