package de.fenbebex.eur.data;

import de.fenbebex.csvtools.CsvFieldPrefix;
import de.fenbebex.csvtools.CsvFieldSeparator;
import de.fenbebex.datetools.Date;
import de.fenbebex.datetools.Range;
import de.fenbebex.eur.data.date.TimeFrameSelector;
import de.fenbebex.eur.data.gui.LastFilesListener;
import de.fenbebex.eur.gui.JesFileChooser;
import de.fenbebex.eur.gui.SelectionListProvider;
import de.fenbebex.eur.gui.toolbar.ToolbarConfiguration;
import de.fenbebex.eur.gui.tooltip.ReceiptTooltip;
import de.fenbebex.eur.output.HtmlAccessType;
import de.fenbebex.eur.receipt.formatter.ReceiptOutputOptions;
import de.fenbebex.guitools.AntiAliasingType;
import de.fenbebex.guitools.CurrentFileListener;
import de.fenbebex.guitools.components.EnhancedJToolBar.IconSize;
import de.fenbebex.tools.LoggingManager;
import de.fenbebex.tools.Numbers;
import de.fenbebex.tools.Version;
import de.fenbebex.tools.VersionManager;
import de.fenbebex.tools.enums.EnumSetUtils;
import de.fenbebex.tools.settings.AbstractSettingsManager;
import de.fenbebex.xmltools.Attribute;
import de.fenbebex.xmltools.XmlTools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.SortOrder;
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
public class SettingsManager extends AbstractSettingsManager implements SelectionListProvider<Range> {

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
    
    /**
     * How the date of a new receipt is preset: today, or the latest date already used.
     */
    public enum DatePresetMode {
    	TODAY,
    	MAX_USED
    }
    
    private String currentFilename = null;
    private List<String> lastFilenames = new LinkedList<String>();
    private int maxLastFilenames = 5;
    private boolean useDesktopBrowser = true;
    private String browserPath = "firefox";
    private boolean createLog = false;
    private String logFile = DirectoryManager.HOME_DIR + DirectoryManager.FILE_SEPARATOR + "jes-protocol.log";
    private String logScope = "de.fenbebex.eur";
    private Level logLevel = Level.OFF;
	private boolean useYearTable = false;
	private boolean usePoolTable = true;
	private List<LastFilesListener> lastFilesListeners = new ArrayList<LastFilesListener>();
	private List<CurrentFileListener> currentFileListeners = new ArrayList<CurrentFileListener>();
	private String lastDirectoryUsed = DirectoryManager.HOME_DIR;
	private int autoSaveDelay = 0;
	private AutoSaveMode autoSaveMode = AutoSaveMode.REAL_SAVE;
	private ReceiptInputDefaultButton receiptInputDefaultButton = ReceiptInputDefaultButton.NONE;
	private Date.DateFormat dateFormat = Date.DateFormat.ISO;
	private int attachmentWarningSize = 1048576;
	
	private final String oldSettingsFileName = DirectoryManager.HOME_DIR + DirectoryManager.FILE_SEPARATOR + ".eursettings.xml";
	private final String newSettingsFileName = DirectoryManager.JES_DIR + DirectoryManager.FILE_SEPARATOR + "settings.xml";
	private String fileTypeAssociationCommand = "";
	private Dimension mainWindowSize;
	private Point mainWindowPos;
	private String columnOrder;
	private String toolbarPos = BorderLayout.NORTH;
	private IconSize toolbarIconSize = IconSize.LARGE;
	private String lookAndFeel;
	private final SearchesManager searchesManager = new SearchesManager();
	private DirectoryServiceMapper directoryServiceMapper = new DirectoryServiceMapper();
	private List<Range> timeFrames = new ArrayList<Range>();
	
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
	private static final String XML_SETTINGS_TIMEFRAMES = "timeframes";

