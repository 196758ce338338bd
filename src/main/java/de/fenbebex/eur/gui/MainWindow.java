/*
 * Builds and runs the main frame for one data set held by a DataCenter, with its menus, a
 * configurable toolbar and a central MainTablePanel. Window position, size, column order, toolbar
 * and look and feel are restored from SettingsManager at startup and written back when the window
 * closes. The frame registers as a listener with the DataCenter, SettingsManager and the
 * saved-searches provider, and rebuilds its title, menus and toolbar when they report changes. The
 * constructor's order matters: the actions and the toolbar builder must exist before any menu or
 * toolbar is built from them. Saving, the unsaved-changes prompt on close and macOS application
 * events are also handled here.
 */
package de.fenbebex.eur.gui;

import com.formdev.flatlaf.FlatDarculaLaf;
import com.formdev.flatlaf.FlatDarkLaf;
import com.formdev.flatlaf.FlatLightLaf;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.calculation.plugins.EurPlugin;
import de.fenbebex.eur.calculation.plugins.PluginsListListener;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.DirectoryServiceMapper;
import de.fenbebex.eur.data.FilenameExtensions;
import de.fenbebex.eur.data.ReadResult;
import de.fenbebex.eur.data.ReadResultMessages;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.data.TempZipFileMissingException;
import de.fenbebex.eur.data.VatIdManager;
import de.fenbebex.eur.data.gui.LastFilesListener;
import de.fenbebex.eur.gui.actions.ActionAbout;
import de.fenbebex.eur.gui.actions.ActionAddSearchPanel;
import de.fenbebex.eur.gui.actions.ActionDiagnosticRenumberReceipts;
import de.fenbebex.eur.gui.actions.ActionDialogEditToolbar;
import de.fenbebex.eur.gui.actions.ActionEditDepreciationRules;
import de.fenbebex.eur.gui.actions.ActionEditMonthLocks;
import de.fenbebex.eur.gui.actions.ActionNewProject;
import de.fenbebex.eur.gui.actions.ActionOpenFile;
import de.fenbebex.eur.gui.actions.ActionProcessPlugin;
import de.fenbebex.eur.gui.actions.ActionShowWindow;
import de.fenbebex.eur.gui.search.SavedSearch;
import de.fenbebex.eur.gui.search.SearchesListener;
import de.fenbebex.eur.gui.search.SearchesProvider;
import de.fenbebex.eur.gui.toolbar.ToolbarBuilder;
import de.fenbebex.eur.gui.toolbar.ToolbarConfiguration;
import de.fenbebex.eur.gui.toolbar.ToolbarElement;
import de.fenbebex.eur.gui.tooltip.CachedTooltipFactory;
import de.fenbebex.eur.gui.tooltip.TooltipFactory;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.guitools.ActionForLambda;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.IconProvider;
import de.fenbebex.guitools.components.EnhancedJToolBar;
import de.fenbebex.guitools.components.EnhancedJToolBar.IconSize;
import de.fenbebex.guitools.menus.LookAndFeelMenu;
import de.fenbebex.guitools.menus.MenuScroller;
import de.fenbebex.htmltools.HtmlContainer;
import de.fenbebex.tools.LoggingManager;
import de.fenbebex.tools.VersionManager;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.xml.stream.XMLStreamException;

import org.apache.commons.lang3.SystemUtils;
import org.simplericity.macify.eawt.Application;
import org.simplericity.macify.eawt.ApplicationEvent;
import org.simplericity.macify.eawt.ApplicationListener;
import org.simplericity.macify.eawt.DefaultApplication;

/**
 * The listener interfaces let one frame receive callbacks from its DataCenter (file, plugins,
 * general data), from SettingsManager (last files), from the saved-searches provider and, on
 * macOS, from the macify Application; all but the last are detached again in closeMainWindow.
 */
