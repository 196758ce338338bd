/*
 * Holds the whole in-memory bookkeeping data set: owner details, account lists, receipt and pool
 * managers, depreciation settings, plugins, month locks and directory mappings. It turns that data
 * set into one XML document for saving. Most setters, the managers' data-change callbacks and the
 * observed directory mapper all go through setDataChanged, which keeps the dirty flag and notifies
 * unsaved-data listeners when it flips. The XML snapshot lives in a byte buffer that also serves
 * as lock and wait monitor for a daemon auto-save thread: requestFillOutputBuffer writes the
 * snapshot and wakes the thread, which saves it to the current or recovery file and then empties
 * the buffer. Instances come only from create(), which wires everything and starts that thread;
 * dispose() stops it.
 */
package de.fenbebex.eur.data;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.DefaultAccountListsProvider;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.calculation.plugins.EurPlugin;
import de.fenbebex.eur.calculation.plugins.PluginsListListener;
import de.fenbebex.eur.data.lock.MonthLockManager;
import de.fenbebex.eur.depreciation.AbstractDepreciationStrategy;
import de.fenbebex.eur.depreciation.DecliningBalanceDepreciationStrategy;
import de.fenbebex.eur.depreciation.DefinedAmountsDepreciationStrategy;
import de.fenbebex.eur.depreciation.DepreciationDefaultSettings;
import de.fenbebex.eur.depreciation.DepreciationStub;
import de.fenbebex.eur.depreciation.DepreciationType;
import de.fenbebex.eur.depreciation.ExtraDepreciation;
import de.fenbebex.eur.depreciation.LinearDepreciationStrategy;
import de.fenbebex.eur.depreciation.NullDepreciationStrategy;
import de.fenbebex.eur.depreciation.PoolDepreciationStrategy;
import de.fenbebex.eur.gui.CurrentFileListener;
import de.fenbebex.eur.gui.GeneralDataListener;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.undo.JesUndoManager;
import de.fenbebex.eur.receipt.DataChangeListener;
import de.fenbebex.eur.receipt.PoolManager;
import de.fenbebex.eur.receipt.ReceiptGroupManager;
import de.fenbebex.eur.receipt.ReceiptNumberManager;
import de.fenbebex.eur.receipt.ReceiptTemplateList;
import de.fenbebex.guitools.ThinkingComboBoxModel;
import de.fenbebex.settings.SettingsCluster;
import de.fenbebex.tools.CollectionFactory;
import de.fenbebex.tools.LoggingManager;
import de.fenbebex.tools.VersionManager;
import de.fenbebex.tools.observer.Observable;
import de.fenbebex.tools.observer.Observer;
import de.fenbebex.xmltools.AutoclosingXMLStreamWriter;
import de.fenbebex.xmltools.XmlTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Contains all application data.
 */