	// Keys of the key/value settings; the settings panels bind some of them by these names.
	private static final String KEY_CREATE_BACKUP = "de.fenbebex.eur.createbackup";
	private static final String KEY_LOOK_FOR_UPDATES = "de.fenbebex.eur.updates.lookforupdates";
	private static final String KEY_ASK_FOR_UPDATE_CHECK = "de.fenbebex.eur.updates.askforautomaticcheck";
	private static final String KEY_AUTOSCROLL = "com.example.eur.gui.autoscroll";
	private static final String KEY_USE_DEPRECIATION_ASSISTANT = "com.example.eur.gui.use.depreciationassistant";
	private static final String KEY_NETBOOK_MODE = "com.example.eur.gui.netbookmode";
	private static final String KEY_ATTACHMENTS_ALLOWED = "de.fenbebex.eur.gui.attachment.allowed";
	private static final String KEY_RECORD_RECEIPT_HISTORY = "com.example.eur.recordreceipthistory";
	private static final String KEY_DIAGNOSTIC_ACTIVE = "de.fenbebex.eur.diagnostic.active";
	private static final String KEY_DIAGNOSTIC_ALLOWED = "de.fenbebex.eur.diagnostic.allowed";
	private static final String KEY_RECAP_STATEMENT = "com.example.eur.gui.recapstmt";
	private static final String KEY_TAGLIST = "com.example.eur.gui.taglist";
	private static final String KEY_TAGLIST_COLLAPSED = "de.fenbebex.eur.gui.taglist.collapsed";
	private static final String KEY_REUSE_RECEIPT_TEMPLATES = "de.fenbebex.eur.gui.receiptinput.reusetemplates";
	private static final String KEY_AUTO_COLUMN_WIDTH = "de.fenbebex.eur.gui.maintable.autocolumnwidth";
	private static final String KEY_STORE_FILE_CHOOSER_SIZE = "de.fenbebex.eur.gui.filechooser.store.windowsize";
	private static final String KEY_STORE_RECEIPT_INPUT_POS = "de.fenbebex.eur.gui.receiptinput.store.windowpos";
	private static final String KEY_STORE_RECEIPT_INPUT_SIZE = "de.fenbebex.eur.gui.receiptinput.store.windowsize";
	private static final String KEY_USE_DEFAULT_SORT_ORDER = "com.example.gui.sort.usedefault";
	private static final String KEY_SORT_ORDER = "de.fenbebex.eur.gui.sort.order";
	private static final String KEY_SORT_COLUMN = "de.fenbebex.eur.gui.sort.column";
	private static final String KEY_WINDOWS_MENU = "com.example.eur.gui.mainwindow.windowsmenu";
	private static final String KEY_OPEN_IN_NEW_WINDOW = "com.example.gui.open.newwindow";
	private static final String KEY_EXTENDABLE_TIMEFRAME_DIALOG_FOR_TAX = "com.example.eur.gui.use.extendabletimeframedialogfortax";
	private static final String KEY_VAT_ROUNDING = "de.fenbebex.eur.calculation.vatrounding";
	private static final String KEY_PROPORTIONAL_ACCOUNT_SUMS = "de.fenbebex.eur.calculation.proportionalaccountsums";
	private static final String KEY_SHOW_TOOLTIP = "de.fenbebex.eur.gui.tooltip.";
	private static final String KEY_DATE_PRESET_MODE = "de.fenbebex.eur.gui.receiptinput.datepreset";
	private static final String KEY_ANTI_ALIASING = "de.fenbebex.eur.gui.antialiasing";
	private static final String KEY_FONT_SCALE = "de.fenbebex.eur.gui.fontscale";
	private static final String KEY_HTML_ACCESS_TYPE = "de.fenbebex.eur.output.htmlaccess";
	private static final String KEY_FILE_VIEW_TYPE = "de.fenbebex.eur.gui.filechooser.viewtype";
	private static final String KEY_FILE_CHOOSER_SIZE = "de.fenbebex.eur.gui.filechooser.windowsize";
	private static final String KEY_CSV_FIELD_SEPARATOR = "de.fenbebex.eur.csv.separator";
	private static final String KEY_CSV_FIELD_PREFIX = "de.fenbebex.eur.csv.prefix";
	private static final String KEY_CSV_NUMBER_FORMAT = "de.fenbebex.eur.csv.numberformat";
	private static final String KEY_CSV_DATE_FORMAT = "de.fenbebex.eur.csv.dateformat";
	private static final String KEY_SCREEN_DECIMAL_SEPARATOR = "de.fenbebex.eur.numbers.screen.decimal";
	private static final String KEY_SCREEN_GROUPING_SEPARATOR = "de.fenbebex.eur.numbers.screen.grouping";
	private static final String KEY_REPORT_DECIMAL_SEPARATOR = "de.fenbebex.eur.numbers.report.decimal";
	private static final String KEY_REPORT_GROUPING_SEPARATOR = "de.fenbebex.eur.numbers.report.grouping";
	private static final String KEY_TIMEFRAME_VAT = "de.fenbebex.eur.timeframe.vat";
	private static final String KEY_TIMEFRAME_RECAP_STMT = "de.fenbebex.eur.timeframe.recapstmt";
	private static final String KEY_TIMEFRAME_RECEIPT_LIST = "de.fenbebex.eur.timeframe.receiptlist";
	private static final String KEY_TIMEFRAME_ACCOUNT_SUMS = "de.fenbebex.eur.timeframe.accountsums";
	private static final String KEY_RECEIPT_OUTPUT_OPTIONS = "de.fenbebex.eur.output.receiptoptions";
	private static final String KEY_LAST_USED_RECEIPT_INPUT = "de.fenbebex.eur.gui.receiptinput.lastused";
	private static final String KEY_RECEIPT_INPUT_POS = "de.fenbebex.eur.gui.receiptinput.windowpos";
	private static final String KEY_RECEIPT_INPUT_SIZE = "de.fenbebex.eur.gui.receiptinput.windowsize";
	private static final String KEY_PERCENT_ACCOUNT_1 = "de.fenbebex.eur.gui.receiptinput.percent.account1";
	private static final String KEY_PERCENT_ACCOUNT_2 = "de.fenbebex.eur.gui.receiptinput.percent.account2";
	private static final String KEY_PERCENT_SLIDER = "de.fenbebex.eur.gui.receiptinput.percent.slider";
	private static final String KEY_INDEPENDENT_PAYMENTS_COLUMN_WIDTHS = "de.fenbebex.eur.gui.receiptinput.independent.columnwidths";
	private static final String KEY_SEARCH_DIVIDER_LOCATION = "de.fenbebex.eur.gui.search.dividerlocation";
	private static final String KEY_COLUMN_WIDTH_MAPPING = "de.fenbebex.eur.gui.maintable.columnwidths";
	private static final String KEY_TOOLBAR_ACTIONS = "de.fenbebex.eur.gui.toolbar.actions";
	private static final String KEY_ZUGFERD_RECEIPT_ID_SUGGESTIONS = "de.fenbebex.eur.zugferd.receiptid.suggestions";
	private static final String KEY_ZUGFERD_DESCRIPTION_SUGGESTIONS = "de.fenbebex.eur.zugferd.description.suggestions";
		
	private SettingsManager() {
		// singleton
	}