public final class MainWindow extends JFrame implements CurrentFileListener, LastFilesListener, PluginsListListener, GeneralDataListener, ApplicationListener,
		SearchesListener {

	/**
	 * Base title; updateCurrentFileInfo appends the shortened file path and a locked marker to it.
	 */
	private static final String MAIN_WINDOW_TITLE = TextPool.getString("titleMainWindow");

	private static final String MNEMONICS_BUNDLE_NAME = JesResources.BUNDLENAME_MNEMONICS;
	private static final Logger log = Logger.getLogger(MainWindow.class.getName());

	/**
	 * Passed to MenuScroller as the scroll count for the search menu, between one fixed item at
	 * the top and one at the bottom.
	 */
	private final static int MAX_SAVED_SEARCHES_IN_MENU = 20;

	private JMenu lastFilesMenu;
	/**
	 * Emptied and refilled by pluginsListHasChanged whenever the plugin list changes.
	 */
	private final JMenu calculationMenu;
	private final JMenu searchMenu;
	/**
	 * Stays null when the settings hide the windows menu; createWindowsMenu checks for that.
	 */
	private final JMenu windowsMenu;
	private LookAndFeelMenu lafMenu;
	/**
	 * Check box in the Edit menu; enableMenuItems keeps it selected while the data is locked.
	 */
	private JMenuItem editableMenuItem;
	private ActionsProvider.JesActions actions;
	private EnhancedJToolBar toolbar;
	/**
	 * Null means the toolbar is switched off and not in the content pane.
	 */
	private IconSize toolbarIconSize;
	/**
	 * First entry of the current plugin list, or null when there are none; it backs the toolbar's
	 * first-plugin element.
	 */
	private EurPlugin firstPlugin;
	private MainTablePanel mainTablePanel;
	private JMenu extrasMenu;

	/**
	 * Set by setupForMacOS before createHelpMenu reads it, so the About item is not shown twice.
	 */
	boolean hasAboutMenuFromOS;
	/**
	 * Static, so it is shared by every window; it stays null unless macOS setup succeeded.
	 */
	private static ActionAbout aboutActionForOS;

	/**
	 * Null until the data has a file; saveData then falls back to Save As.
	 */
	private String currentFilename;
	private final WindowManager windowManager;
	/**
	 * Set to null in closeMainWindow once the data center is disposed.
	 */
	private DataCenter dataCenter;
	private final transient TooltipFactory tooltipCache;
	private ToolbarBuilder<ToolbarElement> toolbarBuilder;
	private Timer autoSaveTimer;

	/**
	 * Each setup step depends on the ones before it, so reordering calls here can leave fields
	 * null when a later step reads them.
	 */
	public MainWindow(final WindowManager windowManager, final DataCenter dataCenter) {
		super(MAIN_WINDOW_TITLE);
		this.windowManager = windowManager;
		this.dataCenter = dataCenter;
		this.tooltipCache = new CachedTooltipFactory(dataCenter);

		// The window is registered before any menu is built, because createWindowsMenu iterates
		// windowManager and should list this window too.
		windowManager.addWindow(this);

		ImageIcon jesIcon = JesIcons.getImageIcon("jes.png", IconProvider.Size.LARGE);
		if (jesIcon != null) {
			this.setIconImage(jesIcon.getImage());
		}

		// Closing is routed through the WindowListener below to closeMainWindow, which may refuse
		// to close when the user cancels.
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		setupForMacOS();

		// The actions must exist before the toolbar builder and every menu, since all of them read
		// fields of actions.
		setupActions();
		setupToolbar();
		// The builder has to be ready before populateSearchMenu, because createSearchMenu ends by
		// calling createToolbar.
		setupToolbarBuilder();

		JMenuBar menuBar = new JMenuBar();
		menuBar.add(createFileMenu());
		menuBar.add(createEditMenu());
		menuBar.add(createViewMenu());
		searchMenu = createSearchMenu();
		populateSearchMenu();
		menuBar.add(searchMenu);
		menuBar.add(createReceiptMenu());
		calculationMenu = createCalculationMenu();
		menuBar.add(calculationMenu);
		menuBar.add(createSettingsMenu());
		SettingsManager settingsManager = SettingsManager.getInstance();
		if (settingsManager.doShowMainWindowWindowsMenu()) {
			windowsMenu = new JMenu(TextPool.getString("menuWindows"));
			createWindowsMenu();
			menuBar.add(windowsMenu);
		} else {
			windowsMenu = null;
		}

		menuBar.add(createHelpMenu());

		this.setJMenuBar(menuBar);

		// Lets the info action react to general data changes on its own.
		dataCenter.addGeneralDataListener(actions.actionInfo);

		// Created after the menus; the View menu lambdas read the mainTablePanel field only when
		// they run.
		mainTablePanel = new MainTablePanel(this, dataCenter, tooltipCache);
		mainTablePanel.restoreColumnWidthsFromSettings();
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add("Center", mainTablePanel);
		this.getContentPane().doLayout();

		// pack gives a default size; the stored position and size read below override it.
		this.pack();

		setupListeners();

		// Fills the calculation menu and the first-plugin toolbar entry from the current plugins,
		// then sets the title and currentFilename; both need the menus built above.
		pluginsListHasChanged(dataCenter.getPluginList());
		updateCurrentFileInfo(dataCenter.getCurrentFilename());

		if (settingsManager.getMainWindowPos() != null) {
			this.setLocation(settingsManager.getMainWindowPos());
		}
		if (settingsManager.getMainWindowSize() != null) {
			this.setSize(settingsManager.getMainWindowSize());
		}
		if (settingsManager.getColumnOrder() != null) {
			this.getMainTablePanel().setColumnOrder(settingsManager.getColumnOrder());
		}

		// The toolbar icon size is set before the toolbar position is restored.
		if (settingsManager.getToolbarIconSize() != null) {
			setToolbarIconSize(settingsManager.getToolbarIconSize());
			if (settingsManager.getToolbarPos() != null) {
				setToolbarPosition(settingsManager.getToolbarPos());
			}
		}

		// The .eux association is registered again whenever the stored command differs from the
		// current program path; the stored value is only updated when registration returns true,
		// so a failed attempt is retried on the next start.
		String currentAssociationCommand = settingsManager.getFileTypeAssociationCommand();
		String currentStartupFileLocation = GuiTools.getAbsoluteProgramPath();
		if (!currentAssociationCommand.equals(currentStartupFileLocation)) {
			if (GuiTools.makeWindowsFileAssociation(".eux", "JesDataFile")) {
				settingsManager.setFileTypeAssociationCommand(currentStartupFileLocation);
			}
		}

		// Runs after the stored position and size are applied, so those are fitted to the current
		// screen.
		GuiTools.adjustFrameToScreenSize(this);
		if (settingsManager.doUseYearTable()) {
			mainTablePanel.addYearTable();
		}
		if (settingsManager.doUsePoolsTable()) {
			mainTablePanel.addPoolsTable();
		}

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				closeMainWindow();
			}

		});

		if (settingsManager.doLookForUpdates()) {
			if (VersionManager.isUpdateAvailable()) {
				final String FMT_MSG = TextPool.getString("msgUpdateFound");
				String message = String.format(FMT_MSG, VersionManager.getServerProgramVersionString());
				JOptionPane.showMessageDialog(this, message, TextPool.getString("titleUpdateFound"), JOptionPane.INFORMATION_MESSAGE);
			}
		}

		// The timer fires every 60000 ms, so numMinutesPassed counts minutes. The delay is read on
		// each tick, so a settings change applies at once. With a delay of 5, ticks 1 to 4 do
		// nothing and tick 5 asks the data center to fill its output buffer and resets the count.
		// A delay of 0 or less never triggers. If the delay is lowered below the count, say to 3
		// after 7 minutes, the next tick fires.
		autoSaveTimer = new Timer(60000, new ActionListener() {

			private int numMinutesPassed = 0;

			@Override
			public void actionPerformed(ActionEvent evt) {
				int autoSaveDelay = SettingsManager.getInstance().getAutoSaveDelay();
				numMinutesPassed++;
				if (autoSaveDelay > 0 && autoSaveDelay <= numMinutesPassed) {
					dataCenter.requestFillOutputBuffer();
					numMinutesPassed = 0;
				}
			}

		});
		autoSaveTimer.start();

		// Fills the last-files menu once; later changes arrive through lastFilesChanged.
		String[] lastFilenames = SettingsManager.getInstance().getLastFilenames();
		lastFilesChanged(lastFilenames);
		// Save starts enabled only when the loaded data already has unsaved changes.
		setSaveActionEnabled(dataCenter.dataHasChanged());

		selectCurrentMonthTable();

		checkReadResultStatus();
	}

	/**
	 * Shows the messages collected while reading the data file, if there are any. Nothing is shown
	 * when there is no read result or it holds no items. The messages are cleared once shown, so a
	 * file read later into this window reports only its own.
	 */
	public void checkReadResultStatus() {
		ReadResult readResult = dataCenter.getReadResult();
		if (readResult == null || readResult.isEmpty()) {
			return;
		}

		// Now there are messages that will be shown to the user
		HtmlContainer htmlContainer = ReadResultMessages.getHtmlMessageFor(readResult.getAllItems());
		// The text is wrapped in html tags so JOptionPane renders the generated markup.
		JOptionPane.showMessageDialog(this, "<html>" + htmlContainer.toHtmlString() + "</html>", TextPool.getString("titleInformation"),
				JOptionPane.INFORMATION_MESSAGE);
		readResult.clear();
	}

	private void setupActions() {
		actions = ActionsProvider.createActions(windowManager, this, dataCenter, tooltipCache);
	}

	/**
	 * Selects today's month when today lies in the business year; otherwise, as when an older year
	 * is opened, it selects the year's first month.
	 */
	private void selectCurrentMonthTable() {
		Date today = Date.getDate();
		BusinessYear businessYear = dataCenter.getBusinessYear();
		if (businessYear.containsDate(today)) {
			mainTablePanel.setSelectedMonth(today);
		} else {
			mainTablePanel.setSelectedMonth(businessYear.getDateStart());
		}
	}

	private void setupListeners() {
		SettingsManager.getInstance().addLastFilesChangedListener(this);
		dataCenter.addPluginsListListener(this);
		dataCenter.addGeneralDataListener(this);
		dataCenter.addCurrentFileListener(this);
	}

	/**
	 * Mirrors setupListeners, so a closed window gets no further callbacks from shared objects.
	 */
	private void detachListeners() {
		SettingsManager.getInstance().removeLastFilesChangedListener(this);
		dataCenter.removePluginsListListener(this);
		dataCenter.removeGeneralDataListener(this);
		dataCenter.removeCurrentFileListener(this);
	}

	private JMenu createViewMenu() {
		JMenu menu = new JMenu(TextPool.getString("menuView"));
		GuiTools.setMnemonic(menu, MNEMONICS_BUNDLE_NAME, "menuView");
		menu.add(createViewYearTableMenuItem());
		menu.add(createViewPoolsTableMenuItem());
		menu.addSeparator();
		menu.add(createAutoColumnSizeMenuItem());
		menu.add(createAutoResizeTableMenuItem());
		menu.add(createResetTableColumnOrderMenuItem());
		menu.addSeparator();
		menu.add(createToolbarSizeMenu());
		return menu;
	}

	private JMenu createSearchMenu() {
		JMenu menu = new JMenu(TextPool.getString("menuSearch"));
		GuiTools.setMnemonic(menu, MNEMONICS_BUNDLE_NAME, "menuSearch");
		return menu;
	}

	private ActionForLambda createResetTableColumnOrderMenuItem() {
		return new ActionForLambda(TextPool.getString("menuResetColumnOrder"), () -> getMainTablePanel().resetColumnOrder());
	}

	private JMenuItem createAutoResizeTableMenuItem() {
		JMenuItem autoResizeTable = new JMenuItem(TextPool.getString("menuAutoAdjustColumnSizesForCurrentTable"));
		autoResizeTable.addActionListener(e -> mainTablePanel.adjustColumnWidthsForCurrentTable());
		return autoResizeTable;
	}

	/**
	 * The toggle flips the stored setting rather than trusting the item's own state, then sets the
	 * item to match, so the menu and the settings stay in step.
	 */
	private JCheckBoxMenuItem createAutoColumnSizeMenuItem() {
		JCheckBoxMenuItem autoColumnSizeMenuItem = new JCheckBoxMenuItem(TextPool.getString("menuAutoColumnSize"));
		autoColumnSizeMenuItem.addActionListener(e -> {
			boolean currentState = SettingsManager.getInstance().isAutoColumnWidth();
			autoColumnSizeMenuItem.setSelected(!currentState);
			SettingsManager.getInstance().setAutoColumnWidth(!currentState);
		});
		autoColumnSizeMenuItem.setSelected(SettingsManager.getInstance().isAutoColumnWidth());
		return autoColumnSizeMenuItem;
	}

	/**
	 * The scroller pins the first item (add search) and the last item (manage searches) and
	 * scrolls the saved searches between them. The add-search action is disabled here and enabled
	 * again by createSearchMenu once the menu is built.
	 */
	private void populateSearchMenu() {
		MenuScroller menuScroller = new MenuScroller(searchMenu);
		menuScroller.setTopFixedCount(1);
		menuScroller.setBottomFixedCount(1);
		menuScroller.setScrollCount(MAX_SAVED_SEARCHES_IN_MENU);
		SearchesProvider provider = SettingsManager.getInstance().getSearchesManager();
		provider.addSearchesListener(this);
		actions.actionAddSearchPanel.setEnabled(false);
		createSearchMenu(provider);
	}

	private JMenu createReceiptMenu() {
		JMenu menu = new JMenu(TextPool.getString("menuReceipt"));
		GuiTools.setMnemonic(menu, MNEMONICS_BUNDLE_NAME, "menuReceipts");
		menu.add(actions.actionReceiptInput);
		return menu;
	}

	/**
	 * The three radio items share a group, so exactly one is selected. Calling setToolbarIconSize
	 * with the stored value before selecting makes the shown toolbar and the selected item agree;
	 * a stored null selects "off".
	 */
	private JMenu createToolbarSizeMenu() {
		JMenu toolbarSymbolsMenu = new JMenu(TextPool.getString("menuToolbarIcons"));
		ButtonGroup toolbarMenuItemGroup = new ButtonGroup();
		JRadioButtonMenuItem toolbarOff = new JRadioButtonMenuItem(TextPool.getString("menuToolbarOff"));
		toolbarOff.addActionListener(e -> setToolbarIconSize(null));
		toolbarMenuItemGroup.add(toolbarOff);
		toolbarSymbolsMenu.add(toolbarOff);

		JRadioButtonMenuItem toolbarSmallIcons = new JRadioButtonMenuItem(TextPool.getString("menuToolbarSmallIcons"));
		toolbarSmallIcons.addActionListener(e -> setToolbarIconSize(IconSize.SMALL));
		toolbarMenuItemGroup.add(toolbarSmallIcons);
		toolbarSymbolsMenu.add(toolbarSmallIcons);

		JRadioButtonMenuItem toolbarBigIcons = new JRadioButtonMenuItem(TextPool.getString("menuToolbarBigIcons"));
		toolbarBigIcons.addActionListener(e -> setToolbarIconSize(IconSize.LARGE));
		toolbarMenuItemGroup.add(toolbarBigIcons);
		toolbarSymbolsMenu.add(toolbarBigIcons);

		setToolbarIconSize(SettingsManager.getInstance().getToolbarIconSize());

		toolbarOff.setSelected(toolbarIconSize == null);
		toolbarSmallIcons.setSelected(toolbarIconSize == IconSize.SMALL);
		toolbarBigIcons.setSelected(toolbarIconSize == IconSize.LARGE);

		toolbarSymbolsMenu.addSeparator();
		toolbarSymbolsMenu.add(new ActionDialogEditToolbar(this));

		return toolbarSymbolsMenu;
	}

	/**
	 * When macOS already offers About in the application menu, it is left out here.
	 */
	private JMenu createHelpMenu() {
		JMenu menu = new JMenu(TextPool.getString("menuHelp"));
		GuiTools.setMnemonic(menu, MNEMONICS_BUNDLE_NAME, "menuHelp");
		if (!hasAboutMenuFromOS) {
			menu.add(actions.actionAbout);
		}
		menu.add(actions.actionAboutLibraries);
		return menu;
	}

	private JMenu createCalculationMenu() {
		JMenu result = new JMenu(TextPool.getString("menuCalc"));
		GuiTools.setMnemonic(result, MNEMONICS_BUNDLE_NAME, "menuReports");
		return result;
	}

	/**
	 * Besides the settings actions, this builds the look-and-feel menu with three FlatLaf themes,
	 * preselects the stored one if any, and registers windowManager to hear look-and-feel choices.
	 */
	private JMenu createSettingsMenu() {
		JMenu menu = new JMenu(TextPool.getString("menuSettings"));
		GuiTools.setMnemonic(menu, MNEMONICS_BUNDLE_NAME, "menuSettings");

		menu.add(actions.actionProgramSettings);
		menu.addSeparator();

		menu.add(actions.actionSettingsGeneralData);
		menu.add(actions.actionSettingsTaxAccounts);
		menu.add(actions.actionSettingsBookingAccounts);
		menu.add(actions.actionSettingsPlugins);
		menu.addSeparator();
		menu.add(actions.actionSettingsReceiptDescriptions);
		menu.add(actions.actionSettingsReceiptTemplates);
		menu.add(actions.actionSettingsVatIds);
		menu.addSeparator();
		menu.add(new ActionEditDepreciationRules(this, dataCenter));
		menu.addSeparator();
		lafMenu = new LookAndFeelMenu(this);
		lafMenu.addLookAndFeel("Flat Light Look & Feel", FlatLightLaf.class);
		lafMenu.addLookAndFeel("Flat Dark Look & Feel", FlatDarkLaf.class);
		lafMenu.addLookAndFeel("Flat Darcula Look & Feel", FlatDarculaLaf.class);
		String lookAndFeel = SettingsManager.getInstance().getLookAndFeel();
		if (lookAndFeel != null) {
			lafMenu.selectLookAndFeelInMenu(lookAndFeel);
		}
		lafMenu.addLookAndFeelListener(windowManager);
		menu.add(lafMenu);
		return menu;
	}

	/**
	 * Like the year-table toggle: the stored setting decides whether the pools table is removed or
	 * added, then the setting and the check box are both set to the new state.
	 */
	private JCheckBoxMenuItem createViewPoolsTableMenuItem() {
		JCheckBoxMenuItem viewPoolsTableMenuItem = new JCheckBoxMenuItem(TextPool.getString("menuShowPoolsTable"));
		viewPoolsTableMenuItem.addActionListener(e -> {
			boolean showTable = SettingsManager.getInstance().doUsePoolsTable();
			if (showTable) {
				mainTablePanel.removePoolsTable();
			} else {
				mainTablePanel.addPoolsTable();
			}
			SettingsManager.getInstance().setUsePoolsTable(!showTable);
			((JCheckBoxMenuItem) e.getSource()).setSelected(!showTable);
		});
		viewPoolsTableMenuItem.setSelected(SettingsManager.getInstance().doUsePoolsTable());
		return viewPoolsTableMenuItem;
	}

	/**
	 * The stored setting, not the check box, decides the direction: when the year table is shown
	 * it is removed, otherwise added; then the setting and the check box are both flipped.
	 */
	private JCheckBoxMenuItem createViewYearTableMenuItem() {
		JCheckBoxMenuItem viewYearTableMenuItem = new JCheckBoxMenuItem(TextPool.getString("menuShowYearTable"));
		viewYearTableMenuItem.addActionListener(e -> {
			boolean showTable = SettingsManager.getInstance().doUseYearTable();
			if (showTable) {
				mainTablePanel.removeYearTable();
			} else {
				mainTablePanel.addYearTable();
			}
			SettingsManager.getInstance().setUseYearTable(!showTable);
			((JCheckBoxMenuItem) e.getSource()).setSelected(!showTable);
		});
		viewYearTableMenuItem.setSelected(SettingsManager.getInstance().doUseYearTable());
		return viewYearTableMenuItem;
	}

	private JMenu createEditMenu() {
		JMenu menu = new JMenu(TextPool.getString("menuEdit"));
		GuiTools.setMnemonic(menu, MNEMONICS_BUNDLE_NAME, "menuEdit");

		menu.add(actions.actionUndo);
		menu.add(actions.actionRedo);
		menu.addSeparator();

		// The action only toggles the data center's editable flag; the check mark is set later by
		// enableMenuItems when the data center reports the change.
		editableMenuItem = new JCheckBoxMenuItem(new ActionForLambda(TextPool.getString("menuSetDataLocked"), JesIcons.ICON_FIXED,
				e -> dataCenter.setDataEditable(!dataCenter.isDataEditable())));

		menu.add(new ActionEditMonthLocks(this, dataCenter));
		menu.addSeparator();
		menu.add(editableMenuItem);
		return menu;
	}

	/**
	 * The last-files submenu is created empty here and filled by lastFilesChanged.
	 */
	private JMenu createFileMenu() {
		JMenu menuImport = createImportMenu();
		JMenu menuExport = createExportMenu();
		JMenu menuNewProject = createNewProjectMenu();

		lastFilesMenu = new JMenu(TextPool.getString("menuLastFiles"));

		JMenu menu = new JMenu(TextPool.getString("menuFile"));
		GuiTools.setMnemonic(menu, MNEMONICS_BUNDLE_NAME, "menuFile");

		menu.add(menuNewProject);
		menu.add(actions.actionOpen);

		menu.add(actions.actionSave);
		menu.add(actions.actionSaveAs);
		menu.add(actions.actionSaveAllAttachments);
		menu.addSeparator();

		menu.add(menuImport);
		menu.add(menuExport);
		menu.addSeparator();

		JSeparator sep = new JSeparator();
		menu.add(lastFilesMenu);
		menu.add(sep);

		menu.add(actions.actionExit);
		return menu;
	}

	private JMenu createNewProjectMenu() {
		JMenu menuNewProject = new JMenu(TextPool.getString("menuNew"));
		menuNewProject.setIcon(JesIcons.getIcon("newproject.png", IconProvider.Size.SMALL));
		// Two new-project entries that differ only in the boolean passed to ActionNewProject.
		menuNewProject.add(new ActionNewProject(windowManager, this, dataCenter, false));
		menuNewProject.add(new ActionNewProject(windowManager, this, dataCenter, true));
		return menuNewProject;
	}

	private JMenu createExportMenu() {
		JMenu menuExport = new JMenu(TextPool.getString("menuExport"));
		GuiTools.setMnemonic(menuExport, MNEMONICS_BUNDLE_NAME, "menuExport");
		menuExport.add(actions.actionExportBookingAccounts);
		menuExport.add(actions.actionExportTaxAccounts);
		menuExport.add(actions.actionExportPlugins);
		menuExport.add(actions.actionExportPaymentTemplates);
		menuExport.addSeparator();
		menuExport.add(actions.actionExportGDPdU);
		return menuExport;
	}

	private JMenu createImportMenu() {
		JMenu menuImport = new JMenu(TextPool.getString("menuImport"));
		GuiTools.setMnemonic(menuImport, MNEMONICS_BUNDLE_NAME, "menuImport");
		menuImport.add(actions.actionImportReceiptsFromCsv);
		menuImport.addSeparator();
		menuImport.add(actions.actionImportDepreciationReceipts);
		menuImport.add(actions.actionImportPaymentTemplates);
		return menuImport;
	}

	/**
	 * Only on macOS. Any failure is logged and startup continues without OS integration, leaving
	 * hasAboutMenuFromOS false so the Help menu keeps its own About item. The OS Preferences item
	 * is removed when present.
	 */
	private void setupForMacOS() {
		if (SystemUtils.IS_OS_MAC || SystemUtils.IS_OS_MAC_OSX) {
			try {
				Application application = new DefaultApplication();
				application.addApplicationListener(this);

				hasAboutMenuFromOS = application.isAboutMenuItemPresent();
				aboutActionForOS = new ActionAbout(null);

				if (application.isPreferencesMenuItemPresent()) {
					application.removePreferencesMenuItem();
				}
			} catch (Exception e) {
				LoggingManager.logException(getClass(), e);
			}
		}
	}

	/**
	 * The toolbar can be dragged to another edge but not undocked into its own window. The
	 * container listener rebuilds its contents every time it is added to the content pane, such as
	 * when it is switched back on.
	 */
	protected void setupToolbar() {
		toolbar = new EnhancedJToolBar();
		toolbar.setFloatable(true);
		toolbar.setUndockingEnabled(false);

		getContentPane().addContainerListener(new ContainerListener() {

			@Override
			public void componentRemoved(ContainerEvent e) {
				// Do nothing...
			}

			@Override
			public void componentAdded(ContainerEvent e) {
				if (e.getChild() == toolbar) {
					createToolbar();
				}
			}

		});
	}

	public MainTablePanel getMainTablePanel() {
		return mainTablePanel;
	}

	/**
	 * Without a current file this turns into Save As. The name gets the .eux extension before
	 * writing; on success it is stored as the opened file in the settings. A missing temporary zip
	 * file leads to the recovery prompt, and other write errors show a message.
	 */
	public void saveData() {
		String filename = currentFilename;
		if (filename == null) {
			saveDataAs();
			return;
		}

		filename = FilenameExtensions.makeEuxFilename(filename);
		try {
			dataCenter.writeAllData(filename, SettingsManager.getInstance().doCreateBackup());
			SettingsManager.getInstance().setOpenedFilename(filename);
		} catch (TempZipFileMissingException ex) {
			log.finest("TempZipFileMissing exception thrown...");
			log.finest(Arrays.toString(ex.getStackTrace()));
			handleMissingTempZipFile(ex);
		} catch (FileNotFoundException ex) {
			log.finest("File not found exception thrown...");
			log.finest(Arrays.toString(ex.getStackTrace()));
			JOptionPane.showMessageDialog(this, ex.getMessage(), TextPool.getString("titleErrorMessage"), JOptionPane.ERROR_MESSAGE);
		} catch (IOException ex) {
			log.finest("IO exception thrown...");
			log.finest(Arrays.toString(ex.getStackTrace()));
			JOptionPane.showMessageDialog(this, TextPool.getString("msgWriteError"), TextPool.getString("titleErrorMessage"), JOptionPane.ERROR_MESSAGE);
		} catch (XMLStreamException ex) {
			log.finest("XML stream exception thrown...");
			log.finest(Arrays.toString(ex.getStackTrace()));
			JOptionPane.showMessageDialog(this, TextPool.getString("msgWriteError"), TextPool.getString("titleErrorMessage"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Returns without saving when the chooser is cancelled, nothing is selected or a directory is
	 * chosen. The .eux extension is added before checking whether the file exists, so the
	 * overwrite question concerns the file that will really be written.
	 */
	public void saveDataAs() {
		boolean loggerIsLoggingFinest = log.isLoggable(Level.FINEST);

		JesFileChooser dialog = new JesFileChooser(dataCenter, DirectoryServiceMapper.ServiceType.DATAFILE);
		int res = dialog.showSaveDialog(this);
		if ((res != JFileChooser.APPROVE_OPTION) || (dialog.getSelectedFile() == null) || (dialog.getSelectedFile().isDirectory())) {
			return;
		}

		String filename = dialog.getSelectedFile().getAbsolutePath();
		if (loggerIsLoggingFinest) {
			log.finest("User entered filename " + filename);
		}
		filename = FilenameExtensions.makeEuxFilename(filename);
		if (loggerIsLoggingFinest) {
			log.finest("Filename with extension: " + filename);
		}

		File file = new File(filename);
		if (file.exists()) {
			log.finest("File exists; will ask user what to do...");

			final int OPTIONS = JOptionPane.YES_NO_OPTION;
			int confirmation = JOptionPane.showConfirmDialog(this, TextPool.getString("msgFileExists"), TextPool.getString("titleOverwriteMessage"), OPTIONS);
			// Only an explicit Yes overwrites; No or closing the dialog (CLOSED_OPTION) aborts.
			if (confirmation != JOptionPane.YES_OPTION) {
				return;
			}

			log.finest("User says: overwrite.");
		}

		try {
			dataCenter.writeAllData(filename, SettingsManager.getInstance().doCreateBackup());
			// The new name is stored in the data center, in this window and in the settings only
			// after the write succeeds; a failed Save As leaves the old filename in place.
			dataCenter.setCurrentFilename(filename);
			this.currentFilename = filename;
			SettingsManager.getInstance().setOpenedFilename(filename);
		} catch (FileNotFoundException ex) {
			log.finest("File not found exception thrown...");
			log.finest(Arrays.toString(ex.getStackTrace()));
			JOptionPane.showMessageDialog(this, ex.getMessage(), TextPool.getString("titleErrorMessage"), JOptionPane.ERROR_MESSAGE);
		} catch (TempZipFileMissingException ex) {
			log.finest("TempZipFileMissing exception thrown...");
			log.finest(Arrays.toString(ex.getStackTrace()));
			handleMissingTempZipFile(ex);
		} catch (IOException ex) {
			log.finest("IO exception thrown...");
			log.finest(Arrays.toString(ex.getStackTrace()));
			JOptionPane.showMessageDialog(this, TextPool.getString("msgWriteError"), TextPool.getString("titleErrorMessage"), JOptionPane.ERROR_MESSAGE);
		} catch (XMLStreamException ex) {
			log.finest("XML stream exception thrown...");
			log.finest(Arrays.toString(ex.getStackTrace()));
			JOptionPane.showMessageDialog(this, TextPool.getString("msgWriteError"), TextPool.getString("titleErrorMessage"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Offers to recreate the temporary zip file. On Yes the file context is reset, the current
	 * filename is cleared and the attachments of every receipt that has any are deleted. If that
	 * fails, only an error message is shown.
	 */
	private void handleMissingTempZipFile(TempZipFileMissingException ex) {
		int res = JOptionPane.showConfirmDialog(this, ex.getMessage() + "\n\n" + TextPool.getString("msgTempZipFileRecreation"),
				TextPool.getString("titleErrorMessage"), JOptionPane.YES_NO_OPTION);
		if (res == JOptionPane.YES_OPTION) {
			try {
				dataCenter.getFileContext().reset();
				dataCenter.setCurrentFilename(null);
				dataCenter.getReceiptGroupManager().getAllReceiptsGroup().stream().filter(AbstractReceipt::hasAttachments)
						.forEach(AbstractReceipt::deleteAllAttachments);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(this, TextPool.getString("msgTempZipFileProblem"), TextPool.getString("titleErrorMessage"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Returns true only when the window was really closed. The order at the end matters: settings
	 * are collected and written while the table panel and data center still exist, listeners and
	 * the timer are stopped before the data center is disposed, and the window leaves
	 * windowManager last.
	 */
	public boolean closeMainWindow() {
		// A window that cannot take the focus is not closed.
		if (!isFocusableWindow()) {
			return false;
		}

		if (dataCenter.dataHasChanged()) {
			final int OPTION_SAVE = 0;
			final int OPTION_CANCEL_EXIT = 2;

			String[] options = {TextPool.getString("msgDataChangedAtEndOptionSave"), TextPool.getString("msgDataChangedAtEndOptionDontSave"),
					TextPool.getString("msgDataChangedAtEndCancelExit")};
			JOptionPane pane = new JOptionPane();
			pane.setMessage(TextPool.getString("msgDataChangedAtEnd"));
			pane.setMessageType(JOptionPane.WARNING_MESSAGE);
			pane.setOptions(options);
			JDialog dialog = pane.createDialog(this, TextPool.getString("titleProgramClosing"));
			dialog.setVisible(true);
			Object result = pane.getValue();

			// The index of the chosen label maps to 0 save, 1 do not save, 2 cancel. Closing the
			// dialog leaves a value that is not among the options, so indexOf gives -1 and the
			// window stays open, the same as cancel. Choosing "do not save" (1) skips saving and
			// closes.
			int selectedOption = Arrays.asList(options).indexOf(result);
			if (selectedOption < 0 || selectedOption == OPTION_CANCEL_EXIT) {
				return false;
			}

			if (selectedOption == OPTION_SAVE) {
				// saveData reports errors but does not return them; if the data is still unsaved
				// afterwards (failed write or cancelled Save As), the window stays open.
				saveData();
				if (dataCenter.dataHasChanged()) {
					return false;
				}
			}
		}

		mainTablePanel.storeColumnWidthsToSettings();
		SettingsManager settingsManager = SettingsManager.getInstance();
		settingsManager.setMainWindowPos(this.getLocation());
		settingsManager.setMainWindowSize(this.getSize());
		// The toolbar position is only stored while the toolbar is shown, so a hidden toolbar
		// keeps its last stored position.
		if (toolbarIconSize != null) {
			settingsManager.setToolbarPos(getToolbarPosition().toString());
		}
		settingsManager.setToolbarIconSize(toolbarIconSize);
		settingsManager.setColumnOrder(getMainTablePanel().getColumnOrder());
		settingsManager.setLookAndFeel(UIManager.getLookAndFeel().getClass().getName());

		settingsManager.writeSettings();

		detachListeners();
		autoSaveTimer.stop();

		VatIdManager.getInstance().writeToXml();

		dataCenter.deleteRecoveryFile();

		dataCenter.closeFileContext();

		dataCenter.dispose();
		dataCenter = null;

		this.setVisible(false);

		mainTablePanel.dispose();
		mainTablePanel = null;
		dispose();

		windowManager.disposeWindow(this);

		return true;
	}

	/**
	 * Rebuilds the submenu from scratch with one open action per filename, in the order given; an
	 * empty array leaves it empty.
	 */
	@Override
	public void lastFilesChanged(String[] lastFiles) {
		lastFilesMenu.removeAll();
		Arrays.stream(lastFiles).map(filename -> new ActionOpenFile(windowManager, this, dataCenter, filename)).forEach(lastFilesMenu::add);
	}

	/**
	 * Also keeps currentFilename in step with the data center. The title is the base title, then "
	 * - " and the shortened path when there is a non-empty file name, then the locked text when
	 * the data cannot be edited. Other windows are notified because their windows-menu entries
	 * show this window's file.
	 */
	@Override
	public void updateCurrentFileInfo(String currentFile) {
		currentFilename = currentFile;

		StringBuilder builder = new StringBuilder(MAIN_WINDOW_TITLE);
		if ((currentFile != null) && (!currentFile.isEmpty())) {
			builder.append(" - ").append(GuiTools.shortenPathname(currentFile, 64, 4));
		}

		if (!dataCenter.isDataEditable()) {
			builder.append(' ').append(TextPool.getString("textDataLocked"));
		}

		this.setTitle(builder.toString());

		windowManager.fireWindowTitlesChanged();
		enableMenuItems();
	}

	/**
	 * Rebuilds the search menu: the add-search action first, then, only when saved searches exist,
	 * a separator, one entry per search, a separator and the manage action. The first nine
	 * searches get menu-shortcut plus 1 to 9: index 0 maps to VK_1, index 8 to VK_9, and a tenth
	 * search has no accelerator. The toolbar is rebuilt at the end because it can show search
	 * actions.
	 */
	private void createSearchMenu(SearchesProvider provider) {
		searchMenu.removeAll();
		searchMenu.add(actions.actionAddSearchPanel);
		actions.actionAddSearchPanel.setEnabled(true);
		GuiTools.setAccelerator(actions.actionAddSearchPanel, JesResources.BUNDLENAME_ACCELERATORS, "menuSearchSearch");
		if (provider != null) {
			List<SavedSearch> searches = provider.getSearches();
			if (searches != null && !searches.isEmpty()) {
				searchMenu.addSeparator();
				int size = searches.size();
				int metaKey = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
				for (int i = 0; i < size; i++) {
					SavedSearch search = searches.get(i);
					ActionAddSearchPanel searchAction = new ActionAddSearchPanel(this, search, search.isStandard());
					if (i < 9) {
						searchAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_1 + i, metaKey));
					}
					searchMenu.add(searchAction);
				}
				searchMenu.addSeparator();
				searchMenu.add(actions.actionManageSavedSearches);
			}
		}

		createToolbar();
	}

	/**
	 * The element list is parsed again from the settings string each time, so a changed toolbar
	 * configuration shows on the next rebuild.
	 */
	public void createToolbar() {
		toolbar.removeAll();
		List<ToolbarElement> toolbarActions = ToolbarConfiguration.fromString(SettingsManager.getInstance().getToolbarActions());
		toolbarBuilder.buildToolbar(toolbar, toolbarActions);
		toolbar.doLayout();
		toolbar.repaint();
	}

	/**
	 * Maps each toolbar element to the action or layout step that builds it. The lambda parameter
	 * named toolbar is the toolbar being built, not the field.
	 */
	private void setupToolbarBuilder() {
		toolbarBuilder = new ToolbarBuilder<>(ToolbarElement.class);
		toolbarBuilder.putActionForElement(ToolbarElement.SEPARATOR, toolbar -> {
			// A separator is only added after a button. This prevents a separator at the start, after
			// glue and two separators in a row (FlatLaf makes toolbar buttons non-focusable).
			if ((toolbar.getComponentCount() > 0) && (toolbar.getComponent(toolbar.getComponentCount() - 1) instanceof AbstractButton)) {
				toolbar.addSeparator();
			}
		});
		// Glue follows the toolbar's orientation, so it keeps pushing the following buttons to the
		// far end whether the toolbar is docked horizontally or vertically.
		toolbarBuilder.putActionForElement(ToolbarElement.GLUE, toolbar -> {
			if (toolbar.getOrientation() == SwingConstants.HORIZONTAL) {
				toolbar.add(Box.createHorizontalGlue());
			} else {
				toolbar.add(Box.createVerticalGlue());
			}
		});
		toolbarBuilder.putActionForElement(ToolbarElement.ACTION_OPEN, actions.actionOpen);
		toolbarBuilder.putActionForElement(ToolbarElement.ACTION_SAVE, actions.actionSave);
		toolbarBuilder.putActionForElement(ToolbarElement.ACTION_RECEIPTINPUT, actions.actionReceiptInput);
		toolbarBuilder.putActionForElement(ToolbarElement.ACTION_CALCTAX, actions.actionCalcTax);
		toolbarBuilder.putActionForElement(ToolbarElement.ACTION_CALCACCOUNTSUMS, actions.actionCalcAccountSums);
		toolbarBuilder.putActionForElement(ToolbarElement.ACTION_CALCACCOUNTSUMSWITHTAX, actions.actionCalcVATProbe);
		toolbarBuilder.putActionForElement(ToolbarElement.ACTION_MONTHLYSUMMARY, actions.actionMonthlySummary);
		toolbarBuilder.putActionForElement(ToolbarElement.ACTION_RECEIPTLIST, actions.actionReceiptList);
		toolbarBuilder.putActionForElement(ToolbarElement.ACTION_DEPRECIATIONLIST, actions.actionDepreciationList);
		toolbarBuilder.putActionForElement(ToolbarElement.ACTION_POOLLIST, actions.actionPoolList);
		toolbarBuilder.putActionForElement(ToolbarElement.ACTION_ADDSEARCHPANEL, actions.actionAddSearchPanel);
		toolbarBuilder.putActionForElement(ToolbarElement.ACTION_INFO, actions.actionInfo);
		toolbarBuilder.putActionForElement(ToolbarElement.ACTION_IMPORTRECEIPTSFROMCSV, actions.actionImportReceiptsFromCsv);
		toolbarBuilder.putActionForElement(ToolbarElement.ACTION_UNDO, actions.actionUndo);
		toolbarBuilder.putActionForElement(ToolbarElement.ACTION_REDO, actions.actionRedo);
		addFirstPluginToToolbarBuilder();
		addStandardSearchToToolbarBuilder();
	}

	/**
	 * Re-mapped whenever the plugin list changes; without plugins the element is mapped to a null
	 * action.
	 */
	private void addFirstPluginToToolbarBuilder() {
		if (firstPlugin != null) {
			toolbarBuilder.putActionForElement(ToolbarElement.ACTION_FIRSTPLUGIN, new ActionProcessPlugin(this, dataCenter, firstPlugin));
		} else {
			toolbarBuilder.putActionForElement(ToolbarElement.ACTION_FIRSTPLUGIN, (Action) null);
		}
	}

	/**
	 * Uses the provider's standard search when there is one, otherwise maps the element to a null
	 * action.
	 */
	private void addStandardSearchToToolbarBuilder() {
		SavedSearch standardSearch = SettingsManager.getInstance().getSearchesManager().getStandard();
		if (standardSearch != null) {
			toolbarBuilder.putActionForElement(ToolbarElement.ACTION_ADDSTANDARDSEARCH, new ActionAddSearchPanel(this, standardSearch, true));
		} else {
			toolbarBuilder.putActionForElement(ToolbarElement.ACTION_ADDSTANDARDSEARCH, (Action) null);
		}
	}

	private Object getToolbarPosition() {
		return toolbar.getToolbarPosition();
	}

	private void setToolbarPosition(Object pos) {
		toolbar.setToolbarPosition(pos, getContentPane());
		toolbar.repaint();
	}

	/**
	 * A non-null size resizes the icons and, if the toolbar is not showing, adds it at the stored
	 * position, which fires the container listener that rebuilds it. Null removes it; JFrame
	 * forwards remove to its content pane. The content pane is then laid out again and repainted.
	 */
	private void setToolbarIconSize(IconSize size) {
		this.toolbarIconSize = size;
		if (size != null) {
			toolbar.setIconSize(size);
			if (!toolbar.isShowing()) {
				String toolbarPos = SettingsManager.getInstance().getToolbarPos();
				this.getContentPane().add(toolbarPos, toolbar);
			}
		} else {
			this.remove(toolbar);
		}
		getContentPane().invalidate();
		getContentPane().validate();
		getContentPane().repaint();
	}

	public void setSaveActionEnabled(boolean enabled) {
		actions.actionSave.setEnabled(enabled);
	}

	/**
	 * The order matters: the menu rebuild sets firstPlugin, the builder is then re-mapped with it,
	 * and only then is the toolbar rebuilt.
	 */
	@Override
	public void pluginsListHasChanged(List<EurPlugin> plugins) {
		calculationMenu.removeAll();
		populateCalculationMenu(plugins);
		addFirstPluginToToolbarBuilder();
		createToolbar();
	}

	private void populateCalculationMenu(List<EurPlugin> plugins) {
		calculationMenu.add(actions.actionCalcTax);
		calculationMenu.add(actions.actionCalcAccountSums);
		calculationMenu.add(actions.actionCalcVATProbe);
		calculationMenu.add(actions.actionReceiptList);
		if (SettingsManager.getInstance().useRecapStatement()) {
			calculationMenu.add(actions.actionRecapitulativeStatement);
		}
		calculationMenu.add(actions.actionMonthlySummary);
		calculationMenu.add(actions.actionDepreciationList);
		calculationMenu.add(actions.actionPoolList);
		// Cleared first so that an empty plugin list also clears the toolbar's first-plugin entry.
		firstPlugin = null;
		if (!plugins.isEmpty()) {
			calculationMenu.add(new JSeparator());
			plugins.stream().map(plugin -> new ActionProcessPlugin(this, dataCenter, plugin)).forEach(calculationMenu::add);
			firstPlugin = plugins.get(0);
		}
		calculationMenu.addSeparator();
		JMenuItem menuItem = new JMenuItem(TextPool.getString("menuAddPlugin"));
		menuItem.setIcon(JesIcons.getIcon("plugin.png", IconProvider.Size.SMALL));
		// The add-plugin item reuses the plugin settings action as its listener, so it opens the
		// same plugin settings.
		menuItem.addActionListener(actions.actionSettingsPlugins);
		calculationMenu.add(menuItem);
	}

	/**
	 * Refreshes the menu states, title and month tab order after general data changes, and drops
	 * the cached tooltips so the next ones are rebuilt from the current data.
	 */
	@Override
	public void generalDataChanged() {
		enableMenuItems();
		updateCurrentFileInfo(currentFilename);
		mainTablePanel.putMonthTabsInOrder();
		tooltipCache.discardCachedTooltips();
	}

	/**
	 * Undo and redo need both editable data and something to undo or redo; the editing actions are
	 * disabled while the data is locked.
	 */
	private void enableMenuItems() {
		boolean dataEditable = dataCenter.isDataEditable();

		editableMenuItem.setSelected(!dataEditable);

		actions.actionUndo.setEnabled(dataEditable && dataCenter.getUndoManager().canUndo());
		actions.actionRedo.setEnabled(dataEditable && dataCenter.getUndoManager().canRedo());
		actions.actionReceiptInput.setEnabled(dataEditable);

		actions.actionSettingsGeneralData.setEnabled(dataEditable);
		actions.actionSettingsTaxAccounts.setEnabled(dataEditable);
		actions.actionSettingsBookingAccounts.setEnabled(dataEditable);
	}

	/**
	 * Uses the shared static action, so it does nothing when macOS setup did not create it.
	 */
	@Override
	public void handleAbout(ApplicationEvent event) {
		if (aboutActionForOS != null) {
			aboutActionForOS.actionPerformed(null);
		}
	}

	@Override
	public void handleOpenApplication(ApplicationEvent event) {
		// Nothing to do, the application is already open.
	}

	/**
	 * The event's file is not passed on; the open action runs as if picked from the menu.
	 */
	@Override
	public void handleOpenFile(ApplicationEvent event) {
		actions.actionOpen.actionPerformed(null);
	}

	@Override
	public void handlePreferences(ApplicationEvent event) {
		actions.actionProgramSettings.actionPerformed(null);
	}

	@Override
	public void handlePrintFile(ApplicationEvent event) {
		// Printing files is not supported.
	}

	/**
	 * Tries to close every window. A window that refuses is brought to the front; if it cannot
	 * take the focus, its owned windows are brought forward instead, so the user sees what is
	 * blocking the quit.
	 */
	@Override
	public void handleQuit(ApplicationEvent event) {
		for (MainWindow window : windowManager) {
			if (!window.closeMainWindow()) {
				if (window.isFocusableWindow()) {
					showWindowFocused(window);
				} else {
					for (Window ownedWindow : window.getOwnedWindows()) {
						showWindowFocused(ownedWindow);
					}
				}
			}
		}
	}

	/**
	 * Restores an iconified frame before raising it, otherwise toFront would leave it minimised.
	 */
	private void showWindowFocused(Window window) {
		if (window instanceof Frame) {
			((Frame) window).setExtendedState(Frame.NORMAL);
		}
		window.toFront();
	}

	@Override
	public void handleReOpenApplication(ApplicationEvent event) {
		// Nothing to do, the application is already open.
	}

	/**
	 * The menu is created once and reused; the check over the menu bar makes repeated calls add it
	 * only once.
	 */
	public void addExtrasMenu() {
		JMenuBar menuBar = getJMenuBar();

		if (extrasMenu == null) {
			extrasMenu = new JMenu(TextPool.getString("menuDiagnostic"));
			extrasMenu.add(new ActionDiagnosticRenumberReceipts(dataCenter));
		}

		for (int i = 0; i < menuBar.getMenuCount(); i++) {
			if (menuBar.getMenu(i) == extrasMenu) {
				return;
			}
		}

		menuBar.add(extrasMenu);
		setJMenuBar(menuBar);
	}

	/**
	 * The menu instance is kept, so a later addExtrasMenu puts back the same menu.
	 */
	public void removeExtrasMenu() {
		if (extrasMenu == null) {
			return;
		}

		JMenuBar menuBar = getJMenuBar();
		menuBar.remove(extrasMenu);
		setJMenuBar(menuBar);
	}

	/**
	 * Rebuilds the search menu, which also rebuilds the toolbar, then re-maps the standard-search
	 * toolbar element.
	 */
	@Override
	public void searchesChanged(SearchesProvider provider) {
		createSearchMenu(provider);
		addStandardSearchToToolbarBuilder();
	}

	public String getFilename() {
		return currentFilename;
	}

	/**
	 * Applies the look and feel to this window's root pane and updates the menu's selection;
	 * failures are only logged.
	 */
	public void updateLookAndFeel(String className) {
		try {
			GuiTools.setLookAndFeel(getRootPane(), className);
			lafMenu.selectCurrentLookAndFeelInMenu();
		} catch (Exception e) {
			LoggingManager.logException(getClass(), e);
		}
	}

	/**
	 * Lists every window known to windowManager; the boolean passed to ActionShowWindow marks the
	 * entry for this window. Nothing happens when the settings hide the menu.
	 */
	public void createWindowsMenu() {
		if (windowsMenu != null) {
			windowsMenu.removeAll();
			for (MainWindow window : windowManager) {
				JMenuItem menuItem = new JMenuItem(new ActionShowWindow(window, window.getWindowsMenuEntryTitle(), window == this));
				windowsMenu.add(menuItem);
			}
		}
	}

	/**
	 * Owner name and business year, followed by the file path shortened for the menu in
	 * parentheses when the filename is not blank.
	 */
	private String getWindowsMenuEntryTitle() {
		StringBuilder result = new StringBuilder();
		result.append(dataCenter.getOwnerName()).append(' ').append(dataCenter.getBusinessYear().toString());
		if ((getFilename() != null) && (!getFilename().isBlank())) {
			result.append(" (").append(GuiTools.shortenPathname(getFilename(), 32, 4)).append(')');
		}
		return result.toString();
	}

}
