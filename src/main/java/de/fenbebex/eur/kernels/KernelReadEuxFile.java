/*
 * Reads an EUX file, an XML stream opened through FileContext, into a TransferBundle whose keys
 * are the KERNEL_ constants. work opens the context and runs one root XmlObjectBuilder from
 * createAllDataBuilder over the "eur" element. The processors of that builder create nested
 * builders for the general, plugin and pool sections. The account lists and the template list are
 * kept in fields because later sections resolve against them, so an accounts section affects only
 * plugins, receipts and pools that come after it in the file. Error texts for damaged sections
 * collect in messages, which are returned in the bundle.
 */
package de.fenbebex.eur.kernels;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.AccountListFactory;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.DefaultAccountListsProvider;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.calculation.plugins.AbstractEurPlugin;
import de.fenbebex.eur.calculation.plugins.EurPlugin;
import de.fenbebex.eur.data.DirectoryServiceMapper;
import de.fenbebex.eur.data.FileContext;
import de.fenbebex.eur.data.lock.MonthLockManager;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.DepreciationPool;
import de.fenbebex.eur.receipt.DepreciationPoolBuilder;
import de.fenbebex.eur.receipt.ReceiptGroupManager;
import de.fenbebex.eur.receipt.ReceiptTemplate;
import de.fenbebex.eur.receipt.ReceiptTemplateList;
import de.fenbebex.eur.receipt.SplitReceiptTemplate;
import de.fenbebex.eur.receipt.xml.ReceiptXMLHandler;
import de.fenbebex.guitools.ThinkingComboBoxModel;
import de.fenbebex.kernel.AbstractKernel;
import de.fenbebex.tools.Numbers;
import de.fenbebex.tools.TransferBundle;
import de.fenbebex.xmltools.AutoclosingXMLStreamReader;
import de.fenbebex.xmltools.XmlObjectBuilder;
import de.fenbebex.xmltools.XmlTools;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JProgressBar;
import javax.xml.stream.XMLStreamException;

/**
 * Kernel that returns the filled bundle. The section flags are fixed by the constructors and read
 * when work builds the root builder, and only enabled sections get processors.
 */
public class KernelReadEuxFile extends AbstractKernel<TransferBundle> {

    /**
     * Keys under which work stores results. A key is absent when its section is missing, skipped
     * or yields null, except for the file name, context, messages, templates and tax list, which
     * work stores on every successful read.
     */
    public static final String KERNEL_FILENAME = "FILENAME";
    public static final String KERNEL_EDITABLE = "EDITABLE";
    public static final String KERNEL_ACCOUNT_LIST = "ACCOUNT_LIST";
    public static final String KERNEL_RECEIPTS_LIST = "RECEIPTS_LIST";
    public static final String KERNEL_RECEIPT_GROUPS = "RECEIPT_GROUPS";
    public static final String KERNEL_DEPRECIATION_POOLS = "DEPRECIATION_POOLS";
    public static final String KERNEL_TAX_LIST = "TAX_LIST";
    public static final String KERNEL_PLUGINS_LIST = "PLUGINS_LIST";
    public static final String KERNEL_RECEIPT_DESCRIPTIONS = "RECEIPT_DESCRIPTIONS";
    public static final String KERNEL_PAYMENT_TEMPLATES = "RECEIPT_TEMPLATES";
    public static final String KERNEL_OWNER_NAME = "OWNER_NAME";
    public static final String KERNEL_OWNER_COMPANY = "OWNER_COMPANY";
    public static final String KERNEL_OWNER_ADDRESS = "OWNER_ADDRESS";
    public static final String KERNEL_OWNER_TAX_ID = "OWNER_TAX_ID";
    public static final String KERNEL_BUSINESS_YEAR = "BUSINESS_YEAR";
    public static final String KERNEL_CURRENCY = "CURRENCY";
    public static final String KERNEL_MAX_DESCRIPTIONS = "MAX_DESCRIPTIONS";
    public static final String KERNEL_FILE_CONTEXT = "FILE_CONTEXT";
    public static final String KERNEL_SETTINGS_CLUSTERS = "SETTINGS_CLUSTERS";
    public static final String KERNEL_MONTH_LOCKS = "MONTH_LOCKS";
    public static final String KERNEL_DIRECTORY_SERVICE_MAP = "DIRECTORY_SERVICE_MAP";
    public static final String KERNEL_MESSAGES = "MESSAGES";