	/**
	 * Called by the constructor of {@link AbstractSettingsManager}, before the fields of this
	 * class are set, so only constants may be used here.
	 */
	@Override
	protected void setDefaultValues() {
		putValue(KEY_CREATE_BACKUP, true);
		putValue(KEY_LOOK_FOR_UPDATES, true);
		putValue(KEY_ASK_FOR_UPDATE_CHECK, true);
		putValue(KEY_AUTOSCROLL, false);
		putValue(KEY_USE_DEPRECIATION_ASSISTANT, true);
		// The default is decided by the screen height: under 700 pixels switches netbook mode on.
		putValue(KEY_NETBOOK_MODE, Toolkit.getDefaultToolkit().getScreenSize().height < 700);
		putValue(KEY_ATTACHMENTS_ALLOWED, false);
		putValue(KEY_RECORD_RECEIPT_HISTORY, true);
		putValue(KEY_DIAGNOSTIC_ACTIVE, false);
		putValue(KEY_DIAGNOSTIC_ALLOWED, false);
		putValue(KEY_RECAP_STATEMENT, false);
		putValue(KEY_TAGLIST, false);
		putValue(KEY_TAGLIST_COLLAPSED, false);
		putValue(KEY_REUSE_RECEIPT_TEMPLATES, false);
		putValue(KEY_AUTO_COLUMN_WIDTH, false);
		putValue(KEY_STORE_FILE_CHOOSER_SIZE, true);
		putValue(KEY_STORE_RECEIPT_INPUT_POS, true);
		putValue(KEY_STORE_RECEIPT_INPUT_SIZE, true);
		putValue(KEY_USE_DEFAULT_SORT_ORDER, false);
		putValue(KEY_SORT_ORDER, SortOrder.ASCENDING.ordinal());
		putValue(KEY_SORT_COLUMN, 0);
		putValue(KEY_WINDOWS_MENU, false);
		putValue(KEY_OPEN_IN_NEW_WINDOW, false);
		putValue(KEY_EXTENDABLE_TIMEFRAME_DIALOG_FOR_TAX, false);
		putValue(KEY_VAT_ROUNDING, false);
		putValue(KEY_PROPORTIONAL_ACCOUNT_SUMS, false);
		for (ReceiptTooltip tooltip : ReceiptTooltip.values()) {
			putValue(KEY_SHOW_TOOLTIP + tooltip.name(), true);
		}
		putValue(KEY_DATE_PRESET_MODE, DatePresetMode.TODAY.name());
		putValue(KEY_ANTI_ALIASING, AntiAliasingType.getPlatformDefault().name());
		putValue(KEY_FONT_SCALE, 100);
		putValue(KEY_HTML_ACCESS_TYPE, HtmlAccessType.FILE_ACCESS.getSettingsValue());
		putValue(KEY_FILE_VIEW_TYPE, JesFileChooser.ViewType.LIST_VIEW.name());
		putValue(KEY_CSV_FIELD_SEPARATOR, CsvFieldSeparator.SEMICOLON.getSettingsText());
		putValue(KEY_CSV_FIELD_PREFIX, CsvFieldPrefix.DOUBLE_QUOTES.getSettingsText());
		putValue(KEY_CSV_NUMBER_FORMAT, CsvNumberFormat.COMMA.getSettingsText());
		putValue(KEY_SCREEN_DECIMAL_SEPARATOR, NumberDecimalSeparator.SYSTEM.getSettingsValue());
		putValue(KEY_SCREEN_GROUPING_SEPARATOR, NumberGroupingSeparator.SYSTEM.getSettingsValue());
		putValue(KEY_REPORT_DECIMAL_SEPARATOR, NumberDecimalSeparator.SYSTEM.getSettingsValue());
		putValue(KEY_REPORT_GROUPING_SEPARATOR, NumberGroupingSeparator.SYSTEM.getSettingsValue());
		putValue(KEY_TIMEFRAME_VAT, TimeFrameSelector.PREVIOUS_MONTH.getValue());
		putValue(KEY_TIMEFRAME_RECAP_STMT, TimeFrameSelector.PREVIOUS_QUARTER.getValue());
		putValue(KEY_TIMEFRAME_RECEIPT_LIST, TimeFrameSelector.CURRENT_YEAR.getValue());
		putValue(KEY_TIMEFRAME_ACCOUNT_SUMS, TimeFrameSelector.CURRENT_YEAR.getValue());
		putValue(KEY_RECEIPT_OUTPUT_OPTIONS, EnumSet.noneOf(ReceiptOutputOptions.class));
		putValue(KEY_LAST_USED_RECEIPT_INPUT, 0);
		putValue(KEY_PERCENT_ACCOUNT_1, -1);
		putValue(KEY_PERCENT_ACCOUNT_2, -1);
		putValue(KEY_PERCENT_SLIDER, 50);
		// A negative location makes the main table panel use its own initial divider location.
		putValue(KEY_SEARCH_DIVIDER_LOCATION, -1);
		putValue(KEY_TOOLBAR_ACTIONS, ToolbarConfiguration.toString(ToolbarConfiguration.DEFAULT_TOOLBAR));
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
	    	    	    			// recently used file as setOpenedFilename keeps it.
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
	    	    	    			setCreateBackup(Numbers.getBooleanFromString(reader.getElementText(), true));
	    	    	    		}
	    	    	    		if (XmlTools.isStartElement(reader, XML_SETTINGS_LOOK_FOR_UPDATES)) {
	    	    	    			setLookForUpdates(Numbers.getBooleanFromString(reader.getElementText(), true));
	    	    	    		}
	    	    	    		if (XmlTools.isStartElement(reader, XML_SETTINGS_YEARTABLE)) {
	    	    	    			useYearTable = Numbers.getBooleanFromString(reader.getElementText(), false);
	    	    	    		}
	    	    	    		if (XmlTools.isStartElement(reader, XML_SETTINGS_POOLTABLE)) {
	    	    	    			usePoolTable = Numbers.getBooleanFromString(reader.getElementText(), true);
	    	    	    		}
	    	    	    		if (XmlTools.isStartElement(reader, XML_SETTINGS_AUTOSCROLL)) {
	    	    	    			setAutoScroll(Numbers.getBooleanFromString(reader.getElementText(), false));
	    	    	    		}
	    	    	    		if (XmlTools.isStartElement(reader, XML_SETTINGS_AUTOSAVE)) {
	    	    	    			// A missing mode attribute and any unparsable or unknown
	    	    	    			// number both end in REAL_SAVE, because getModeFromNumber maps
	    	    	    			// everything but 1 to it.
	    	    	    			String mode = XmlTools.getAttributeValue(reader, XML_SETTINGS_AUTOSAVE_MODE);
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
	    	    	    			String nr = XmlTools.getAttributeValue(reader, XML_SETTINGS_RECEIPT_INPUT_DEFAULT_BUTTON);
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
	    	    	    			setNetbookMode(Numbers.getBooleanFromString(reader.getElementText(), useNetbookMode()));
	    	    	    		}
	    	    	    		if (XmlTools.isStartElement(reader, XML_SETTINGS_ATTACHMENTS_ALLOWED)) {
	    	    	    			setAttachmentsAllowed(Numbers.getBooleanFromString(reader.getElementText(), attachmentsAllowed()));
	    	    	    		}
	    	    	    		if (XmlTools.isStartElement(reader, XML_SETTINGS_USE_DEPRECIATION_ASSISTANT)) {
	    	    	    			setUseDepreciationAssistant(Numbers.getBooleanFromString(reader.getElementText(), true));
	    	    	    		}
	    	    	    		// A version element stored by writeSettings is handed to
	    	    	    		// VersionManager as the server version, so an update found in an
	    	    	    		// earlier run is known again at start.
	    	    	    		if (XmlTools.isStartElement(reader, "version")) {
	    	    	    			Version version = Version.readFromXML(reader);
	    	    	    			VersionManager.setServerProgramVersion(version);
	    	    	    		}
	    	    	    		if (XmlTools.isStartElement(reader, XML_SETTINGS_BROWSER)) {
	    	    	    			String browserDesktopAtt = XmlTools.getAttributeValue(reader, XML_SETTINGS_BROWSER_DESKTOP);
	    	    	    			// A browser element without the desktop attribute means the
	    	    	    			// configured browser path is used, not the desktop browser.
	    	    	    			if (browserDesktopAtt == null) {
	    	    	    				useDesktopBrowser = false;
	    	    	    			} else {
	    	    	    				// writeSettings writes the attribute as "true"/"false"; older files hold "yes".
	    	    	    				useDesktopBrowser = browserDesktopAtt.equals(XML_SETTINGS_BROWSER_DESKTOP_YES) || Attribute.getBooleanValue(browserDesktopAtt);
	    	    	    			}
	    	    	    			browserPath = reader.getElementText();
	    	    	    			// Records that the browser element was present, so the field's
	    	    	    			// default is replaced only when the file actually holds a
	    	    	    			// browser setting.
	    	    	    			useDesktopBrowserSettingAppeared = true;
	    	    	    		}
	    	    	    		// The key/value settings, the saved searches, the global directory
	    	    	    		// mapping and the user's time frames each read their own block.
	    	    	    		if (XmlTools.isStartElement(reader, AbstractSettingsManager.XML_SETTINGS)) {
	    	    	    			super.readSettings(reader);
	    	    	    		}
	    	    	    		if (XmlTools.isStartElement(reader, SearchesManager.XML_SAVED_SEARCHES)) {
	    	    	    			searchesManager.readFromXml(reader);
	    	    	    		}
	    	    	    		if (XmlTools.isStartElement(reader, DirectoryServiceMapper.XML_DIRECTORY_MAP)) {
	    	    	    			directoryServiceMapper = DirectoryServiceMapper.readFomXml(reader);
	    	    	    		}
	    	    	    		if (XmlTools.isStartElement(reader, XML_SETTINGS_TIMEFRAMES)) {
	    	    	    			timeFrames = XmlTools.readObjectListFromXML(reader, Range::readFromXml, XML_SETTINGS_TIMEFRAMES, Range.XML_RANGE);
	    	    	    		}
	    	    	    		if (XmlTools.isStartElement(reader, XML_SETTINGS_LOGGING)) {
	    	    	    			String logActiveAtt = XmlTools.getAttributeValue(reader, XML_SETTINGS_LOG_ACTIVE);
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
		// 0 (or any number that is no icon size) stands for a switched-off toolbar.
		if (toolbarIconSize != null) {
			this.toolbarIconSize = IconSize.fromSettingsValue(Numbers.getIntFromString(toolbarIconSize, 0));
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
        	XmlTools.writeXmlElement(writer, XML_SETTINGS_WINDOW_POSITION, (int)mainWindowPos.getX() + "," + (int)mainWindowPos.getY());
        	XmlTools.writeXmlElement(writer, XML_SETTINGS_WINDOW_SIZE, (int)mainWindowSize.getWidth() + "," + (int)mainWindowSize.getHeight());
        	if (columnOrder != null) {
        		XmlTools.writeXmlElement(writer, XML_SETTINGS_MAINTABLE_COLUMN_ORDER, columnOrder);
        	}
        	if (toolbarPos != null) {
            	XmlTools.writeXmlElement(writer, XML_SETTINGS_TOOLBAR_POSITION, toolbarPos);
        	}
        	XmlTools.writeXmlElement(writer, XML_SETTINGS_TOOLBAR_ICON_SIZE, toolbarIconSize == null ? 0 : toolbarIconSize.getSettingsValue());
        	// Stores the class name of the look and feel actually installed, not the lookAndFeel
        	// field.
        	XmlTools.writeXmlElement(writer, XML_SETTINGS_LOOK_AND_FEEL, UIManager.getLookAndFeel().getClass().getName());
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
    	    		XmlTools.writeXmlElement(writer, XML_SETTINGS_LAST_FILES_FILE, name);
    	    	}
        	}
        	writer.writeEndElement();
        	XmlTools.writeXmlElement(writer, XML_SETTINGS_MAX_LAST_FILES, getMaxLastFilenames(), null);
        	XmlTools.writeXmlElement(writer, XML_SETTINGS_BROWSER, getBrowserPath(), new Attribute[] {new Attribute(XML_SETTINGS_BROWSER_DESKTOP, doUseDesktopBrowser())});
        	XmlTools.writeXmlElement(writer, XML_SETTINGS_YEARTABLE, doUseYearTable(), null);
        	XmlTools.writeXmlElement(writer, XML_SETTINGS_POOLTABLE, doUsePoolsTable(), null);
        	XmlTools.writeXmlElement(writer, XML_SETTINGS_AUTOSAVE, getAutoSaveDelay(), new Attribute[] {new Attribute(XML_SETTINGS_AUTOSAVE_MODE, autoSaveMode.getModeNumber())});
        	XmlTools.writeXmlElement(writer, XML_SETTINGS_DATEFORMAT, getDateFormat().getNumberCode(), null);
        	XmlTools.writeXmlElement(writer, XML_SETTINGS_ATTACHMENT_WARNING_SIZE, getAttachmentWarningSize(), null);
        	XmlTools.writeXmlElement(writer, XML_SETTINGS_LAST_DIRECTORY_USED, getLastDirectoryUsed());
        	XmlTools.writeXmlElement(writer, XML_SETTINGS_FILE_TYPE_ASSOCIATION_COMMAND, getFileTypeAssociationCommand());
        	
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
        	XmlTools.writeXmlElement(writer, XML_SETTINGS_LOG_FILE, logFile);
        	XmlTools.writeXmlElement(writer, XML_SETTINGS_LOG_SCOPE, logScope);
        	XmlTools.writeXmlElement(writer, XML_SETTINGS_LOG_LEVEL, logLevel.getName());
        	writer.writeEndElement();	// logging
        	super.writeSettings(writer);
        	searchesManager.writeToXml(writer);
        	directoryServiceMapper.writeToXml(writer, DirectoryServiceMapper.MappingType.GLOBAL);
        	writer.writeStartElement(XML_SETTINGS_TIMEFRAMES);
        	for (Range range : timeFrames) {
        		range.writeToXml(writer);
        	}
        	writer.writeEndElement();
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
	public void setOpenedFilename(String newFilename) {
		this.currentFilename = newFilename;
		// null (no file, or a recovery file) leaves the list of last files as it is.
		if (newFilename != null) {
			// Moves the name to the front instead of keeping a duplicate, so the list stays free of
			// repeats with the newest name at index 0.
			if (lastFilenames.contains(newFilename)) {
				lastFilenames.remove(lastFilenames.indexOf(newFilename));
			}
			// The list itself is not cut to maxLastFilenames here; only writeSettings applies that
			// limit.
			lastFilenames.add(0, newFilename);
			fireLastFilesChanged();
		}
		fireCurrentFileChanged(newFilename);
	}

