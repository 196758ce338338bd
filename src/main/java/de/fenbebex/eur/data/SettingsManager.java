package de.fenbebex.eur.data;

import de.fenbebex.datetools.Date;
import de.fenbebex.guitools.CurrentFileListener;
import de.fenbebex.guitools.LastFilesListener;
import de.fenbebex.tools.LoggingManager;
import de.fenbebex.tools.Numbers;
import de.fenbebex.tools.Version;
import de.fenbebex.tools.VersionManager;
import de.fenbebex.xmltools.Attribute;
import de.fenbebex.xmltools.XmlTools;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.UIManager;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * This class manages the settings of the program. It uses parameters
 * initialized with default values which are changed when the program is
 * launched (reading the configuration file) and may be changed by the user
 * (changing the settings).
 */
public class SettingsManager {

    // singleton
    private volatile static SettingsManager instance;
    	
    /**
     * This enum holds the different modes for an automatic saving.
     */
    public static enum AutoSaveMode {
    	/**
    	 * Save the current document in the original file after the given number of seconds.
    	 */
    	REAL_SAVE(0),
    	/**
    	 * Do a backup of the current document to a special directory, not into the original file.
    	 */
    	RECOVERY_ONLY(1);
    	
    	/**
    	 *  the number behind the name of the enum.
    	 */
    	private int modeNumber;
    	
    	AutoSaveMode(int modeNumber) {
    		this.modeNumber = modeNumber;
    	}
    	
    	/**
    	 * Get the number behind the enum name.
    	 * @return the mode number
    	 */
    	public int getModeNumber() {
    		return modeNumber;
    	}
    	
    	/**
    	 * Find the enum that corresponds to the number given.
    	 * @param modeNumber the mode number
    	 * @return the enum found
    	 */
    	public static AutoSaveMode getModeFromNumber(int modeNumber) {
    		// Every number other than 1, including unknown or negative ones, gives REAL_SAVE.
    		switch (modeNumber) {
    			case 1: return RECOVERY_ONLY;
    			case 0:
    			default:
    				return REAL_SAVE;
    		}
    	}
    }
    
    public enum ReceiptInputDefaultButton {
    	NONE(0),
    	SAVE_DONE(1),
    	SAVE_NEXT(2);
    	
    	private int buttonNumber;
    	
    	private ReceiptInputDefaultButton(int nr) {
    		buttonNumber = nr;
    	}
    	
    	public int getButtonNumber() {
    		return buttonNumber;
    	}
    	
    	/**
    	 * Any number other than 1 or 2 gives NONE.
    	 */
    	public static ReceiptInputDefaultButton getButtonFromNumber(int nr) {
    		switch (nr) {
    			case 1: return SAVE_DONE;
    			case 2: return SAVE_NEXT;
    		}
    		return NONE;
    	}
    }
    
    private String currentFilename = null;
    private List<String> lastFilenames = new LinkedList<String>();
    private int maxLastFilenames = 5;
    private boolean useDesktopBrowser = true;
    private String browserPath = "firefox";
    private boolean createLog = false;
    private String logFile = DirectoryManager.homeDir + DirectoryManager.fileSeparator + "jes-protocol.log";
    private String logScope = "de.fenbebex.eur";
    private Level logLevel = Level.OFF;
	private boolean createBackup = true;
	private boolean lookForUpdates = true;
	private boolean useYearTable = false;
	private boolean usePoolTable = true;
	private boolean autoScroll = false;
	private boolean useDepreciationAssistant = true;
	/**
	 * The default is decided by the screen height at class load: under 700 pixels switches netbook
	 * mode on.
	 */
	private boolean netbookMode = (Toolkit.getDefaultToolkit().getScreenSize().height < 700);
	private boolean attachmentsAllowed = false;
	private List<LastFilesListener> lastFilesListeners = new ArrayList<LastFilesListener>();
	private List<CurrentFileListener> currentFileListeners = new ArrayList<CurrentFileListener>();
	private String lastDirectoryUsed = DirectoryManager.homeDir;
	private int autoSaveDelay = 0;
	private AutoSaveMode autoSaveMode = AutoSaveMode.REAL_SAVE;
	private ReceiptInputDefaultButton receiptInputDefaultButton = ReceiptInputDefaultButton.NONE;
	private Date.DateFormat dateFormat = Date.DateFormat.ISO;
	private int attachmentWarningSize = 1048576;
	
	private final String oldSettingsFileName = DirectoryManager.homeDir + DirectoryManager.fileSeparator + ".eursettings.xml";
	private final String newSettingsFileName = DirectoryManager.jesDir + DirectoryManager.fileSeparator + "settings.xml";
	private String fileTypeAssociationCommand = "";
	private Dimension mainWindowSize;
	private Point mainWindowPos;
	private String columnOrder;
	private String toolbarPos;
	private String toolbarIconSize;
	private String lookAndFeel;
	