public final class DataCenter
implements DataChangeListener, Observer {

	/**
	 * FINEST traces each section while a snapshot is written, and FINER reports how long
	 * fillOutputBuffer took.
	 */
	private static final Logger log = Logger.getLogger(DataCenter.class.getName());

	/**
	 * Default cap of 5 recent receipt descriptions; it is declared above receiptDescriptionList
	 * because that field's initializer reads it.
	 */
	private int maxLastReceiptDescriptions = 5;

	/**
	 * Volatile so dataHasChanged can read it without the buffer lock, while writes happen in
	 * setDataChanged under that lock.
	 */
	private volatile boolean dataChanged;
	/**
	 * Read by the auto-save thread before each write; when false, a pending snapshot is dropped
	 * instead of saved, while writeAllData still writes.
	 */
	private volatile boolean allowDataSave = true;
	/**
	 * Written into the root element's editable attribute of every snapshot.
	 */
	private boolean dataEditable = true;
	private MonthLockManager monthLockManager = new MonthLockManager();

	// TODO: Bessere Struktur finden?
	private DirectoryServiceMapper directoryServiceMapper;
	/**
	 * Filled in create() from default lists whose default accounts come from
	 * depreciationSettingsMap, so that map must be set first.
	 */
	private AccountList<BookingAccount> bookingAccountList;
	private AccountList<TaxAccount> taxAccountList;
	/**
	 * The receipt group and pool managers get this instance as data-change listener in create(),
	 * so their changes mark the data dirty; dispose() removes both registrations.
	 */
	private ReceiptGroupManager receiptGroupManager;
	private ReceiptNumberManager receiptNumberManager;
	private PoolManager poolManager;
	private JesUndoManager undoManager;
	/**
	 * Keyed by depreciation strategy class; a class without an entry gives null, which the
	 * account-number getters pass on as null.
	 */
	private Map<Class<? extends DepreciationStub>, SettingsCluster> depreciationSettingsMap;

	private List<EurPlugin> pluginList = new ArrayList<EurPlugin>();

	/**
	 * Serialized item by item, each with its fixed flag.
	 */
	private ThinkingComboBoxModel<String> receiptDescriptionList
		= new ThinkingComboBoxModel<String>(maxLastReceiptDescriptions);
	private ReceiptTemplateList receiptTemplateList = new ReceiptTemplateList();

	/**
	 * Stays null if FileContext creation fails in create(); every file write passes the XML bytes
	 * through it.
	 */
	private FileContext fileContext;
	private final ReadResult readResult = new ReadResult();

	/**
	 * Plain ArrayLists, notified in registration order; adding the same listener twice makes it
	 * fire twice, and remove drops one occurrence.
	 */
	private final List<GeneralDataListener> generalDataListeners
		= new ArrayList<GeneralDataListener>();
	private final List<PluginsListListener> pluginListListeners
		= new ArrayList<PluginsListListener>();
	private final List<UnsavedDataListener> unsavedDataListeners
		= new ArrayList<UnsavedDataListener>();
	private final List<CurrentFileListener> currentFileListeners
		= new ArrayList<CurrentFileListener>();

	private String ownerName;
	private String ownerCompany;
	private String ownerAddress;
	private String ownerTaxId;

	private String currency;

	/**
	 * Defaults to the business year of the current date's year when the instance is built.
	 */
	private BusinessYear businessYear
		= BusinessYear.getBusinessYear(Date.getDate().getYear());
	/**
	 * Target of auto-save outside recovery mode; while null or empty, auto-save drops pending
	 * snapshots.
	 */
	private String currentFilename;

	/**
	 * Order matters: the depreciation map is loaded before the account lists read default accounts
	 * from it, and the managers and mapper get this instance as listener before any data arrives.
	 * A failed FileContext is only logged, leaving fileContext null. The auto-save thread starts
	 * last, after every field it reads is set.
	 */
	public static synchronized DataCenter create() {
		DataCenter instance = new DataCenter();

		instance.depreciationSettingsMap
			= DepreciationDefaultSettings.getDepreciationDefaultSettingsClusters();

		instance.bookingAccountList
			= DefaultAccountListsProvider.getBookingAccountListSimple();
		instance.bookingAccountList
			.setDefaultAccounts(instance.depreciationSettingsMap);

		instance.taxAccountList
	  		= DefaultAccountListsProvider.getTaxAccountListGermanyStandard();
		instance.taxAccountList
	  		.setDefaultAccounts(instance.depreciationSettingsMap);

		instance.receiptGroupManager = new ReceiptGroupManager(instance);
		instance.receiptGroupManager.addDataChangeListener(instance);

		instance.poolManager = new PoolManager(instance);
		instance.poolManager.addDataChangeListener(instance);

		instance.receiptNumberManager = new ReceiptNumberManager();

		instance.undoManager = new JesUndoManager(instance);

		instance.directoryServiceMapper = new DirectoryServiceMapper();
		instance.directoryServiceMapper.addObserver(instance);
		try {
			instance.fileContext = new FileContext();
		} catch (IOException e) {
			LoggingManager.logException(DataCenter.class, e);
			e.printStackTrace();
		}
		instance.dataChanged = false;
		instance.recoveryFilename = DirectoryManager.createRecoveryFileName();
		instance.autoSaveThread
			= new Thread(
				instance.new AutoSaveRunnable(),
				"Jes.AutoSave"
			);
		instance.autoSaveThread.setDaemon(true); // daemon threads are terminated automatically upon shutdown
		instance.autoSaveThread.start();

		return instance;
	}

	/**
	 * Private so that every instance is wired by create().
	 */
	private DataCenter() {
	}

	/**
	 * Consumer side of the buffer handshake: waits on outputBuffer until a snapshot is there, then
	 * saves or drops it and loops.
	 */
	private class AutoSaveRunnable
	implements Runnable {

		public void run() {
			while (true) { // TODO Refactor!
			synchronized (outputBuffer) {
				// wait() releases the lock so producers can fill the buffer; the second check
				// after waking covers wake-ups that bring no snapshot.
				if (!isOutputBufferFilled()) {
					try {
						outputBuffer.wait();
					} catch (InterruptedException e) {
						break; // quit on interruption, see dispose()
					}
				}
				if (isOutputBufferFilled()) {
					final SettingsManager sm = SettingsManager.getInstance();
					String filename = null;
					try {
						// Example: in RECOVERY_ONLY mode the snapshot goes to recoveryFilename
						// with no backup, and the dirty flag stays set. In any other mode it goes
						// to currentFilename, a backup is made only if the settings ask for one,
						// and writeOutputBuffer clears the dirty flag.
						boolean recovery = sm.getAutoSaveMode() == SettingsManager.AutoSaveMode.RECOVERY_ONLY;
						boolean createBackup = (sm.doCreateBackup() && !recovery);
						if (recovery) {
							filename = recoveryFilename;
						} else {
							filename
								= currentFilename;
						}
						// filename not set yet: ignore output buffer, wait for next data change
						if (filename != null && !filename.isEmpty()) {
							if (isDataSaveAllowed()) {
								writeOutputBuffer(filename, createBackup, recovery);
							} else {
								// saving not allowed: ignore current save, wait for next data change
								outputBuffer.reset();
							}
						} else {
							// No target file yet: the snapshot is dropped so the loop goes back to
							// waiting instead of finding a filled buffer again at once.
							outputBuffer.reset();
						}
					} catch (Exception e) { // catch everything, endless thread
						LoggingManager.logException(getClass(), e);
					}
				}
			}
			}
		}
	}
	/**
	 * Started in create() and ended by the interrupt in dispose().
	 */
	private Thread autoSaveThread;

	/**
	 * Holds the latest XML snapshot and is the monitor the buffer methods synchronize on; an empty
	 * buffer means nothing is pending. 150000 is only the initial capacity, and the stream grows
	 * as needed.
	 */
	private final ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream(150000);
	private final TagAggregator tagAggregator = new TagAggregator();

	public TagAggregator getTagAggregator() {
		return tagAggregator;
	}

	/**
	 * Sets data changed and fires the dirty event.
	 */
	public void setDataChanged() {
		setDataChanged(true);
	}
	/**
	 * Runs under the buffer lock. Listeners hear only real transitions, so calling with true twice
	 * fires once. A pending snapshot is rebuilt so the auto-save thread writes the newest state.
	 * An empty buffer stays empty: filling it and waking the thread is left to
	 * requestFillOutputBuffer.
	 */
	void setDataChanged(boolean changed) {
		synchronized (outputBuffer) {
			boolean notifyListeners = changed != dataChanged;
			dataChanged = changed;
			if (changed && outputBuffer.size() > 0) {
				fillOutputBuffer();
			}
			if (notifyListeners) {
				fireUnsavedDataListener(dataHasChanged());
			}
		}
	}

	/**
	 * Producer side of the auto-save handshake: a snapshot is built only when there are unsaved
	 * changes. If serialization fails the buffer stays empty and the woken thread just waits
	 * again.
	 */
	public void requestFillOutputBuffer() {
		synchronized (outputBuffer) {
			if (dataHasChanged()) {
				fillOutputBuffer();
				outputBuffer.notify();
			}
		}
	}

	/**
	 * Reads the volatile flag without taking the buffer lock.
	 */
	public boolean dataHasChanged() {
		return dataChanged;
	}

	public boolean isDataEditable() {
		return dataEditable;
	}

	/**
	 * Marks the data changed because the editable flag is stored in the file's root element.
	 */
	public void setDataEditable(boolean dataEditable) {
		this.dataEditable = dataEditable;
		setDataChanged();
		fireGeneralDataListeners();
	}

	public AccountList<TaxAccount> getTaxAccountList() {
		return taxAccountList;
	}

	/**
	 * Replaces the list as a whole; unlike the owner setters, no general-data event follows.
	 */
	public void setTaxAccountList(AccountList<TaxAccount> taxAccountList) {
		this.taxAccountList = taxAccountList;
		setDataChanged(true);
	}

	public AccountList<BookingAccount> getBookingAccountList() {
		return bookingAccountList;
	}

	public void setBookingAccountList(AccountList<BookingAccount> accountList) {
		this.bookingAccountList = accountList;
		setDataChanged(true);
	}

	public ThinkingComboBoxModel<String> getReceiptDescriptionList() {
		return receiptDescriptionList;
	}

	public ReceiptTemplateList getReceiptTemplateList() {
		return receiptTemplateList;
	}

	public void setReceiptTemplateList(ReceiptTemplateList list) {
		this.receiptTemplateList = list;
		setDataChanged(true);
		fireGeneralDataListeners();
	}

	public String getOwnerCompany() {
		return ownerCompany;
	}

	/**
	 * Like the other owner setters: store the value, mark dirty (unsaved-data listeners fire only
	 * on a transition), then notify general-data listeners.
	 */
	public void setOwnerCompany(String ownerCompany) {
		this.ownerCompany = ownerCompany;
		setDataChanged(true);
		fireGeneralDataListeners();
	}

	public String getOwnerAddress() {
		return ownerAddress;
	}

	public void setOwnerAddress(String ownerAddress) {
		this.ownerAddress = ownerAddress;
		setDataChanged(true);
		fireGeneralDataListeners();
	}

	public BusinessYear getBusinessYear() {
	    return businessYear;
	}

	public void setBusinessYear(BusinessYear businessYear) {
	    this.businessYear = businessYear;
	    setDataChanged(true);
	    fireGeneralDataListeners();
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
		setDataChanged(true);
		fireGeneralDataListeners();
	}

	public String getOwnerTaxId() {
		return ownerTaxId;
	}

	public void setOwnerTaxId(String ownerTaxId) {
		this.ownerTaxId = ownerTaxId;
		setDataChanged(true);
		fireGeneralDataListeners();
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
		setDataChanged(true);
		fireGeneralDataListeners();
	}

	public int getMaxLastReceiptDescriptions() {
		return maxLastReceiptDescriptions;
	}

	/**
	 * Only changes the cap of the current model; it does not mark the data dirty, though the value
	 * is written into the general section.
	 */
	public void setMaxLastReceiptDescriptions(int maxLastReceiptDescriptions) {
		this.maxLastReceiptDescriptions = maxLastReceiptDescriptions;
		receiptDescriptionList.setMaxItems(maxLastReceiptDescriptions);
	}

	/**
	 * Reapplies the current cap, so the new model follows maxLastReceiptDescriptions rather than
	 * its own limit.
	 */
	public void setLastReceiptDescriptions(ThinkingComboBoxModel<String> lastReceiptDescriptions) {
		this.receiptDescriptionList = lastReceiptDescriptions;
		this.receiptDescriptionList.setMaxItems(getMaxLastReceiptDescriptions());
	}

	public MonthLockManager getMonthLockManager() {
    	return monthLockManager;
    }

    public void setMonthLockManager(MonthLockManager monthLockManager) {
    	// Listeners are moved before the swap so those registered on the old manager keep getting
    	// events from the new one.
    	this.monthLockManager.moveListenersTo(monthLockManager);
    	this.monthLockManager = monthLockManager;
    }

	/**
	 * Global service types are mapped in the settings, all others in this data set.
	 */
	public void putDirectoryToMapper(DirectoryServiceMapper.ServiceType serviceType, String directory) {
		// Global types go to SettingsManager and are not part of this data set; the others land in
		// the local mapper, whose DATAFILE mappings are written into the general section.
		if (serviceType.isGlobalMapping()) {
			SettingsManager.getInstance().putDirectoryToMapper(serviceType, directory);
		} else {
			this.directoryServiceMapper.put(serviceType, directory);
		}
	}

	/**
	 * Returns the directory mapped to the given service type.
	 */
	public String getDirectoryFor(DirectoryServiceMapper.ServiceType serviceType) {
		// Reads from the same place putDirectoryToMapper stores to, so global and local types
		// never mix.
		if (serviceType.isGlobalMapping()) {
			return SettingsManager.getInstance().getDirectoryFor(serviceType);
		} else {
			return this.directoryServiceMapper.getDirectoryFor(serviceType);
		}
	}

	public void setDirectoryServiceMapper(DirectoryServiceMapper directoryServiceMapper) {
		// Registers this instance as observer of the new mapper, so its notifications mark the
		// data changed through update.
		this.directoryServiceMapper = directoryServiceMapper;
		directoryServiceMapper.addObserver(this);
	}

	public FileContext getFileContext() {
		return fileContext;
	}

	public List<EurPlugin> getPluginList() {
		return pluginList;
	}

	/*@
	 * post		isDataChanged();
	 * post		getPluginList() == pluginList;
	 */
	public void setPluginList(List<EurPlugin> pluginList) {
		// Plugin listeners are told before the dirty flag is set; each plugin writes itself into
		// the plugins element of the next snapshot.
		this.pluginList = pluginList;
		firePluginsListListeners(pluginList);
		setDataChanged(true);
	}

	// fill buffer with XML code

	private void writeToXML(XMLStreamWriter writer) throws XMLStreamException {
		// general data
		writer.writeStartElement( XML_GENERAL_GENERAL );
			// Inside the general element: owner fields, currency and the description cap first,
			// then the business year range, recent descriptions, templates, depreciation settings,
			// month locks and data-file directory mappings, in that order.
			XmlTools.writeXmlElement( writer, XML_GENERAL_NAME, getOwnerName() );
			XmlTools.writeXmlElement( writer, XML_GENERAL_ADDRESS, getOwnerAddress() );
			XmlTools.writeXmlElement( writer, XML_GENERAL_COMPANY, getOwnerCompany() );
			XmlTools.writeXmlElement( writer, XML_GENERAL_TAX_ID, getOwnerTaxId() );
			XmlTools.writeXmlElement( writer, XML_GENERAL_CURRENCY, getCurrency() );
			XmlTools.writeXmlElement( writer, XML_GENERAL_MAX_RECEIPT_DESCRIPTIONS, getMaxLastReceiptDescriptions() );
			writer.writeStartElement(XML_GENERAL_BUSINESS_YEAR);
				businessYear.writeToXML(writer);
			writer.writeEndElement();
			// receipt descriptions
			writer.writeStartElement( XML_DESCRIPTIONS_DESCRIPTIONS );
			// Each description becomes one item element, in model index order, with its fixed flag
			// as attribute.
			for (int i = 0; i < receiptDescriptionList.getSize(); i++) {
				XmlTools.writeXmlElement(
					writer, XML_DESCRIPTIONS_ITEM,
					receiptDescriptionList.getElementAt(i).toString(),
					XML_DESCRIPTIONS_ATT_FIXED, receiptDescriptionList.isItemFixed(i));
			}
			writer.writeEndElement(); // </receipttext>
			// templates
			receiptTemplateList.writeToXML(writer);
			// depreciation
			@SuppressWarnings("unchecked") // VarArgs
			final List<Class<? extends DepreciationStub>> depreciationStrategyList
				= CollectionFactory.listOf(
					LinearDepreciationStrategy.class,
					DecliningBalanceDepreciationStrategy.class,
					DefinedAmountsDepreciationStrategy.class,
					NullDepreciationStrategy.class,
					PoolDepreciationStrategy.class,
					ExtraDepreciation.class
				);
			// Settings are written in the fixed order of the list above; a class with no cluster
			// in the map is skipped rather than written empty.
			for (Class<?> clazz: depreciationStrategyList) {
				final SettingsCluster settings = this.depreciationSettingsMap.get(clazz);
				if (settings != null) {
					settings.writeToXml(writer);
				}
			}

			// month lock
			this.monthLockManager.writeToXml(writer);

			// directory mapping
			this.directoryServiceMapper.writeToXml(writer, DirectoryServiceMapper.MappingType.DATAFILE);
		writer.writeEndElement(); // </general>
	}

	/**
	 * Root element name and its attributes: the editable flag and the three parts of the program
	 * version that wrote the file.
	 */
	public static final String XML_EUR = "eur";
	public static final String XML_EUR_ATT_EDITABLE = "editable";
	public static final String XML_EUR_ATT_VERSION_MAJOR = "versionmajor";
	public static final String XML_EUR_ATT_VERSION_MINOR = "versionminor";
	public static final String XML_EUR_ATT_VERSION_REVISION = "versionrevision";

	public static final String XML_GENERAL_GENERAL = "general";
	public static final String XML_GENERAL_NAME = "name";
	public static final String XML_GENERAL_COMPANY = "company";
	public static final String XML_GENERAL_ADDRESS = "address";
	public static final String XML_GENERAL_TAX_ID = "taxid";
	public static final String XML_GENERAL_BUSINESS_YEAR_OLD = "businessyear";
	public static final String XML_GENERAL_BUSINESS_YEAR = "businessyearrange";
	public static final String XML_GENERAL_CURRENCY = "currency";
	public static final String XML_GENERAL_MAX_RECEIPT_DESCRIPTIONS = "maxreceiptdescriptions";
	// general data including max last receipt descriptions, last descriptions in second-class element
	public static final String XML_DESCRIPTIONS_DESCRIPTIONS = "receipttext";
	public static final String XML_DESCRIPTIONS_ITEM = "item";
	public static final String XML_DESCRIPTIONS_ATT_FIXED = "fixed";

	/**
	 * Wraps the XML each plugin writes for itself.
	 */
	public static final String XML_PLUGINS_PLUGINS = "plugins";

	/**
	 * Rebuilds the snapshot from scratch: root element with editable and version attributes, then
	 * general data, tax accounts, booking accounts, plugins, receipts and pools. On an
	 * XMLStreamException the buffer is reset, so no half-written document stays pending, and
	 * callers see an empty buffer. The monitor is reentrant, so callers already holding it can
	 * call this.
	 */
	private void fillOutputBuffer() {
		synchronized (outputBuffer) {
			long timeStart = System.nanoTime();

			outputBuffer.reset();
			try (AutoclosingXMLStreamWriter writer
				= AutoclosingXMLStreamWriter.createWriter(outputBuffer)) {
				log.finest("Starting to write on XML stream...");

				writer.writeStartDocument("UTF-8", "1.0");
				writer.writeStartElement(XML_EUR);
				writer.writeAttribute(
					XML_EUR_ATT_EDITABLE, Boolean.toString(isDataEditable())
				);
				writer.writeAttribute(
					XML_EUR_ATT_VERSION_MAJOR,
					String.valueOf(VersionManager.getThisProgramVersionMajor())
				);
				writer.writeAttribute(
					XML_EUR_ATT_VERSION_MINOR,
					String.valueOf(VersionManager.getThisProgramVersionMinor())
				);
				writer.writeAttribute(
					XML_EUR_ATT_VERSION_REVISION,
					String.valueOf(VersionManager.getThisProgramVersionRevision())
				);

				log.finest("Writing general data...");
				writeToXML(writer);
				log.finest("Writing tax accounts...");
				getTaxAccountList().writeToXml(writer, "tax");
				log.finest("Writing booking accounts...");
				getBookingAccountList().writeToXml(writer, "booking");
				log.finest("Writing plugins...");
				writer.writeStartElement(XML_PLUGINS_PLUGINS);
					for (EurPlugin p: pluginList) {
						p.writeToXML(writer);
					}
				writer.writeEndElement();
				log.finest("Writing receipts...");
				receiptGroupManager.writeToXML(writer);

				log.finest("Writing pools...");
				poolManager.writeToXML(writer);

				log.finest("Done writing.");

				writer.writeEndDocument();
			} catch (XMLStreamException e1) {
				log.severe("Failed writing to the output buffer:");
				LoggingManager.logException(getClass(), e1);
				outputBuffer.reset();
			}

			if (log.isLoggable(Level.FINER)) {
				long timeEnd = System.nanoTime();
				log.finer("fillBuffer() took " + (timeEnd - timeStart) + "ns");
			}
		}
	}

	/**
	 * Synchronized on this instance rather than the buffer; size greater than zero means a
	 * snapshot is pending.
	 */
	public synchronized boolean isOutputBufferFilled() {
		return outputBuffer.size() > 0;
	}

	/**
	 * A null or empty filename returns quietly and leaves the buffer as it is, while an empty
	 * buffer throws. Only a non-recovery save records the opened filename and clears the dirty
	 * flag. The finally block empties the buffer even when writing fails, so auto-save does not
	 * retry a failed snapshot.
	 */
	private void writeOutputBuffer(String filename, boolean createBackup, boolean recoveryFile)
	throws IOException, XMLStreamException {
		if (filename == null || filename.isEmpty()) return;

		synchronized (outputBuffer) {
			if (outputBuffer.size() == 0) {
				throw new IOException("Output buffer is empty, nothing written");
			}
			try {
				fileContext.putXMLData(outputBuffer);
				fileContext.writeToFile(filename, createBackup);
				if (!recoveryFile) {
					SettingsManager.getInstance().setOpenedFilename(filename);
					setDataChanged(false);
				}
			} finally {
				outputBuffer.reset();
			}
		}
	}

	/**
	 * Writes all data to the file <code>file</code>.
	 * @param file the file to save to
	 * @throws IOException
	 * @throws XMLStreamException
	 */
	public void writeAllData(String file, boolean createBackup)
	throws IOException, XMLStreamException {
		// Fill and write under one lock hold, so the auto-save thread cannot consume or reset the
		// snapshot in between. Example: if serialization fails, fillOutputBuffer leaves the buffer
		// empty and writeOutputBuffer throws the empty-buffer IOException.
		synchronized (outputBuffer) {
			fillOutputBuffer();
			writeOutputBuffer(file, createBackup, false);
		}
	}

	/**
	 * Callback from the receipt group and pool managers registered in create().
	 */
	public void dataChanged() {
		setDataChanged(true);
	}

	public void addPluginsListListener(PluginsListListener listener) {
		pluginListListeners.add(listener);
	}
	public void removePluginsListListener(PluginsListListener listener) {
		pluginListListeners.remove(listener);
	}
	public void firePluginsListListeners(List<EurPlugin> plugins) {
		for (PluginsListListener listener: pluginListListeners) {
			listener.pluginsListHasChanged(plugins);
		}
	}

	public void addUnsavedDataListener(UnsavedDataListener listener) {
		unsavedDataListeners.add(listener);
	}
	public void removeUnsavedDataListener(UnsavedDataListener listener) {
		unsavedDataListeners.remove(listener);
	}
	/**
	 * Passes the new dirty state: true after a change, false after a regular save.
	 */
	public void fireUnsavedDataListener(boolean dataChanged) {
		for (UnsavedDataListener listener: unsavedDataListeners) {
			listener.dataSaveStateChanged(dataChanged);
		}
	}

	public void addGeneralDataListener(GeneralDataListener listener) {
		generalDataListeners.add(listener);
	}
	public void removeGeneralDataListener(GeneralDataListener listener) {
		generalDataListeners.remove(listener);
	}
	public void fireGeneralDataListeners() {
		for (GeneralDataListener listener: generalDataListeners) {
			listener.generalDataChanged();
		}
	}

	public void addCurrentFileListener(CurrentFileListener listener) {
		currentFileListeners.add(listener);
	}
	public void removeCurrentFileListener(CurrentFileListener listener) {
		currentFileListeners.remove(listener);
	}
	public void fireCurrentFileChanged(String currentFile) {
		for (CurrentFileListener listener: currentFileListeners) {
			listener.updateCurrentFileInfo(currentFile);
		}
	}

	/**
	 * Any notification from the observed directory mapper marks the data changed, whatever its
	 * argument.
	 */
	public void update(Observable observable, Object arg1 /* unused */) {
		setDataChanged(true);
	}

	public void closeFileContext() {
		fileContext.close();
	}
	/**
	 * The old context is closed before the reference to it is replaced.
	 */
	public void closeFileContext(FileContext newFileContext) {
		fileContext.close();
		fileContext = newFileContext;
	}

	public boolean isDataSaveAllowed() {
		return allowDataSave;
	}

	/**
	 * Takes effect on the auto-save thread's next snapshot through the volatile field.
	 */
	public void setDataSaveAllowed(boolean dataSaveAllowed) {
		this.allowDataSave = dataSaveAllowed;
		log.fine("Setting save allowed state to " + dataSaveAllowed);
	}

	public PoolManager getPoolManager() {
		return poolManager;
	}

	public ReceiptGroupManager getReceiptGroupManager() {
		return receiptGroupManager;
	}

	public ReceiptNumberManager getReceiptNumberManager() {
		return receiptNumberManager;
	}

	public JesUndoManager getUndoManager() {
		return undoManager;
	}

	/**
	 * Looks up the cluster of the strategy class behind the type and returns its defaultAccount
	 * value, or null when that class has no cluster. The value is cast to Integer, so a setting of
	 * another type throws ClassCastException.
	 */
	public Integer getDefaultBookingAccountNumber(DepreciationType depreciationType) {
		SettingsCluster settingsCluster
			= depreciationSettingsMap.get(depreciationType.getClassObject());
		if (settingsCluster != null) {
			return (Integer) settingsCluster.getSettingValue("defaultAccount");
		} else {
			return null;
		}
	}

	/**
	 * Same lookup, keyed by the class itself.
	 */
	public Integer getDefaultBookingAccountNumber(Class<?> classObject) {
		SettingsCluster settingsCluster
			= depreciationSettingsMap.get(classObject);
		if (settingsCluster != null) {
			return (Integer) settingsCluster.getSettingValue("defaultAccount");
		} else {
			return null;
		}
	}

	/**
	 * Same as getDefaultBookingAccountNumber, but reads finalYearAccount.
	 */
	public Integer getFinalYearBookingAccountNumber(DepreciationType depreciationType) {
		SettingsCluster settingsCluster
			= depreciationSettingsMap.get(depreciationType.getClassObject());
		if (settingsCluster != null) {
			return (Integer) settingsCluster.getSettingValue("finalYearAccount");
		} else {
			return null;
		}
	}

	public Integer getFinalYearBookingAccountNumber(Class<? extends AbstractDepreciationStrategy> classObject) {
		SettingsCluster settingsCluster
			= depreciationSettingsMap.get(classObject);
		if (settingsCluster != null) {
			return (Integer) settingsCluster.getSettingValue("finalYearAccount");
		} else {
			return null;
		}
	}

	/**
	 * Returns null for a class with no cluster.
	 */
	public SettingsCluster getDepreciationSettings(Class<?> clazz) {
		return depreciationSettingsMap.get(clazz);
	}

	public Map<String, SettingsCluster> getDepreciationSettingsAndTitles() {
		// Both arrays use the same order, so index i pairs a cluster with its title. The
		// LinkedHashMap keeps that order for display. A missing cluster gives a null value, and
		// two equal titles would leave only the later entry.
		final SettingsCluster[] cluster = new SettingsCluster[] {
			getDepreciationSettings(LinearDepreciationStrategy.class),
			getDepreciationSettings(DecliningBalanceDepreciationStrategy.class),
			getDepreciationSettings(DefinedAmountsDepreciationStrategy.class),
			getDepreciationSettings(NullDepreciationStrategy.class),
			getDepreciationSettings(PoolDepreciationStrategy.class),
			getDepreciationSettings(ExtraDepreciation.class)
		};
		final String[] titles = new String[] {
			TextPool.getString("titleDepreciationLinear"),
			TextPool.getString("titleDepreciationDeclining"),
			TextPool.getString("titleDepreciationDefinedAmounts"),
			TextPool.getString("titleDepreciationNull"),
			TextPool.getString("titleDepreciationPool"),
			TextPool.getString("titleDepreciationExtra")
		};
		final Map<String, SettingsCluster> result = new LinkedHashMap<String, SettingsCluster>(titles.length);
		for (int i = 0; i < titles.length; i++) {
			result.put(titles[i], cluster[i]);
		}
		return result;
	}

	/**
	 * Stops the autosave thread and detaches this instance from its managers.
	 */
	public void dispose() {
		// The interrupt ends the thread's current wait, or its next one, with
		// InterruptedException, which breaks its loop. notifyAll wakes any waiter on the buffer.
		// Removing the manager listeners afterwards stops later manager changes from marking this
		// instance dirty.
		synchronized (outputBuffer) {
			autoSaveThread.interrupt();
			tagAggregator.dispose();
			outputBuffer.notifyAll();
		}
		receiptGroupManager.removeDataChangeListener(this);
		poolManager.removeDataChangeListener(this);
	}

	public void setCurrentFilename(String currentFilename) {
		// Outside recovery mode, auto-save writes to this name from the next snapshot on;
		// listeners get the new name even when it is null.
		this.currentFilename = currentFilename;
		fireCurrentFileChanged(currentFilename);
	}

	public String getCurrentFilename() {
		return currentFilename;
	}

	/**
	 * Created once in create(); recovery-mode auto-saves write here.
	 */
	private String recoveryFilename;

	public void deleteRecoveryFile() {
		DirectoryManager.deleteRecoveryFile(this.recoveryFilename);
	}

	public ReadResult getReadResult() {
		return readResult;
	}
}