	/**
	 * Does the user want to create a line by line backup-file (*.bak)
	 * when saving?
	 * @return <code>true</code> if a line by line backup-file is created when saving
	 */
	public boolean doCreateBackup() {
		return getBooleanValue(KEY_CREATE_BACKUP, true);
	}
	
	/**
	 * Set the flag that will determine whether a line by line backup-file (*.bak) is created or not when saving.
	 * @param createBackup create a line by line backup-file if <code>true</code>
	 */
	public void setCreateBackup(boolean createBackup) {
		putValue(KEY_CREATE_BACKUP, createBackup);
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
		return getBooleanValue(KEY_LOOK_FOR_UPDATES, true);
	}

	/**
	 * Set the flag that determines whether a new version of JES shall be looked for.
	 * @param lookForUpdates look for a new version of JES if <code>true</code>
	 */
	public void setLookForUpdates(boolean lookForUpdates) {
		putValue(KEY_LOOK_FOR_UPDATES, lookForUpdates);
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
		return getBooleanValue(KEY_AUTOSCROLL, false);
	}

	/**
	 * Set the flag that determines whether JES automatically scrolls to the next or top income during data entry. 
	 * @param autoScroll scroll automatically to the next or top income if <code>true</code>
	 */
	public void setAutoScroll(boolean autoScroll) {
		putValue(KEY_AUTOSCROLL, autoScroll);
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
		return getBooleanValue(KEY_USE_DEPRECIATION_ASSISTANT, true);
	}