    private final String filename;
    private final JProgressBar progressBar;
    private boolean readAccounts;
    private boolean readReceipts;
    private boolean readPlugins;
    /**
     * Localized error texts for sections that failed. A plugin failure is recorded and skipped,
     * while account, receipt and pool failures are recorded and then rethrown.
     */
    private final List<String> messages;
    /**
     * Booking accounts from the file's accounts section. It stays null until such a section is
     * read, and its current value is passed to plugin, receipt, pool and template conversion code.
     */
    private AccountList<BookingAccount> newBookingAccountList;
    /**
     * Starts as the German standard tax list and is replaced only when the file holds a tax
     * account list, so work always has a tax list to store.
     */
    private AccountList<TaxAccount> newTaxAccountList;
    /**
     * Filled by the receipttemplates processor during reading, converted against the final account
     * lists at the end of work, then stored in the bundle.
     */
    final ReceiptTemplateList templates;
    
    /**
     * Reads every section and shows no progress.
     */
    public KernelReadEuxFile(String filename) {
        this(filename, null);
    }

    /**
     * All three section flags default to true, and the tax list starts as the default. progressBar
     * may be null.
     */
    public KernelReadEuxFile(String filename, JProgressBar progressBar) {
        readAccounts = true;
        readReceipts = true;
        readPlugins = true;
        newTaxAccountList = DefaultAccountListsProvider.getTaxAccountListGermanyStandard();
        templates = new ReceiptTemplateList();
        this.filename = filename;
        this.progressBar = progressBar;
        messages = new ArrayList<>();
    }

    /**
     * A false flag leaves that section's processors unregistered, so its bundle keys stay absent.
     * With readAccounts false, the booking list stays null and the tax list stays the German
     * default.
     */
    public KernelReadEuxFile(String filename, boolean readTaxes, boolean readAccounts, 
            boolean readPlugins, boolean readReceipts) {
        this(filename, null);
        this.readAccounts = readAccounts;
        this.readPlugins = readPlugins;
        this.readReceipts = readReceipts;
    }
    
    @Override
    public TransferBundle work() throws Exception {
        // A null file name yields a null result rather than an exception, so callers must handle
        // null.
        if(filename == null) {
            return null;
        }
        if(progressBar != null) {
            // The bar is switched to indeterminate and is not updated or reset anywhere in this
            // class.
            progressBar.setIndeterminate(true);
        }
        final TransferBundle bundle = new TransferBundle();
        bundle.putData(KERNEL_FILENAME, filename);
        FileContext context = null;
        // Opening errors are rethrown with localized text. A missing file keeps the
        // FileNotFoundException type and names the file, and any other IOException gets a generic
        // read-error message.
        try {
            context = new FileContext(filename);
        }
        catch (FileNotFoundException e) {
            throw new FileNotFoundException(TextPool.getString("msgFileNotFound") + 
                    " " + filename);
        }
        catch (IOException e) {
            throw new IOException(TextPool.getString("msgReadError"));
        }
        // Built here, after the constructors have fixed the section flags, because the flags
        // decide which processors it registers.
        final XmlObjectBuilder<TransferBundle> builder = createAllDataBuilder();
            // Read all data from EUX file
        try (final AutoclosingXMLStreamReader reader = 
                AutoclosingXMLStreamReader.createReader(
                context.getXMLDataStream())) {
            // "eur" names the enclosing element, and its own processor records the editable
            // attribute.
            builder.processReader(reader, bundle, "eur");
        }
        catch (IOException e) {
            e.printStackTrace();
            // On failure the context is closed before rethrowing, because no bundle reaches the
            // caller. On success it stays open and is handed over in the bundle.
            context.close();
            throw new IOException(TextPool.getString("msgReadError"));
        }
        catch (XMLStreamException e) {
            e.printStackTrace();
            context.close();
            throw new XMLStreamException(TextPool.getString("msgReadError"));
        }
        finally {
            // Runs on success and on failure, so the builder is disposed on every path.
            builder.dispose();
        }
        // From here the caller holds the open context and must close it.
        bundle.putData(KERNEL_FILE_CONTEXT, context);
        bundle.putData(KERNEL_MESSAGES, messages);
        // Templates are converted only now, once every accounts section has been read, so they
        // resolve against the final booking and tax lists whatever the section order.
        SplitReceiptTemplate.convertPayments(templates.getReceiptTemplates(), newBookingAccountList, newTaxAccountList);
        bundle.putData(KERNEL_PAYMENT_TEMPLATES, templates);
        // Stored unconditionally so the key holds the default list when the file has no tax
        // accounts.
        bundle.putData(KERNEL_TAX_LIST, this.newTaxAccountList);
        return bundle;
    }