	private static final String XML_SETTINGS_SETTINGS = "settings";
	private static final String XML_SETTINGS_WINDOW_POSITION = "windowpos";
	private static final String XML_SETTINGS_WINDOW_SIZE = "windowsize";
	private static final String XML_SETTINGS_TOOLBAR_POSITION = "toolbarpos";
	private static final String XML_SETTINGS_TOOLBAR_ICON_SIZE = "toolbariconsize";
	private static final String XML_SETTINGS_LAST_FILES = "lastfiles";
	private static final String XML_SETTINGS_LAST_FILES_FILE = "file";
	private static final String XML_SETTINGS_MAX_LAST_FILES = "maxlastfiles";
	private static final String XML_SETTINGS_LAST_DIRECTORY_USED = "lastdir";
	private static final String XML_SETTINGS_CREATE_BACKUP_FILES = "createbackup";
	private static final String XML_SETTINGS_LOOK_FOR_UPDATES = "lookforupdates";
	private static final String XML_SETTINGS_YEARTABLE = "yeartable";
	private static final String XML_SETTINGS_POOLTABLE = "pooltable";
	private static final String XML_SETTINGS_AUTOSCROLL = "autoscroll";
	private static final String XML_SETTINGS_AUTOSAVE = "autosave";
	private static final String XML_SETTINGS_RECEIPT_INPUT_DEFAULT_BUTTON = "receiptinputdefaultbutton";
	private static final String XML_SETTINGS_AUTOSAVE_MODE = "mode";
	private static final String XML_SETTINGS_DATEFORMAT = "dateformat";
	private static final String XML_SETTINGS_ATTACHMENT_WARNING_SIZE = "maxattachmentsize";
	private static final String XML_SETTINGS_NETBOOK_MODE = "netbookmode";
	private static final String XML_SETTINGS_ATTACHMENTS_ALLOWED = "attachmentsallowed";
	private static final String XML_SETTINGS_USE_DEPRECIATION_ASSISTANT = "usedepreciationassistant";
	private static final String XML_SETTINGS_BROWSER = "browser";
	private static final String XML_SETTINGS_BROWSER_DESKTOP = "desktop";
	private static final String XML_SETTINGS_BROWSER_DESKTOP_YES = "yes";
	private static final String XML_SETTINGS_LOOK_AND_FEEL = "lookandfeel";
	private static final String XML_SETTINGS_LOGGING = "logging";
	private static final String XML_SETTINGS_LOG_ACTIVE = "active";
	private static final String XML_SETTINGS_LOG_ACTIVE_YES = "yes";
	private static final String XML_SETTINGS_LOG_FILE = "logfile";
	private static final String XML_SETTINGS_LOG_SCOPE = "scope";
	private static final String XML_SETTINGS_LOG_LEVEL = "level";
	private static final String XML_SETTINGS_MAINTABLE_COLUMN_ORDER = "columnorder";
	private static final String XML_SETTINGS_FILE_TYPE_ASSOCIATION_COMMAND = "filetypeassociationcommand";
		
	private SettingsManager() {
		// singleton
	}

	/**
	 * Get the (only) instance of a {@code SettingsManager} object. 
	 * @return the only instance of a {@code SettingsManager} object 
	 */
	public static SettingsManager getInstance() {
		// Not synchronized, so two threads calling this at the same time on first use could each
		// create an instance.
		if (instance == null) {
			instance = new SettingsManager();
		}
		return instance;
	}