	/**
	 * Set the flag that determines whether the depreciation assistant shall be used
	 * @param useDepreciationAssistant if <code>true</code> the depreciation assistant will be used
	 */
	public void setUseDepreciationAssistant(boolean useDepreciationAssistant) {
		putValue(KEY_USE_DEPRECIATION_ASSISTANT, useDepreciationAssistant);
	}

	/**
	 * Get the flag that indicates whether the main window shall be optimized for a small screen (e.g. netbook)
	 * @return <code>true</code> if the main window shall be optimized for a small screen
	 */
	public boolean useNetbookMode() {
		return getBooleanValue(KEY_NETBOOK_MODE, false);
	}

	/**
	 * Set the flag that indicates whether the main window shall be optimized for a small screen (e.g. netbook)
	 * @param netbookMode if <code>true</code> the main window shall be optimized for a small screen
	 */
	public void setNetbookMode(boolean netbookMode) {
		putValue(KEY_NETBOOK_MODE, netbookMode);
	}

	/**
	 * Get the flag that determines whether attachments for booked entries shall be allowed.
	 * @return <code>true</code> if attachments for booked entries are allowed
	 */
	public boolean attachmentsAllowed() {
		return getBooleanValue(KEY_ATTACHMENTS_ALLOWED, false);
	}