    /**
     * Creates XML file reader for general data 
     * (name, tax id, business years, settings clusters for depreciator classes ...).
     * @param settingsClusters Map where settings values for settings clusters will be stored, 
     * where the value of the <code>name</code> attribute of the cluster section will be the key.
     * @return XML file reader that will process the <code>general</code> XML section of a EUX file
     */
    private XmlObjectBuilder<TransferBundle> createGeneralDataBuilder(
            final Map<String, Map<String, String>> settingsClusters) {
        XmlObjectBuilder<TransferBundle> generalDataBuilder = new XmlObjectBuilder<>();
        final Logger logger = Logger.getLogger(getClass().getName() + ".GeneralDataBuilder");
        generalDataBuilder.putProcessor("name", (gdatareader, gdatabundle) -> 
            {
                logger.finest("-> Found name");
                gdatabundle.putData(KERNEL_OWNER_NAME, gdatareader.getElementText());
            }
        );
        generalDataBuilder.putProcessor("company", (gdatareader, gdatabundle) -> 
            {
                logger.finest("-> Found company");
                gdatabundle.putData(KERNEL_OWNER_COMPANY, gdatareader.getElementText());
            }
        );
        generalDataBuilder.putProcessor("address", (gdatareader, gdatabundle) -> 
            {
                logger.finest("-> Found address");
                gdatabundle.putData(KERNEL_OWNER_ADDRESS, gdatareader.getElementText());
            }
        );
        generalDataBuilder.putProcessor("taxid", (gdatareader, gdatabundle) -> 
            {
                logger.finest("-> Found tax id");
                gdatabundle.putData(KERNEL_OWNER_TAX_ID, gdatareader.getElementText());
            }
        );
        generalDataBuilder.putProcessor("currency", (gdatareader, gdatabundle) -> 
            {
                logger.finest("-> Found currency");
                gdatabundle.putData(KERNEL_CURRENCY, gdatareader.getElementText());
            }
        );
        generalDataBuilder.putProcessor("businessyear", (gdatareader, gdatabundle) -> 
            {
                logger.finest("-> Found business year - old style");
                // Unparsable text gives -1, and only values above zero are stored, so a bad value
                // leaves KERNEL_BUSINESS_YEAR unset. If both the old and the new element appear,
                // the one processed later overwrites the key.
                int year = Numbers.getIntFromString(gdatareader.getElementText(), -1);
                if (year > 0) {
                    gdatabundle.putData(KERNEL_BUSINESS_YEAR, BusinessYear.getBusinessYear(year));
                }
            }
        );
        // Newer files store a date range. The reader advances one event and accepts the range only
        // if the next element, after any whitespace, is "daterange". Otherwise nothing is stored.
        generalDataBuilder.putProcessor("businessyearrange", (gdatareader, gdatabundle) -> 
            {
                logger.finest("-> Found business year - new style");
                gdatareader.next();
                if (XmlTools.isStartElement(gdatareader, "daterange")) {
                    final BusinessYear businessYear = BusinessYear.readFromXML(gdatareader);
                    gdatabundle.putData(KERNEL_BUSINESS_YEAR, businessYear);
                }
            }
        );
        generalDataBuilder.putProcessor("maxreceiptdescriptions", (gdatareader, gdatabundle) -> 
            {
                logger.finest("-> Found max number of receipt descriptions");
                // Missing or unparsable text falls back to 5.
                gdatabundle.putData(KERNEL_MAX_DESCRIPTIONS, 
                        Numbers.getIntFromString(gdatareader.getElementText(), 5));
            }
        );
        generalDataBuilder.putProcessor("receipttext", (gdatareader, gdatabundle) -> 
            {
                logger.finest("-> Found list of receipt descriptions");
                // Each receipttext element builds a fresh model, so a second such element replaces
                // the first in the bundle instead of extending it.
                final ThinkingComboBoxModel<String> descriptions = 
                        new ThinkingComboBoxModel<>();
                XmlObjectBuilder<ThinkingComboBoxModel<String>> descBuilder = new XmlObjectBuilder<>();
                descBuilder.putProcessor("item", (descreader, model) -> 
                    {
                        logger.finest("--> Item...");
                        String fixedAttr = XmlTools.getAttributeValue(descreader, "fixed");
                        // A missing fixed attribute means false. Boolean.parseBoolean accepts
                        // "true" in any letter case and treats every other value as false.
                        boolean fixed = fixedAttr == null ? false : Boolean.parseBoolean(fixedAttr);
                        model.addToEndOfList(gdatareader.getElementText(), fixed);                    }
                );
                descBuilder.processReader(gdatareader, descriptions, "receipttext");
                descBuilder.dispose();
                gdatabundle.putData(KERNEL_RECEIPT_DESCRIPTIONS, descriptions);
            }
        );
        generalDataBuilder.putProcessor("receipttemplates", (gdatareader, gdatabundle) -> 
            {
                logger.finest("-> Found list of receipt templates");
                final XmlObjectBuilder<ReceiptTemplateList> templatesBuilder = 
                        new XmlObjectBuilder<>();
                // A template for which readFromXML returns null is dropped without a message.
                templatesBuilder.putProcessor("paymenttemplate", (templreader, templateList) -> 
                    {
                        final ReceiptTemplate template = ReceiptTemplate.readFromXML(templreader);
                        if(template != null) {
                            templateList.add(template);
                        }
                    }
                );
                // Writes into the templates field rather than the bundle, so repeated
                // receipttemplates elements accumulate in one list.
                templatesBuilder.processReader(gdatareader, templates, "receipttemplates");
                templatesBuilder.dispose();
            }
        );
        generalDataBuilder.putProcessor("settingscluster", (gdatareader, gdatabundle) -> 
            {
                logger.finer("Found settings for depreciation classes");
                // The name attribute becomes the map key. A missing attribute gives a null key,
                // which HashMap accepts, and a later cluster with the same name replaces the
                // earlier one's values.
                final String className = XmlTools.getAttributeValue(gdatareader, "name");
                if (logger.isLoggable(Level.FINER)) {
                    logger.finer("Found settings cluster for class " + className);
                }
                final Map<String, String> clusterValues = new HashMap<>();
                final XmlObjectBuilder<Map<String, String>> clusterBuilder = new XmlObjectBuilder<>();
                clusterBuilder.putProcessor("setting", (settingsreader, cluster) -> 
                    {
                        final String settingName = XmlTools.getAttributeValue(settingsreader, "name");
                        final String settingValue = settingsreader.getElementText();
                        // A setting without a name attribute is discarded, and for duplicate names
                        // the last value wins.
                        if (settingName != null) {
                            cluster.put(settingName, settingValue);
                        }
                    }
                );
                clusterBuilder.processReader(gdatareader, clusterValues, "settingscluster");
                clusterBuilder.dispose();
                // settingsClusters belongs to the enclosing general processor, which puts it into
                // the bundle after the whole section.
                settingsClusters.put(className, clusterValues);
            }
        );
        generalDataBuilder.putProcessor("monthlocks", (gdatareader, gdatabundle) -> 
            {
                logger.finer("Found month locks");
                final MonthLockManager manager = MonthLockManager.readFromXml(gdatareader);
                // A null manager leaves KERNEL_MONTH_LOCKS unset.
                if(manager != null) {
                    gdatabundle.putData(KERNEL_MONTH_LOCKS, manager);
                }
            }
        );
        generalDataBuilder.putProcessor("directoryservicemap", (gdatareader, gdatabundle) -> 
            {
                logger.finer("Found directory/service map");
                final DirectoryServiceMapper mapper = DirectoryServiceMapper.readFomXml(gdatareader);
                // A null mapper leaves KERNEL_DIRECTORY_SERVICE_MAP unset.
                if(mapper != null) {
                    gdatabundle.putData(KERNEL_DIRECTORY_SERVICE_MAP, mapper);
                }
            }
        );
        return generalDataBuilder;
    }
    