	/**
	 * Read the settings for JES from the configuration file.
	 */
	public void readSettings() {
    	Logger logger = Logger.getLogger(this.getClass().getName());
        String mainWindowPos = null;
        String mainWindowSize = null;
    	String columnOrder = null;
        String toolbarPos = null;
    	String toolbarIconSize = null;
    	String lookAndFeel = null;
    	String lastDirectoryUsed = null;
    	List<String> lastFilenames = new LinkedList<String>();
    	boolean useDesktopBrowserSettingAppeared = false;
    	boolean useDesktopBrowser = this.useDesktopBrowser;
    	String browserPath = null;
    	XMLStreamReader reader = null;

    	File oldSettings = new File(oldSettingsFileName);
    	String settingsFileName;
    	if (oldSettings.exists()) {
    		settingsFileName = oldSettingsFileName;
    	} else {
    		settingsFileName = newSettingsFileName;
    	}
    	
		try {
    	    XMLInputFactory inputFactory = XMLInputFactory.newInstance();
    	    // the settings file needs no DTD or external entities
    	    inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
    	    inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
    	    // Reads the legacy file in the home directory while it still exists, otherwise the one
    	    // in the JES directory; writeSettings only ever writes the new location, and the
    	    // legacy file is deleted at the end of readSettings.
    	    reader = inputFactory.createXMLStreamReader(new FileInputStream(settingsFileName), "UTF-8");

    	    boolean hasNext;
    	    // Walks the document until the settings start element appears; every value is read
    	    // only from inside that element, and anything outside it is skipped.
    	    do {
    			if (reader.hasName()) {
    				if (reader.isStartElement()) {
    					if (reader.getName().toString().equals(XML_SETTINGS_SETTINGS)) {
    						// main document - read data
    			    	    logger.finer("Found settings data");
    						// Each known child element is tested in turn on the current event; an
    						// element name that matches nothing is stepped over without effect,
    						// and a missing element leaves its default in place.
    						while (reader.hasNext()) {
	    	    	    	    reader.next();
	    	    	    		if (XmlTools.isEndElement(reader, XML_SETTINGS_SETTINGS)) {
	    	    				    break;
	   	    	    			}
	   	    	    	    	if (XmlTools.isStartElement(reader, XML_SETTINGS_WINDOW_POSITION)) {
	  	    	    	    		mainWindowPos = reader.getElementText();
	   	    	    	    	}
	   	    	    	    	if (XmlTools.isStartElement(reader, XML_SETTINGS_WINDOW_SIZE)) {
	  	    	    	    		mainWindowSize = reader.getElementText();
	    	    	    	    }
	    	    	    		if (XmlTools.isStartElement(reader, XML_SETTINGS_MAINTABLE_COLUMN_ORDER)) {
	    	    	    			columnOrder = reader.getElementText();
	    	    	    		}
	    	    	    		if (XmlTools.isStartElement(reader, XML_SETTINGS_TOOLBAR_POSITION)) {
	    	    	    			toolbarPos = reader.getElementText();
	    	    	    		}
	    	    	    		if (XmlTools.isStartElement(reader, XML_SETTINGS_TOOLBAR_ICON_SIZE)) {
	    	    	    			toolbarIconSize = reader.getElementText();
	    	    	    		}
	    	    	    		if (XmlTools.isStartElement(reader, XML_SETTINGS_LOOK_AND_FEEL)) {
	    	    	    			lookAndFeel = reader.getElementText();
	    	    	    		}
	    	    	    		if (XmlTools.isStartElement(reader, XML_SETTINGS_LAST_FILES)) {
	    	    	    			// Collects the file children in document order up to the
	    	    	    			// closing lastfiles element, so index 0 stays the most
	    	    	    			// recently used file as setCurrentFilename keeps it.
	    	    	    			while (reader.hasNext()) {
	    	    	    				reader.next();
	    	    	    				if (XmlTools.isEndElement(reader, XML_SETTINGS_LAST_FILES)) {
	    	    	    					break;
	    	    	    				}
	    	    	    				if (XmlTools.isStartElement(reader, XML_SETTINGS_LAST_FILES_FILE)) {
	    	    	    					lastFilenames.add(reader.getElementText());
	    	    	    				}
	    	    	    			}
	    	    	    		}
	    	    	    		if (XmlTools.isStartElement(reader, XML_SETTINGS_LAST_DIRECTORY_USED)) {
	    	    	    			lastDirectoryUsed = reader.getElementText();
	    	    	    		}
	    	    	    		if (XmlTools.isStartElement(reader, XML_SETTINGS_FILE_TYPE_ASSOCIATION_COMMAND)) {
	    	    	    			fileTypeAssociationCommand = reader.getElementText();
	    	    	    		}
	    	    	    		if (XmlTools.isStartElement(reader, XML_SETTINGS_MAX_LAST_FILES)) {
	    	    	    			setMaxLastFilenames(Numbers.getIntFromString(reader.getElementText(), getMaxLastFilenames()));
	    	    	    		}
	    	    	    		if (XmlTools.isStartElement(reader, XML_SETTINGS_CREATE_BACKUP_FILES)) {
	    	    	    			createBackup = Numbers.getBooleanFromString(reader.getElementText(), true);
	    	    	    		}
	    	    	    		if (XmlTools.isStartElement(reader, XML_SETTINGS_LOOK_FOR_UPDATES)) {
	    	    	    			lookForUpdates = Numbers.getBooleanFromString(reader.getElementText(), true);
	    	    	    		}
	    	    	    		if (XmlTools.isStartElement(reader, XML_SETTINGS_YEARTABLE)) {
	    	    	    			useYearTable = Numbers.getBooleanFromString(reader.getElementText(), false);
	    	    	    		}
	    	    	    		if (XmlTools.isStartElement(reader, XML_SETTINGS_POOLTABLE)) {
	    	    	    			usePoolTable = Numbers.getBooleanFromString(reader.getElementText(), true);
	    	    	    		}
	    	    	    		if (XmlTools.isStartElement(reader, XML_SETTINGS_AUTOSCROLL)) {
	    	    	    			autoScroll = Numbers.getBooleanFromString(reader.getElementText(), false);
	    	    	    		}
	    	    	    		if (XmlTools.isStartElement(reader, XML_SETTINGS_AUTOSAVE)) {
	    	    	    			// A missing mode attribute and any unparsable or unknown
	    	    	    			// number both end in REAL_SAVE, because getModeFromNumber maps
	    	    	    			// everything but 1 to it.
	    	    	    			String mode = XmlTools.getOneSingleAttributeValue(reader, XML_SETTINGS_AUTOSAVE_MODE);
	    	    	    			if (mode == null) {
	    	    	    				autoSaveMode = AutoSaveMode.REAL_SAVE;
	    	    	    			} else {
	    	    	    				autoSaveMode = AutoSaveMode.getModeFromNumber(Numbers.getIntFromString(mode, AutoSaveMode.REAL_SAVE.getModeNumber()));
	    	    	    			}
	    	    	    			// The element text is the delay in seconds; text that is not a
	    	    	    			// number gives 0, which switches auto saving off.
	    	    	    			autoSaveDelay = Numbers.getIntFromString(reader.getElementText(), 0);
	    	    	    		}
	    	    	    		if (XmlTools.isStartElement(reader, XML_SETTINGS_RECEIPT_INPUT_DEFAULT_BUTTON)) {
	    	    	    			// The attribute read here has the same name as its element,
	    	    	    			// matching the empty element writeSettings produces, e.g.
	    	    	    			// <receiptinputdefaultbutton receiptinputdefaultbutton="2"/>
	    	    	    			// gives SAVE_NEXT.
	    	    	    			String nr = XmlTools.getOneSingleAttributeValue(reader, XML_SETTINGS_RECEIPT_INPUT_DEFAULT_BUTTON);
	    	    	    			if (nr == null) {
	    	    	    				receiptInputDefaultButton = ReceiptInputDefaultButton.NONE;
	    	    	    			} else {
	    	    	    				receiptInputDefaultButton = ReceiptInputDefaultButton.getButtonFromNumber(Numbers.getIntFromString(nr, ReceiptInputDefaultButton.NONE.getButtonNumber()));
	    	    	    			}
	    	    	    		}
	    	    	    		if (XmlTools.isStartElement(reader, XML_SETTINGS_DATEFORMAT)) {
	    	    	    			// A missing or unparsable number code falls back to 0 before
	    	    	    			// it is mapped to a date format.
	    	    	    			int numberCode = Numbers.getIntFromString(reader.getElementText(), 0);
	    	    	    			dateFormat = Date.DateFormat.dateFormatFromNumberCode(numberCode);
	    	    	    		}
	    	    	    		if (XmlTools.isStartElement(reader, XML_SETTINGS_ATTACHMENT_WARNING_SIZE)) {
	    	    	    			attachmentWarningSize = Numbers.getIntFromString(reader.getElementText(), this.attachmentWarningSize);
	    	    	    		}
	    	    	    		if (XmlTools.isStartElement(reader, XML_SETTINGS_NETBOOK_MODE)) {
	    	    	    			// An unparsable value keeps the screen-height default, so a
	    	    	    			// screen under 700 pixels high stays in netbook mode.
	    	    	    			netbookMode = Numbers.getBooleanFromString(reader.getElementText(), netbookMode);
	    	    	    		}
	    	    	    		if (XmlTools.isStartElement(reader, XML_SETTINGS_ATTACHMENTS_ALLOWED)) {
	    	    	    			attachmentsAllowed = Numbers.getBooleanFromString(reader.getElementText(), attachmentsAllowed);
	    	    	    		}
	    	    	    		if (XmlTools.isStartElement(reader, XML_SETTINGS_USE_DEPRECIATION_ASSISTANT)) {
	    	    	    			useDepreciationAssistant = Numbers.getBooleanFromString(reader.getElementText(), true);
	    	    	    		}
	    	    	    		// A version element stored by writeSettings is handed to
	    	    	    		// VersionManager as the server version, so an update found in an
	    	    	    		// earlier run is known again at start.
	    	    	    		if (XmlTools.isStartElement(reader, "version")) {
	    	    	    			Version version = Version.readFromXML(reader);
	    	    	    			VersionManager.setServerProgramVersion(version);
	    	    	    		}
	    	    	    		if (XmlTools.isStartElement(reader, XML_SETTINGS_BROWSER)) {
	    	    	    			String browserDesktopAtt = XmlTools.getOneSingleAttributeValue(reader, XML_SETTINGS_BROWSER_DESKTOP);
	    	    	    			// A browser element without the desktop attribute means the
	    	    	    			// configured browser path is used, not the desktop browser.
	    	    	    			if (browserDesktopAtt == null) {
	    	    	    				useDesktopBrowser = false;
	    	    	    			} else {
	    	    	    				useDesktopBrowser = browserDesktopAtt.equals(XML_SETTINGS_BROWSER_DESKTOP_YES);
	    	    	    			}
	    	    	    			browserPath = reader.getElementText();
	    	    	    			// Records that the browser element was present, so the field's
	    	    	    			// default is replaced only when the file actually holds a
	    	    	    			// browser setting.
	    	    	    			useDesktopBrowserSettingAppeared = true;
	    	    	    		}
	    	    	    		if (XmlTools.isStartElement(reader, XML_SETTINGS_LOGGING)) {
	    	    	    			String logActiveAtt = XmlTools.getOneSingleAttributeValue(reader, XML_SETTINGS_LOG_ACTIVE);
	    	    	    			// Logging counts as active only when the active attribute
	    	    	    			// equals "yes"; a missing attribute switches it off.
	    	    	    			if (logActiveAtt == null) {
	    	    	    				createLog = false;
	    	    	    			} else {
	    	    	    				createLog = logActiveAtt.equals(XML_SETTINGS_LOG_ACTIVE_YES);
	    	    	    			}
	    	    	    			// Reads the logging children up to the closing logging
	    	    	    			// element; logfile, scope and level each keep their default
	    	    	    			// when absent.
	    	    	    			while (reader.hasNext()) {
	    	    	    				reader.next();
	    	    	    				if (XmlTools.isEndElement(reader, XML_SETTINGS_LOGGING)) {
		    	    	    				break;
		   	    	    	    		}
	    	    	    				if (XmlTools.isStartElement(reader, XML_SETTINGS_LOG_FILE)) {
	    	    	    					logFile = reader.getElementText();
	    	    	    				}
	    	    	    				if (XmlTools.isStartElement(reader, XML_SETTINGS_LOG_SCOPE)) {
	    	    	    					logScope = reader.getElementText();
	    	    	    				}
	    	    	    				if (XmlTools.isStartElement(reader, XML_SETTINGS_LOG_LEVEL)) {
	    	    	    					String level = reader.getElementText();
	    	    	    					logLevel = LoggingManager.getLogLevelFromName(level);
	    	    	    				}
	    	    	    			}
	    	    	    		}
	    						}
	    					}
	    				}
	    			}
    	    		// Advances by one event so the outer loop can look for the settings element
    	    		// further on, stopping at the end of the stream.
    	    		hasNext = reader.hasNext();
    	    		if (hasNext) {
    	    			reader.next();
    	    		}
    	    	} while (hasNext);
		} catch (XMLStreamException e) {
		} catch (FileNotFoundException e) {
		} finally {
			if (reader != null) {
		    	try {
					reader.close();
				} catch (XMLStreamException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Expects "x,y"; anything other than exactly two comma separated parts leaves the position
		// unset, and a part that is not a number becomes 0, e.g. "120,abc" gives (120, 0).
		if (mainWindowPos != null) {
			String[] pos = mainWindowPos.split(",");
			if (pos.length == 2) {
				Point newWindowPos = new Point(Numbers.getIntFromString(pos[0], 0), Numbers.getIntFromString(pos[1], 0));
				this.mainWindowPos = newWindowPos;
			}
		}
		// Expects "width,height"; a part that is not a number falls back to 400 for the width and
		// 300 for the height, e.g. "abc,600" gives 400 x 600.
		if (mainWindowSize != null) {
			String[] size = mainWindowSize.split(",");
			if (size.length == 2) {
				Dimension newWindowSize = new Dimension(Numbers.getIntFromString(size[0], 400), Numbers.getIntFromString(size[1], 300));
				this.mainWindowSize = newWindowSize;
			}
		}
		if (columnOrder != null) {
			this.columnOrder = columnOrder;
		}
		if (toolbarPos != null) {
			this.toolbarPos = toolbarPos;
		}
		if (toolbarIconSize != null) {
			this.toolbarIconSize = toolbarIconSize;
		}
		if (lookAndFeel != null) {
			this.lookAndFeel = lookAndFeel;
		}
		// The local list is never null, so a file without lastfiles entries replaces the list with
		// an empty one.
		if (lastFilenames != null) {
			this.lastFilenames = lastFilenames;
		}
		if (lastDirectoryUsed != null) {
			this.lastDirectoryUsed = lastDirectoryUsed;
		}
		// Runs after reading, so a lookforupdates value of false in the file suppresses the check.
		if (lookForUpdates) {
			VersionManager.checkForUpdate(false);
		}
		if (useDesktopBrowserSettingAppeared) {
			this.useDesktopBrowser = useDesktopBrowser;
		}
		if (browserPath != null) {
			this.browserPath = browserPath;
		}
		// Goes through the setter so logging is started or stopped with the file, scope and level
		// just read.
		this.setLoggingActive(createLog);
		// Deleting the legacy file only after all values are in memory means the next
		// writeSettings saves them to the new location.
		if (oldSettings.exists()) {
			if (!oldSettings.delete()) {
				System.out.println("Could not delete old settings file");
			}
		}
	}

	/**
	 * Save the settings for JES to the configuration file.
	 */
	public void writeSettings() {
    	Logger logger = Logger.getLogger(this.getClass().getName());
    	XMLOutputFactory factory = XMLOutputFactory.newInstance();
    	XMLStreamWriter writer;
		try {
			writer = factory.createXMLStreamWriter(new FileOutputStream(newSettingsFileName), "UTF-8");
			
        	// Writes the whole file anew each time; the element names must stay equal to those
        	// readSettings looks for.
        	writer.writeStartDocument("UTF-8", "1.0");
        	writer.writeStartElement(XML_SETTINGS_SETTINGS);
        	// Both window position and window size must have been set before saving, because they
        	// are dereferenced here without a null check.
        	XmlTools.writeXmlElement(writer, XML_SETTINGS_WINDOW_POSITION, (int)mainWindowPos.getX() + "," + (int)mainWindowPos.getY(), null);
        	XmlTools.writeXmlElement(writer, XML_SETTINGS_WINDOW_SIZE, (int)mainWindowSize.getWidth() + "," + (int)mainWindowSize.getHeight(), null);
        	if (columnOrder != null) {
        		XmlTools.writeXmlElement(writer, XML_SETTINGS_MAINTABLE_COLUMN_ORDER, columnOrder, null);
        	}
        	if (toolbarPos != null) {
            	XmlTools.writeXmlElement(writer, XML_SETTINGS_TOOLBAR_POSITION, toolbarPos, null);
        	}
        	XmlTools.writeXmlElement(writer, XML_SETTINGS_TOOLBAR_ICON_SIZE, toolbarIconSize, null);
        	// Stores the class name of the look and feel actually installed, not the lookAndFeel
        	// field.
        	XmlTools.writeXmlElement(writer, XML_SETTINGS_LOOK_AND_FEEL, UIManager.getLookAndFeel().getClass().getName(), null);
        	writer.writeStartElement(XML_SETTINGS_LAST_FILES);
        	if (logger.isLoggable(Level.FINER)) {
            	logger.finer("Last files: " + lastFilenames);
        	}
        	
        	int i = 0;
        	for (String name : lastFilenames) {
    	    	// Writes at most maxLastFilenames entries, the most recent first, and skips null
    	    	// names; e.g. with 7 names and a maximum of 5 only the first five are written.
    	    	if (i++ >= maxLastFilenames) {
    	    		break;
    	    	}
    	    	if (name != null) {
    	    		XmlTools.writeXmlElement(writer, XML_SETTINGS_LAST_FILES_FILE, name, null);
    	    	}
        	}
        	writer.writeEndElement();
        	XmlTools.writeXmlElement(writer, XML_SETTINGS_MAX_LAST_FILES, getMaxLastFilenames(), null);
        	XmlTools.writeXmlElement(writer, XML_SETTINGS_CREATE_BACKUP_FILES, doCreateBackup(), null);
        	XmlTools.writeXmlElement(writer, XML_SETTINGS_BROWSER, getBrowserPath(), new Attribute[] {new Attribute(XML_SETTINGS_BROWSER_DESKTOP, doUseDesktopBrowser())});
        	XmlTools.writeXmlElement(writer, XML_SETTINGS_LOOK_FOR_UPDATES, doLookForUpdates(), null);
        	XmlTools.writeXmlElement(writer, XML_SETTINGS_YEARTABLE, doUseYearTable(), null);
        	XmlTools.writeXmlElement(writer, XML_SETTINGS_POOLTABLE, doUsePoolsTable(), null);
        	XmlTools.writeXmlElement(writer, XML_SETTINGS_AUTOSCROLL, doAutoScroll(), null);
        	XmlTools.writeXmlElement(writer, XML_SETTINGS_AUTOSAVE, getAutoSaveDelay(), new Attribute[] {new Attribute(XML_SETTINGS_AUTOSAVE_MODE, autoSaveMode.getModeNumber())});
        	XmlTools.writeXmlElement(writer, XML_SETTINGS_DATEFORMAT, getDateFormat().getNumberCode(), null);
        	XmlTools.writeXmlElement(writer, XML_SETTINGS_ATTACHMENT_WARNING_SIZE, getAttachmentWarningSize(), null);
        	XmlTools.writeXmlElement(writer, XML_SETTINGS_NETBOOK_MODE, useNetbookMode(), null);
        	XmlTools.writeXmlElement(writer, XML_SETTINGS_ATTACHMENTS_ALLOWED, attachmentsAllowed(), null);
        	XmlTools.writeXmlElement(writer, XML_SETTINGS_USE_DEPRECIATION_ASSISTANT, useDepreciationAssistant(), null);
        	XmlTools.writeXmlElement(writer, XML_SETTINGS_LAST_DIRECTORY_USED, getLastDirectoryUsed(), null);
        	XmlTools.writeXmlElement(writer, XML_SETTINGS_FILE_TYPE_ASSOCIATION_COMMAND, getFileTypeAssociationCommand(), null);
        	
        	// Stored as an empty element carrying the button number as an attribute of the same
        	// name, which is the form readSettings expects.
        	writer.writeEmptyElement(XML_SETTINGS_RECEIPT_INPUT_DEFAULT_BUTTON);
        	writer.writeAttribute(XML_SETTINGS_RECEIPT_INPUT_DEFAULT_BUTTON, Integer.toString(receiptInputDefaultButton.getButtonNumber()));
        	
        	// The server version is written only while an update is available, so it can be
        	// reported again on the next start.
        	if (VersionManager.isUpdateAvailable()) {
	        	Version version = VersionManager.getServerProgramVersion();
	        	
	        	// We are (re)writing the version that is newer according to the remote server.
	        	if (version != null) {
	        		version.writeToXml(writer);
	        	}
        	}
        	writer.writeStartElement(XML_SETTINGS_LOGGING);
        	// The active attribute is left out when logging is off, which readSettings reads as
        	// inactive.
        	if (createLog) {
        		writer.writeAttribute(XML_SETTINGS_LOG_ACTIVE, XML_SETTINGS_LOG_ACTIVE_YES);
        	}
        	XmlTools.writeXmlElement(writer, XML_SETTINGS_LOG_FILE, logFile, null);
        	XmlTools.writeXmlElement(writer, XML_SETTINGS_LOG_SCOPE, logScope, null);
        	XmlTools.writeXmlElement(writer, XML_SETTINGS_LOG_LEVEL, logLevel.getName(), null);
        	writer.writeEndElement();	// logging
        	writer.writeEndElement();	// settings
        	
        	writer.writeEndDocument();

        	writer.flush();
        	writer.close();
		} catch (FileNotFoundException e) {
			LoggingManager.logException(this.getClass(), e);
		} catch (XMLStreamException e) {
			LoggingManager.logException(this.getClass(), e);
			// On a write error, logs at the finest level whether the file and its directory are
			// writable, to help find the cause.
			File f = new File(newSettingsFileName);
        	logger.finest("name = " + newSettingsFileName);
        	logger.finest("canWrite = " + f.canWrite());
        	logger.finest("parentDir.canWrite = " + f.getParentFile().canWrite());
		}
	}
	
	/**
	 * This method returns a list with the filenames that were loaded last.
	 * @return the filenames that were loaded last.
	 */
	public String[] getLastFilenames() {
		String[] filenames = new String[lastFilenames.size()];
		int i = 0;
		for (String filename : lastFilenames) {
			filenames[i++] = filename;
		}
		return filenames;
	}
	
	/**
	 * Get the maximum number of filenames that were loaded last beyond which the oldest filenames are dropped from the list of last files.
	 * @return the maximum number of filenames that were loaded last 
	 */
	public int getMaxLastFilenames() {
		return maxLastFilenames;
	}
	
	/**
	 * Set the maximum number of filenames that were loaded last beyond which the oldest filenames are dropped from the list of last files.
	 * @param maxLastFilenames the maximum number of filenames that were loaded last
	 */
	public void setMaxLastFilenames(int maxLastFilenames) {
		this.maxLastFilenames = maxLastFilenames;
	}
	
	/**
	 * This method returns the filename of the file that has been loaded last
	 * and still exists.
	 * 
	 * @return the filename of the file that has been loaded last
	 */
	public String getLastOpenFile() {
		// The list is ordered newest first, so this returns the most recent file that still exists
		// on disk, or null when none of them exists.
		for (int i = 0; i < lastFilenames.size(); i++) {
			String filename = lastFilenames.get(i);
			File f = new File(filename);
			if (f.exists()) {
				return filename;
			}
		}
		return null;
	}

	/**
	 * Get the filename of the file that is currently being edited.
	 * @return the filename of the file that is currently being edited
	 */
	public String getCurrentFilename() {
		return currentFilename;
	}

	/**
	 * Set the filename of the file that is currently being edited. This is
	 * not the place to do a loading of the file! This just sets the info
	 * that can used to display the name of the current file or save it again.
	 * @param newFilename the filename of the file that is currently being edited
	 */
	public void setCurrentFilename(String newFilename) {
		this.currentFilename = newFilename;
		// Moves the name to the front instead of keeping a duplicate, so the list stays free of
		// repeats with the newest name at index 0.
		if (lastFilenames.contains(newFilename)) {
			lastFilenames.remove(lastFilenames.indexOf(newFilename));
		}
		// The list itself is not cut to maxLastFilenames here; only writeSettings applies that
		// limit.
		lastFilenames.add(0, newFilename);
		fireLastFilesChanged();
		fireCurrentFileChanged(newFilename);
	}

	/**
	 * Does the user want to create a line by line backup-file (*.bak)
	 * when saving?
	 * @return <code>true</code> if a line by line backup-file is created when saving
	 */
	public boolean doCreateBackup() {
		return createBackup;
	}
	
	/**
	 * Set the flag that will determine whether a line by line backup-file (*.bak) is created or not when saving.
	 * @param createBackup create a line by line backup-file if <code>true</code>
	 */
	public void setCreateBackup(boolean createBackup) {
		this.createBackup = createBackup;
	}
	
	/**
	 * Does the program use the desktop browser for help or the browser
	 * that is specified in {@link #getBrowserPath() browserPath}? 
	 * @return <code>true</code> if the program uses the desktop browser for help
	 */
	public boolean doUseDesktopBrowser() {
		return useDesktopBrowser;
	}

	/**
	 * Set the flag that determines whether JES shall use the browser specified in {@link #getBrowserPath() browserPath}
	 * or the one that is associated with the desktop on this computer.
	 * @param useDesktopBrowser use the desktop browser if <code>true</code>, or {@link #getBrowserPath() browserPath}
	 */
	public void setUseDesktopBrowser(boolean useDesktopBrowser) {
		this.useDesktopBrowser = useDesktopBrowser;
	}

	/**
	 * Get the path of a browser executable to be used for displaying help pages
	 * if {@link #doUseDesktopBrowser() useDesktopBrowser} is <code>false</code>. 
	 * @return the path of a browser executable to be used
	 */
	public String getBrowserPath() {
		return browserPath;
	}

	/**
	 * Set the path of a browser executable to be used for displaying help pages
	 * if {@link #doUseDesktopBrowser() useDesktopBrowser} is <code>false</code>.
	 * @param browserPath the path of a browser executable to be used
	 */
	public void setBrowserPath(String browserPath) {
		this.browserPath = browserPath;
	}

	/**
	 * Should a new version of JES be looked for?
	 * @return <code>true</code> if a new version of JES shall be looked for
	 */
	public boolean doLookForUpdates() {
		return lookForUpdates;
	}

	/**
	 * Set the flag that determines whether a new version of JES shall be looked for.
	 * @param lookForUpdates look for a new version of JES if <code>true</code>
	 */
	public void setLookForUpdates(boolean lookForUpdates) {
		this.lookForUpdates = lookForUpdates;
	}
	
	/**
	 * Does the user want an additional table showing the pools?
	 * @return <code>true</code> if the user wants an additional table showing the pools.
	 */
	public boolean doUsePoolsTable() {
		return usePoolTable;
	}
	
	/**
	 * Set the flag that determines whether a table showing the pools is displayed in the lower part of the main window. 
	 * @param poolTable display a list with pools in the lower part of the main window if <code>true</code>
	 */
	public void setUsePoolsTable(boolean poolTable) {
		this.usePoolTable = poolTable;
	}
	
	/**
	 * Does the user want an additional table showing the income accounts and gross income for each year?
	 * @return <code>true</code> if the user wants an additional table showing the income accounts and gross income for each year.
	 */
	public boolean doUseYearTable() {
		return useYearTable;
	}
	
	/**
	 * Set the flag that determines whether the tables displaying income accounts and gross income for each year should be shown. 
	 * @param yearTable if <code>true</code>, show the tables displaying income accounts and gross income for each year.
	 */
	public void setUseYearTable(boolean yearTable) {
		this.useYearTable = yearTable;
	}
	
	/**
	 * Does JES scroll automatically to the next or top income during data entry? 
	 * @return <code>true</code> if JES automatically scrolls to the next or top income during data entry
	 */
	public boolean doAutoScroll() {
		return autoScroll;
	}

	/**
	 * Set the flag that determines whether JES automatically scrolls to the next or top income during data entry. 
	 * @param autoScroll scroll automatically to the next or top income if <code>true</code>
	 */
	public void setAutoScroll(boolean autoScroll) {
		this.autoScroll = autoScroll;
	}

	/**
	 * Register an object implementing {@link LastFilesListener} which has
	 * to provide the method {@link LastFilesListener#lastFilesChanged(String[]) lastFilesChanged(String[] filenames)}
	 * for receiving the last used filenames.
	 * @param listener an object implementing {@link LastFilesListener}
	 */
	public void addLastFilesChangedListener(LastFilesListener listener) {
		lastFilesListeners.add(listener);
	}
	
	/**
	 * Remove a listener object from the list with listeners that get informed about changes of the filenames last used.
	 * @param listener the listener object to be removed
	 */
	public void removeLastFilesChangedListener(LastFilesListener listener) {
		lastFilesListeners.remove(listener);
	}
	
	/**
	 * Called when a last-files-changed-event has to be fired.
	 * Loop through the list of objects implementing {@link LastFilesListener}
	 * and call their
	 * {@link LastFilesListener#lastFilesChanged(String[]) lastFilesChanged([]param)}
	 * methods.
	 */
	public void fireLastFilesChanged() {
		// Listeners get a copy of the list as an array, so changing it does not alter the stored
		// list.
		String[] param = new String[lastFilenames.size()];
		int i = 0;
		for (String filename : lastFilenames) {
			param[i++] = filename;
		}
		for (LastFilesListener listener : lastFilesListeners) {
			listener.lastFilesChanged(param);
		}
	}

	/**
	 * Register an object implementing {@link CurrentFileListener} which has
	 * to provide the method {@link CurrentFileListener#updateCurrentFileInfo(String) updateCurrentFileInfo(String filename)}
	 * for receiving the current filename.
	 * @param listener an object implementing {@link CurrentFileListener}
	 */
	public void addCurrentFileListener(CurrentFileListener listener) {
		currentFileListeners.add(listener);
	}
	
	/**
	 * Remove a listener object from the list with listeners that get informed about changes of the current filename.
	 * @param listener the listener object to be removed
	 */
	public void removeCurrentFileListener(CurrentFileListener listener) {
		currentFileListeners.remove(listener);
	}
	
	/**
	 * Called when a current-file-changed-event has to be fired.
	 * Loop through the list of objects implementing {@link CurrentFileListener}
	 * and call their
	 * {@link CurrentFileListener#updateCurrentFileInfo(String) updateCurrentFileInfo(file)}
	 * methods.
	 * @param currentFile the filename of the file that is currently being edited
	 */
	public void fireCurrentFileChanged(String currentFile) {
		for (CurrentFileListener listener : currentFileListeners) {
			listener.updateCurrentFileInfo(currentFile);
		}
	}

	/**
	 * Is the creation of logfiles on?
	 * @return <code>true</code> when a logfile of the current user's actions is generated
	 */
	public boolean isLoggingActive() {
		return createLog;
	}
	
	/**
	 * Activate or deactivate the creation of logfiles.
	 * Activate (or deactivate) JES logging according to loggingActive. 
	 * @param loggingActive flag if logging shall be active
	 */
	public void setLoggingActive(boolean loggingActive) {
		createLog = loggingActive;
		if (createLog) {
			// Uses the log file, level and scope held at this moment, so set those first when
			// switching logging on.
			LoggingManager.setupLogging(SettingsManager.getInstance().getLogFile(), SettingsManager.getInstance().getLogLevel(), SettingsManager.getInstance().getLogScope());
		} else {
			LoggingManager.stopLogging();
		}
	}
	
	/**
	 * Return the filename of the log file.
	 * @return the filename of the log file
	 */
	public String getLogFile() {
		return logFile;
	}
	
	/**
	 * Set the filename of the log file.
	 * @param logFile the filename of the log file
	 */
	public void setLogFile(String logFile) {
		this.logFile = logFile;
	}
	
	/**
	 * Get the scope/filter for the log file.
	 * @return the scope/filter for the log file
	 */
	public String getLogScope() {
		return logScope;
	}

	/**
	 * Set the scope for the logfile.
	 * @param logScope the scope/filter to be used for logging
	 */
	public void setLogScope(String logScope) {
		this.logScope = logScope;
	}
	
	/**
	 * Get the level or granularity of logging.
	 * @return the level or granularity of logging
	 */
	public Level getLogLevel() {
		return logLevel;
	}
	
	/**
	 * Set the level or granularity of logging.
	 * @param logLevel the level or granularity of logging
	 */
	public void setLogLevel(Level logLevel) {
		this.logLevel = logLevel;
	}

	/**
	 * Should the depreciation assistant be used?
	 * @return <code>true</code> if the depreciation assistant shall be used
	 */
	public boolean useDepreciationAssistant() {
		return useDepreciationAssistant;
	}

	/**
	 * Set the flag that determines whether the depreciation assistant shall be used
	 * @param useDepreciationAssistant if <code>true</code> the depreciation assistant will be used
	 */
	public void setUseDepreciationAssistant(boolean useDepreciationAssistant) {
		this.useDepreciationAssistant = useDepreciationAssistant;
	}

	/**
	 * Get the flag that indicates whether the main window shall be optimized for a small screen (e.g. netbook)
	 * @return <code>true</code> if the main window shall be optimized for a small screen
	 */
	public boolean useNetbookMode() {
		return netbookMode;
	}

	/**
	 * Set the flag that indicates whether the main window shall be optimized for a small screen (e.g. netbook)
	 * @param netbookMode if <code>true</code> the main window shall be optimized for a small screen
	 */
	public void setNetbookMode(boolean netbookMode) {
		this.netbookMode = netbookMode;
	}

	/**
	 * Get the flag that determines whether attachments for booked entries shall be allowed.
	 * @return <code>true</code> if attachments for booked entries are allowed
	 */
	public boolean attachmentsAllowed() {
		return attachmentsAllowed;
	}

	/**
	 * Set the flag that determines whether attachments for booked entries shall be allowed.
	 * @param attachmentsAllowed if <code>true</code> attachments for booked entries are allowed
	 */
	public void setAttachmentsAllowed(boolean attachmentsAllowed) {
		this.attachmentsAllowed = attachmentsAllowed;
	}

	/**
	 * Get the delay for auto saving in seconds. Return 0 if auto saving is switched off.
	 * @return the delay in seconds between two saves
	 */
	public int getAutoSaveDelay() {
		return autoSaveDelay;
	}

	/**
	 * Set the delay for auto saving in seconds. Use 0 to switch off auto saving.
	 * @param autoSaveDelay the delay in seconds between two saves
	 */
	public void setAutoSaveDelay(int autoSaveDelay) {
		this.autoSaveDelay = autoSaveDelay;
	}

	/**
	 * Get the date format to be used for new incomes.
	 * @return the date format to be used for new incomes 
	 */
	public Date.DateFormat getDateFormat() {
		return dateFormat;
	}

	/**
	 * Set the date format to be used for new incomes.
	 * @param dateFormat the date format to be used for new incomes.
	 */
	public void setDateFormat(Date.DateFormat dateFormat) {
		this.dateFormat = dateFormat;
	}

	/**
	 * Get the size of attachments in bytes from which on a warning is shown
	 * @return the size of attachments in bytes from which on a warning is shown
	 */
	public int getAttachmentWarningSize() {
		return attachmentWarningSize;
	}

	/**
	 * Set the size of attachments in bytes from which on a warning is shown
	 * @param attachmentWarningSize the size of attachments in bytes from which on a warning is shown
	 */
	public void setAttachmentWarningSize(int attachmentWarningSize) {
		this.attachmentWarningSize = attachmentWarningSize;
	}

	public AutoSaveMode getAutoSaveMode() {
		return autoSaveMode;
	}

	public void setAutoSaveMode(AutoSaveMode mode) {
		autoSaveMode = mode;
	}

	public ReceiptInputDefaultButton getReceiptInputDefaultButton() {
		return receiptInputDefaultButton;
	}

	public void setReceiptInputDefaultButton(ReceiptInputDefaultButton button) {
		receiptInputDefaultButton = button;
	}

	/**
	 * Get the last directory that has been used by the user
	 * @return the lastDirectoryUsed
	 */
	public String getLastDirectoryUsed() {
		return lastDirectoryUsed;
	}

	/**
	 * Set the last directory that has been used by the user
	 * @param lastDirectoryUsed the last directory that has been used by the user
	 */
	public void setLastDirectoryUsed(String lastDirectoryUsed) {
		this.lastDirectoryUsed = lastDirectoryUsed;
	}

	/**
	 * Get the command that JES can use to launching the operating system's own software associated with file types.
	 * @return the command that JES can use to launching the operating system's own software associated with file types
	 */
	public String getFileTypeAssociationCommand() {
		return fileTypeAssociationCommand;
	}

	/**
	 * Set the command that JES can use to launching the operating system's own software associated with file types.
	 * <ul><li>Example command for Windows: {@code rundll32 SHELL32.DLL,ShellExec_RunDLL}</li>
	 * <li>Example command for Linux: {@code kde-open}</li></ul>
	 * @param fileTypeAssociationCommand the command that JES can use
	 */
	public void setFileTypeAssociationCommand(String fileTypeAssociationCommand) {
		this.fileTypeAssociationCommand = fileTypeAssociationCommand;
	}

	/**
	 * Get the size of the main application window.
	 * @return the size of the main application window
	 */
	public Dimension getMainWindowSize() {
		return mainWindowSize;
	}

	/**
	 * Set the size of the main application window.
	 * @param mainWindowSize the size of the main application window
	 */
	public void setMainWindowSize(Dimension mainWindowSize) {
		this.mainWindowSize = mainWindowSize;
	}

	/**
	 * Get the position of the main application window.
	 * @return the position of the main application window
	 */
	public Point getMainWindowPos() {
		return mainWindowPos;
	}

	/**
	 * Set the position of the main application window.
	 * @param mainWindowPos the position of the main application window
	 */
	public void setMainWindowPos(Point mainWindowPos) {
		this.mainWindowPos = mainWindowPos;
	}

	/**
	 * Get the column order of the table that shows the list of income entries.
	 * @return the column order of the table that shows the list of income entries (columns separated by commas)
	 */
	public String getColumnOrder() {
		return columnOrder;
	}

	/**
	 * Set the column order of the table that shows the list of income entries.
	 * @param columnOrder the column order of the table that shows the list of income entries (columns separated by commas)
	 */
	public void setColumnOrder(String columnOrder) {
		this.columnOrder = columnOrder;
	}

	/**
	 * Get the position of the toolbar.
	 * @return the position of the toolbar
	 */
	public String getToolbarPos() {
		return toolbarPos;
	}

	/**
	 * Set the position of the toolbar.
	 * @param toolbarPos the position of the toolbar
	 */
	public void setToolbarPos(String toolbarPos) {
		this.toolbarPos = toolbarPos;
	}

	/**
	 * Get the size of the toolbar symbols.
	 * @return the size of the toolbar symbols (diameter in pixels)
	 */
	public String getToolbarIconSize() {
		return toolbarIconSize;
	}

	/**
	 * Set the size of the toolbar symbols.
	 * @param toolbarIconSize the size of the toolbar symbols (diameter in pixels)
	 */
	public void setToolbarIconSize(int toolbarIconSize) {
		// The size is stored as text, the form in which it is written to and read from the
		// settings file.
		this.toolbarIconSize = Integer.toString(toolbarIconSize);
	}

	/**
	 * Get the look and feel to be used for displaying the GUI.
	 * @return the look and feel to be used for displaying the GUI
	 */
	public String getLookAndFeel() {
		return lookAndFeel;
	}

	/**
	 * Set the look and feel to be used for displaying the GUI.
	 * @param lookAndFeel the look and feel to be used for displaying the GUI
	 */
	public void setLookAndFeel(String lookAndFeel) {
		this.lookAndFeel = lookAndFeel;
	}
	
}