	/**
	 * Set the flag that determines whether attachments for booked entries shall be allowed.
	 * @param attachmentsAllowed if <code>true</code> attachments for booked entries are allowed
	 */
	public void setAttachmentsAllowed(boolean attachmentsAllowed) {
		putValue(KEY_ATTACHMENTS_ALLOWED, attachmentsAllowed);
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
	 * @return the size of the toolbar symbols, or <code>null</code> if the toolbar is switched off
	 */
	public IconSize getToolbarIconSize() {
		return toolbarIconSize;
	}

	/**
	 * Set the size of the toolbar symbols.
	 * @param toolbarIconSize the size of the toolbar symbols, or <code>null</code> to switch the toolbar off
	 */
	public void setToolbarIconSize(IconSize toolbarIconSize) {
		this.toolbarIconSize = toolbarIconSize;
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

	/**
	 * Get the saved searches.
	 * @return the manager holding the saved searches
	 */
	public SearchesManager getSearchesManager() {
		return searchesManager;
	}

	/**
	 * Map a service type of the global mapping type to a directory.
	 * @param serviceType the service type
	 * @param directory the directory, <code>null</code> removes the mapping
	 */
	public void putDirectoryToMapper(DirectoryServiceMapper.ServiceType serviceType, String directory) {
		directoryServiceMapper.put(serviceType, directory);
	}

	/**
	 * Get the directory mapped to a service type of the global mapping type.
	 * @param serviceType the service type
	 * @return the directory, never <code>null</code>
	 */
	public String getDirectoryFor(DirectoryServiceMapper.ServiceType serviceType) {
		return directoryServiceMapper.getDirectoryFor(serviceType);
	}

	/**
	 * The list is the stored one, not a copy.
	 */
	@Override
	public List<Range> getTimeFrameList() {
		return timeFrames;
	}

	/**
	 * Adds a time frame the user has defined, unless it is already in the list.
	 */
	@Override
	public void putTimeFrame(Range writeBack) {
		if (!timeFrames.contains(writeBack)) {
			timeFrames.add(writeBack);
		}
	}

	public boolean doRecordReceiptHistory() {
		return getBooleanValue(KEY_RECORD_RECEIPT_HISTORY, true);
	}

	/**
	 * The settings offer either recording the history of edited receipts or no editing at all, so
	 * editing is allowed exactly when the history is recorded.
	 */
	public boolean isReceiptEditAllowed() {
		return doRecordReceiptHistory();
	}

	public boolean isDiagnosticFunctionsActive() {
		return getBooleanValue(KEY_DIAGNOSTIC_ACTIVE, false);
	}

	public void setDiagnosticFunctionsActive(boolean active) {
		putValue(KEY_DIAGNOSTIC_ACTIVE, active);
	}

	public boolean isDiagnosticFunctionsAllowed() {
		return getBooleanValue(KEY_DIAGNOSTIC_ALLOWED, false);
	}

	/**
	 * Once allowed, the diagnostic functions stay allowed.
	 */
	public void setDiagnosticFunctionsAllowed() {
		putValue(KEY_DIAGNOSTIC_ALLOWED, true);
	}

	public boolean useRecapStatement() {
		return getBooleanValue(KEY_RECAP_STATEMENT, false);
	}

	public boolean useTaglist() {
		return getBooleanValue(KEY_TAGLIST, false);
	}

	public boolean isTaglistCollapsed() {
		return getBooleanValue(KEY_TAGLIST_COLLAPSED, false);
	}

	public void setTaglistCollapsed(boolean collapsed) {
		putValue(KEY_TAGLIST_COLLAPSED, collapsed);
	}

	public boolean doReuseReceiptTemplates() {
		return getBooleanValue(KEY_REUSE_RECEIPT_TEMPLATES, false);
	}

	public void setReuseReceiptTemplates(boolean reuse) {
		putValue(KEY_REUSE_RECEIPT_TEMPLATES, reuse);
	}

	public boolean isAutoColumnWidth() {
		return getBooleanValue(KEY_AUTO_COLUMN_WIDTH, false);
	}

	public void setAutoColumnWidth(boolean autoColumnWidth) {
		putValue(KEY_AUTO_COLUMN_WIDTH, autoColumnWidth);
	}

	public boolean doStoreFileChooserWindowSize() {
		return getBooleanValue(KEY_STORE_FILE_CHOOSER_SIZE, true);
	}

	public boolean doStoreReceiptInputWindowPos() {
		return getBooleanValue(KEY_STORE_RECEIPT_INPUT_POS, true);
	}

	public boolean doStoreReceiptInputWindowSize() {
		return getBooleanValue(KEY_STORE_RECEIPT_INPUT_SIZE, true);
	}

	public boolean doUseDefaultSortOrder() {
		return getBooleanValue(KEY_USE_DEFAULT_SORT_ORDER, false);
	}

	/**
	 * An index outside {@link SortOrder} gives ascending order.
	 */
	public SortOrder getSortOrder() {
		int index = getIntValue(KEY_SORT_ORDER, 0);
		return (index >= 0 && index < SortOrder.values().length) ? SortOrder.values()[index] : SortOrder.ASCENDING;
	}

	/**
	 * @param sortOrder the ordinal of a {@link SortOrder}
	 */
	public void setSortOrder(int sortOrder) {
		putValue(KEY_SORT_ORDER, sortOrder);
	}

	public int getSortColumn() {
		return getIntValue(KEY_SORT_COLUMN, 0);
	}

	public void setSortColumn(int sortColumn) {
		putValue(KEY_SORT_COLUMN, sortColumn);
	}

	public boolean doShowMainWindowWindowsMenu() {
		return getBooleanValue(KEY_WINDOWS_MENU, false);
	}

	public boolean doOpenFileInNewWindow() {
		return getBooleanValue(KEY_OPEN_IN_NEW_WINDOW, false);
	}

	public boolean useExtendableTimeframeDialogForTax() {
		return getBooleanValue(KEY_EXTENDABLE_TIMEFRAME_DIALOG_FOR_TAX, false);
	}

	public boolean doApplyVATRounding() {
		return getBooleanValue(KEY_VAT_ROUNDING, false);
	}

	public void setApplyVATRounding(boolean applyRounding) {
		putValue(KEY_VAT_ROUNDING, applyRounding);
	}

	public boolean doProportionalAccountSums() {
		return getBooleanValue(KEY_PROPORTIONAL_ACCOUNT_SUMS, false);
	}

	public void setProportionalAccountSums(boolean proportional) {
		putValue(KEY_PROPORTIONAL_ACCOUNT_SUMS, proportional);
	}

	/**
	 * Shall the user be asked at start whether JES may look for updates?
	 * @return <code>true</code> until the user has been asked
	 */
	public boolean askForAutomaticUpdateCheck() {
		return getBooleanValue(KEY_ASK_FOR_UPDATE_CHECK, true);
	}

	public void setAskForAutomaticUpdateCheck(boolean ask) {
		putValue(KEY_ASK_FOR_UPDATE_CHECK, ask);
	}

	public boolean getShowTooltip(ReceiptTooltip tooltip) {
		return getBooleanValue(KEY_SHOW_TOOLTIP + tooltip.name(), true);
	}

	public void setShowTooltip(ReceiptTooltip tooltip, boolean show) {
		putValue(KEY_SHOW_TOOLTIP + tooltip.name(), show);
	}

	public DatePresetMode getDatePresetMode() {
		return getEnumValue(KEY_DATE_PRESET_MODE, DatePresetMode.class, DatePresetMode.TODAY);
	}

	public void setDatePresetMode(DatePresetMode mode) {
		putValue(KEY_DATE_PRESET_MODE, mode.name());
	}

	public AntiAliasingType getAntiAliasingType() {
		return getEnumValue(KEY_ANTI_ALIASING, AntiAliasingType.class, AntiAliasingType.getPlatformDefault());
	}

	public void setAntiAliasingType(AntiAliasingType type) {
		putValue(KEY_ANTI_ALIASING, type.name());
	}

	/**
	 * @return the font scale in percent
	 */
	public int getFontScale() {
		return getIntValue(KEY_FONT_SCALE, 100);
	}

	/**
	 * @param fontScale the font scale in percent
	 */
	public void setFontScale(int fontScale) {
		putValue(KEY_FONT_SCALE, fontScale);
	}

	public HtmlAccessType getHtmlAccessType() {
		return HtmlAccessType.enumValueOf(getValue(KEY_HTML_ACCESS_TYPE));
	}

	public void setHtmlAccessType(HtmlAccessType accessType) {
		putValue(KEY_HTML_ACCESS_TYPE, accessType.getSettingsValue());
	}

	public JesFileChooser.ViewType getPreferredFileViewType() {
		return getEnumValue(KEY_FILE_VIEW_TYPE, JesFileChooser.ViewType.class, JesFileChooser.ViewType.LIST_VIEW);
	}

	public void setPreferredFileViewType(JesFileChooser.ViewType viewType) {
		putValue(KEY_FILE_VIEW_TYPE, viewType.name());
	}

	public Dimension getFileChooserWindowSize() {
		return getDimensionValue(KEY_FILE_CHOOSER_SIZE);
	}

	public void setFileChooserWindowSize(Dimension size) {
		putValue(KEY_FILE_CHOOSER_SIZE, size);
	}

	public CsvFieldSeparator getCsvFieldSeparator() {
		return CsvFieldSeparator.getSeparatorFromSettingsText(getValue(KEY_CSV_FIELD_SEPARATOR));
	}

	public void setCsvFieldSeparator(CsvFieldSeparator separator) {
		putValue(KEY_CSV_FIELD_SEPARATOR, separator.getSettingsText());
	}

	public CsvFieldPrefix getCsvFieldPrefix() {
		return CsvFieldPrefix.getPrefixFromSettingsText(getValue(KEY_CSV_FIELD_PREFIX));
	}

	public void setCsvFieldPrefix(CsvFieldPrefix prefix) {
		putValue(KEY_CSV_FIELD_PREFIX, prefix.getSettingsText());
	}

	public CsvNumberFormat getCsvNumberFormat() {
		return CsvNumberFormat.getNumberFormatFromSettingsText(getValue(KEY_CSV_NUMBER_FORMAT));
	}

	public void setCsvNumberFormat(CsvNumberFormat numberFormat) {
		putValue(KEY_CSV_NUMBER_FORMAT, numberFormat.getSettingsText());
	}

	/**
	 * @return the date format for CSV files, or <code>null</code> if none is set and the general one applies
	 */
	public Date.DateFormat getCsvDateFormat() {
		return getValue(KEY_CSV_DATE_FORMAT) == null ? null : Date.DateFormat.dateFormatFromNumberCode(getIntValue(KEY_CSV_DATE_FORMAT, 0));
	}

	public void setCsvDateFormat(Date.DateFormat dateFormat) {
		putValue(KEY_CSV_DATE_FORMAT, dateFormat.getNumberCode());
	}

	public NumberDecimalSeparator getScreenDecimalSeparator() {
		return getDecimalSeparator(KEY_SCREEN_DECIMAL_SEPARATOR);
	}

	public void setScreenDecimalSeparator(NumberDecimalSeparator separator) {
		putValue(KEY_SCREEN_DECIMAL_SEPARATOR, separator.getSettingsValue());
	}

	public NumberGroupingSeparator getScreenGroupingSeparator() {
		return getGroupingSeparator(KEY_SCREEN_GROUPING_SEPARATOR);
	}

	public void setScreenGroupingSeparator(NumberGroupingSeparator separator) {
		putValue(KEY_SCREEN_GROUPING_SEPARATOR, separator.getSettingsValue());
	}

	public NumberDecimalSeparator getReportDecimalSeparator() {
		return getDecimalSeparator(KEY_REPORT_DECIMAL_SEPARATOR);
	}

	public void setReportDecimalSeparator(NumberDecimalSeparator separator) {
		putValue(KEY_REPORT_DECIMAL_SEPARATOR, separator.getSettingsValue());
	}

	public NumberGroupingSeparator getReportGroupingSeparator() {
		return getGroupingSeparator(KEY_REPORT_GROUPING_SEPARATOR);
	}

	public void setReportGroupingSeparator(NumberGroupingSeparator separator) {
		putValue(KEY_REPORT_GROUPING_SEPARATOR, separator.getSettingsValue());
	}

	public TimeFrameSelector getSuggestedTimeframeVAT() {
		return TimeFrameSelector.fromValue(getIntValue(KEY_TIMEFRAME_VAT, TimeFrameSelector.PREVIOUS_MONTH.getValue()));
	}

	public void setSuggestedTimeframeVAT(TimeFrameSelector selector) {
		putValue(KEY_TIMEFRAME_VAT, selector.getValue());
	}

	public TimeFrameSelector getSuggestedTimeframeRecapStmt() {
		return TimeFrameSelector.fromValue(getIntValue(KEY_TIMEFRAME_RECAP_STMT, TimeFrameSelector.PREVIOUS_QUARTER.getValue()));
	}

	public void setSuggestedTimeframeRecapStmt(TimeFrameSelector selector) {
		putValue(KEY_TIMEFRAME_RECAP_STMT, selector.getValue());
	}

	public TimeFrameSelector getSuggestedTimeframeReceiptList() {
		return TimeFrameSelector.fromValue(getIntValue(KEY_TIMEFRAME_RECEIPT_LIST, TimeFrameSelector.CURRENT_YEAR.getValue()));
	}

	public void setSuggestedTimeframeReceiptList(TimeFrameSelector selector) {
		putValue(KEY_TIMEFRAME_RECEIPT_LIST, selector.getValue());
	}

	public TimeFrameSelector getSuggestedTimeframeAccountSums() {
		return TimeFrameSelector.fromValue(getIntValue(KEY_TIMEFRAME_ACCOUNT_SUMS, TimeFrameSelector.CURRENT_YEAR.getValue()));
	}

	public void setSuggestedTimeframeAccountSums(TimeFrameSelector selector) {
		putValue(KEY_TIMEFRAME_ACCOUNT_SUMS, selector.getValue());
	}

	/**
	 * Each call returns a new set; unknown names in the settings give an empty set.
	 */
	public Set<ReceiptOutputOptions> getReceiptOutputOptions() {
		return getEnumSetValue(KEY_RECEIPT_OUTPUT_OPTIONS, ReceiptOutputOptions.class, EnumSetUtils.ErrorResult.EMPTY_SET);
	}

	public void setReceiptOutputOptions(Set<ReceiptOutputOptions> options) {
		// Set.toString gives the same "[A, B]" form as EnumSet, which getEnumSetValue reads.
		putValue(KEY_RECEIPT_OUTPUT_OPTIONS, options.toString());
	}

	public int getLastUsedReceiptInput() {
		return getIntValue(KEY_LAST_USED_RECEIPT_INPUT, 0);
	}

	public void setLastUsedReceiptInput(int index) {
		putValue(KEY_LAST_USED_RECEIPT_INPUT, index);
	}

	public Point getReceiptInputWindowPos() {
		return getPointValue(KEY_RECEIPT_INPUT_POS);
	}

	public void setReceiptInputWindowPos(Point pos) {
		putValue(KEY_RECEIPT_INPUT_POS, pos);
	}

	public Dimension getReceiptInputWindowSize() {
		return getDimensionValue(KEY_RECEIPT_INPUT_SIZE);
	}

	public void setReceiptInputWindowSize(Dimension size) {
		putValue(KEY_RECEIPT_INPUT_SIZE, size);
	}

	public int getPercentPartitionReceiptAccount1() {
		return getIntValue(KEY_PERCENT_ACCOUNT_1, -1);
	}

	public void setPercentPartitionReceiptAccount1(int accountNumber) {
		putValue(KEY_PERCENT_ACCOUNT_1, accountNumber);
	}

	public int getPercentPartitionReceiptAccount2() {
		return getIntValue(KEY_PERCENT_ACCOUNT_2, -1);
	}

	public void setPercentPartitionReceiptAccount2(int accountNumber) {
		putValue(KEY_PERCENT_ACCOUNT_2, accountNumber);
	}

	public int getPercentPartitionReceiptSliderPosition() {
		return getIntValue(KEY_PERCENT_SLIDER, 50);
	}

	public void setPercentPartitionReceiptSliderPosition(int position) {
		putValue(KEY_PERCENT_SLIDER, position);
	}

	/**
	 * @return the divider location of the search panel, negative if none is stored
	 */
	public int getSearchDividerLocation() {
		return getIntValue(KEY_SEARCH_DIVIDER_LOCATION, -1);
	}

	public void setSearchDividerLocation(int location) {
		putValue(KEY_SEARCH_DIVIDER_LOCATION, location);
	}

	/**
	 * @return the stored column widths, or <code>null</code> if none are stored
	 */
	public int[] getIndependentPaymentsTableColumnWidths() {
		String value = getValue(KEY_INDEPENDENT_PAYMENTS_COLUMN_WIDTHS);
		return value == null ? null : stringToIntArray(value);
	}

	public void setIndependentPaymentsTableColumnWidth(int[] columnWidths) {
		putValue(KEY_INDEPENDENT_PAYMENTS_COLUMN_WIDTHS, intArrayToString(columnWidths));
	}

	/**
	 * Stored as "name:w1,w2;name:w1,w2".
	 * @return the column widths of the main tables by table name, or <code>null</code> if none are stored
	 */
	public Map<String, int[]> getColumnWidthMapping() {
		String value = getValue(KEY_COLUMN_WIDTH_MAPPING);
		if (value == null) {
			return null;
		}
		Map<String, int[]> result = new HashMap<String, int[]>();
		for (String entry : value.split(";")) {
			String[] parts = entry.split(":", 2);
			if (parts.length == 2) {
				result.put(parts[0], stringToIntArray(parts[1]));
			}
		}
		return result;
	}

	public void setColumnWidthMapping(Map<String, int[]> columnWidthMapping) {
		putValue(KEY_COLUMN_WIDTH_MAPPING, columnWidthMapping.entrySet().stream()
				.map(e -> e.getKey() + ":" + intArrayToString(e.getValue()))
				.collect(Collectors.joining(";")));
	}

	/**
	 * @return the toolbar elements as read by {@link ToolbarConfiguration#fromString(String)}
	 */
	public String getToolbarActions() {
		return getValue(KEY_TOOLBAR_ACTIONS);
	}

	public void setToolbarActions(String toolbarActions) {
		putValue(KEY_TOOLBAR_ACTIONS, toolbarActions);
	}

	/**
	 * @return the suggestions as a CSV line, or <code>null</code> if none are stored
	 */
	public String getZUGFeRDReceiptIdSuggestions() {
		return getValue(KEY_ZUGFERD_RECEIPT_ID_SUGGESTIONS);
	}

	public void setZUGFeRDReceiptIdSuggestions(String suggestions) {
		putValue(KEY_ZUGFERD_RECEIPT_ID_SUGGESTIONS, suggestions);
	}

	/**
	 * @return the suggestions as a CSV line, or <code>null</code> if none are stored
	 */
	public String getZUGFeRDDescriptionSuggestions() {
		return getValue(KEY_ZUGFERD_DESCRIPTION_SUGGESTIONS);
	}

	public void setZUGFeRDDescriptionSuggestions(String suggestions) {
		putValue(KEY_ZUGFERD_DESCRIPTION_SUGGESTIONS, suggestions);
	}

	/**
	 * Missing or unknown names give the default.
	 */
	private <T extends Enum<T>> T getEnumValue(String key, Class<T> enumType, T defaultValue) {
		String value = getValue(key);
		for (T constant : enumType.getEnumConstants()) {
			if (constant.name().equals(value)) {
				return constant;
			}
		}
		return defaultValue;
	}

	private NumberDecimalSeparator getDecimalSeparator(String key) {
		NumberDecimalSeparator separator = NumberDecimalSeparator.getFromSettingsValue(getValue(key));
		return separator == null ? NumberDecimalSeparator.SYSTEM : separator;
	}

	private NumberGroupingSeparator getGroupingSeparator(String key) {
		NumberGroupingSeparator separator = NumberGroupingSeparator.getFromSettingsValue(getValue(key));
		return separator == null ? NumberGroupingSeparator.SYSTEM : separator;
	}

	private static String intArrayToString(int[] values) {
		return Arrays.stream(values).mapToObj(Integer::toString).collect(Collectors.joining(","));
	}

	private static int[] stringToIntArray(String text) {
		if (text.isEmpty()) {
			return new int[0];
		}
		return Arrays.stream(text.split(",")).mapToInt(s -> Numbers.getIntFromString(s, 0)).toArray();
	}
	
}