    /**
     * Builds the processor for plugin elements. The account lists passed in are the field values
     * current when the plugins section starts.
     */
    private XmlObjectBuilder<List<EurPlugin>> createPluginsBuilder(
            final List<EurPlugin> pluginsList, 
            final AccountList<BookingAccount> newBookingAccountList,
            final AccountList<TaxAccount> newTaxAccountList) {
        final Logger logger = Logger.getLogger(getClass().getName() + ".PluginsBuilder");
        final XmlObjectBuilder<List<EurPlugin>> pluginsBuilder = new XmlObjectBuilder<>();
        pluginsBuilder.putProcessor("plugin", (pluginreader, list) -> 
            {
                logger.finer("Plugin...");
                try {
                    // Any exception from one plugin becomes a message and that plugin is left out,
                    // so one damaged plugin does not abort the read.
                    final EurPlugin plugin = AbstractEurPlugin.readFromXML(pluginreader, 
                            newBookingAccountList, newTaxAccountList);
                    if (plugin != null) {
                        list.add(plugin);
                    }
                }
                catch(Exception e) {
                    // The message does not identify which plugin failed.
                    messages.add(TextPool.getString("msgErrorReadingPlugin"));
                }
            }
        );
        return pluginsBuilder;
    }
    
    /**
     * Builds the processor for pool elements, using the account lists current when the
     * depreciationpools section starts.
     */
    private XmlObjectBuilder<List<DepreciationPoolBuilder>> createPoolsBuilder(
            final AccountList<BookingAccount> newBookingAccountList,
            final AccountList<TaxAccount> newTaxAccountList) {
        final Logger logger = Logger.getLogger(getClass().getName() + ".PoolsBuilder");
        final XmlObjectBuilder<List<DepreciationPoolBuilder>> poolsBuilder = new XmlObjectBuilder<>();
        poolsBuilder.putProcessor("pool", (poolsreader, list) -> 
            {
                logger.finer("Pool...");
                try {
                    final DepreciationPoolBuilder pool = DepreciationPool.readFromXML(poolsreader, 
                            newBookingAccountList, newTaxAccountList);
                    if (pool != null) {
                        list.add(pool);
                    }
                }
                catch (XMLStreamException e) {
                    messages.add(TextPool.getString("msgErrorReadingPool"));
                    // Unlike a plugin error, a pool read error is rethrown after recording, so it
                    // ends the whole read and work closes the context.
                    throw e;
                }
            }
        );
        return poolsBuilder;
    }
    
    private XmlObjectBuilder<TransferBundle> createAllDataBuilder() {
        final Logger logger = Logger.getLogger(getClass().getName() + ".AllDataBuilder");
        final XmlObjectBuilder<TransferBundle> builder = new XmlObjectBuilder<>();
        builder.putProcessor("eur", (xmlreader, tbundle) -> 
            {
                Map<String, String> attributes = XmlTools.getAttributes(xmlreader);
                final String editableState = attributes.get("editable");
                // The attribute is parsed with true as the fallback, so a file counts as editable
                // unless it says otherwise.
                tbundle.putData(KERNEL_EDITABLE, Numbers.getBooleanFromString(editableState, true));
            }
        );
        builder.putProcessor("general", (xmlreader, tbundle) -> 
            {
                // Each general section gets its own cluster map. If there are several general
                // sections, the map from the last one ends up in the bundle.
                final Map<String, Map<String, String>> settingsClusters = new HashMap<>();
                final XmlObjectBuilder<TransferBundle> generalDataBuilder = 
                        createGeneralDataBuilder(settingsClusters);
                // ...read general data from file...
                generalDataBuilder.processReader(xmlreader, tbundle, "general");
                generalDataBuilder.dispose();
                tbundle.putData(KERNEL_SETTINGS_CLUSTERS, settingsClusters);
            }
        );
        if(readAccounts) {
            builder.putProcessor("accounts", (xmlreader, tbundle) -> 
                {
                    logger.finer("Found accounts list");
                    try {
                        // The factory checks on the current element decide between a booking and a
                        // tax list. An accounts element that matches neither stores nothing.
                        if (AccountListFactory.isBookingAccountList(xmlreader)) {
                            // Replacing the field affects only sections processed after this
                            // point, because the plugin, receipt and pool processors read the
                            // field when they run, not when they are registered.
                            newBookingAccountList = 
                                    AccountListFactory.readBookingAccountListFromXML(xmlreader);
                            tbundle.putData(KERNEL_ACCOUNT_LIST, newBookingAccountList);
                        }
                        else if (AccountListFactory.isTaxAccountList(xmlreader)) {
                            newTaxAccountList = AccountListFactory.readTaxAccountListFromXML(xmlreader);
                            tbundle.putData(KERNEL_TAX_LIST, newTaxAccountList);
                        }
                    }
                    catch (XMLStreamException e) {
                        messages.add(TextPool.getString("msgErrorReadingAccounts"));
                        // The message is recorded and the exception propagates, aborting the whole
                        // read.
                        throw e;
                    }
                }
            );
        }
        if(readPlugins) {
            builder.putProcessor("plugins", (xmlreader, tbundle) -> 
                {
                    logger.finer("Found plugins list");
                    final List<EurPlugin> pluginsList = new ArrayList<>();
                    final XmlObjectBuilder<List<EurPlugin>> pluginsBuilder = 
                            createPluginsBuilder(pluginsList, newBookingAccountList, newTaxAccountList);
                    pluginsBuilder.processReader(xmlreader, pluginsList, "plugins");
                    pluginsBuilder.dispose();
                    
                    tbundle.putData(KERNEL_PLUGINS_LIST, pluginsList);
                }
            );
        }
        if(readReceipts) {
            builder.putProcessor("receipts", (xmlreader, tbundle) -> 
                {
                    logger.finer("Found receipts list");
                    try {
                        // Receipts resolve against the account lists as they stand when this
                        // section is reached, so an accounts section placed later in the file is
                        // not used for them.
                        final List<AbstractReceipt> newReceiptsList = ReceiptXMLHandler.readFromXML(
                                xmlreader, "receipts", newBookingAccountList, newTaxAccountList);
                        if (logger.isLoggable(Level.FINER)) {
                            logger.finer("Found " + newReceiptsList.size() + " receipts");
                        }
                        tbundle.putData(KERNEL_RECEIPTS_LIST, newReceiptsList);
                    }
                    catch(XMLStreamException e) {
                        messages.add(TextPool.getString("msgErrorReadingReceipts"));
                        throw e;
                    }
                }
            );
            builder.putProcessor("receiptgroups", (xmlreader, tbundle) -> 
                {
                    logger.finer("Found receipt groups list");
                    final Map<String, List<Integer>> newReceiptGroupsList = 
                            ReceiptGroupManager.readGroupsFromXML(xmlreader);
                    if (logger.isLoggable(Level.FINER)) {
                        logger.finer("Found " + newReceiptGroupsList.size() + " groups");
                    }
                    tbundle.putData(KERNEL_RECEIPT_GROUPS, newReceiptGroupsList);
                }
            );
            builder.putProcessor("depreciationpools", (xmlreader, tbundle) -> 
                {
                    logger.finer("Found depreciation pools");
                    final List<DepreciationPoolBuilder> newPoolsList = new ArrayList<>();
                    final XmlObjectBuilder<List<DepreciationPoolBuilder>> poolsBuilder = 
                            createPoolsBuilder(newBookingAccountList, newTaxAccountList);
                    poolsBuilder.processReader(xmlreader, newPoolsList, "depreciationpools");
                    poolsBuilder.dispose();
                    // The list is stored even when no pool could be read or the section is empty.
                    tbundle.putData(KERNEL_DEPRECIATION_POOLS, newPoolsList);
                    if (logger.isLoggable(Level.FINER)) {
                        logger.finer("Found " + newPoolsList.size() + " pools");
                    }
                }
            );
        }
        return builder;
    }
}
