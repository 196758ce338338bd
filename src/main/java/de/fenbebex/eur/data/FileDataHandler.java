/*
 * Reads a saved data file through KernelReadEuxFile into a TransferBundle and moves its contents
 * into a DataCenter. readAllData runs the kernel and passes the bundle to getAllDataFromKernel.
 * That method checks the required entries, then fills owner data and account lists, inserts
 * receipts and pools, links dependent receipts, applies settings clusters and registers
 * attachments, and finally installs the new file context. Saving on the DataCenter is switched off
 * for the whole import and switched back on at the end or on a validation failure. Further helpers
 * read the version from the root "eur" element, warn about newer or major-version-1 files, and
 * test whether a recovery file holds all required entries.
 */
package de.fenbebex.eur.data;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.calculation.plugins.EurPlugin;
import de.fenbebex.eur.data.lock.MonthLockManager;
import de.fenbebex.eur.depreciation.DepreciationTools;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.kernels.KernelReadEuxFile;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.DepreciationPool;
import de.fenbebex.eur.receipt.DepreciationPoolBuilder;
import de.fenbebex.eur.receipt.PoolManager;
import de.fenbebex.eur.receipt.ReceiptGroup;
import de.fenbebex.eur.receipt.ReceiptTemplateList;
import de.fenbebex.guitools.ThinkingComboBoxModel;
import de.fenbebex.settings.Setting;
import de.fenbebex.settings.SettingsCluster;
import de.fenbebex.tools.LoggingManager;
import de.fenbebex.tools.Numbers;
import de.fenbebex.tools.TransferBundle;
import de.fenbebex.tools.VersionManager;
import de.fenbebex.xmltools.AutoclosingXMLStreamReader;
import de.fenbebex.xmltools.XmlObjectBuilder;
import de.fenbebex.xmltools.XmlTools;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.awt.Window;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.xml.stream.XMLStreamException;

public class FileDataHandler
{

  /**
   * Mutable holder for the three version numbers read from the root element's attributes; it is
   * filled by the "eur" processor in getDataFileVersion.
   */
  public static class FileVersion
  {
    public int versionMajor;
    public int versionMinor;
    public int versionRevision;

    @Override
    public String toString()
    {
      // Dotted form used for display, e.g. major 2, minor 1, revision 0 gives "2.1.0".
      return versionMajor + "." + versionMinor + "." + versionRevision;
    }

  }

  public static final Logger log = Logger.getLogger(FileDataHandler.class.getName());

  /**
   * Both catch blocks only log and rethrow, so every kernel failure reaches the caller unchanged;
   * a null bundle imports nothing and throws nothing.
   */
  public static void readAllData(DataCenter dataCenter, String filename)
      throws Exception
  {
    KernelReadEuxFile kernel = new KernelReadEuxFile(filename, null);
    TransferBundle bundle = null;
    try
    {
      bundle = kernel.executeWork();
    } catch (FileNotFoundException e)
    {
      LoggingManager.logException(FileDataHandler.class, e);
      throw e;
    } catch (Exception e)
    {
      LoggingManager.logException(FileDataHandler.class, e);
      throw e;
    }
    if (bundle != null)
    {
      getAllDataFromKernel(dataCenter, bundle);
    }
  }

  /**
   * Returns null when the FileContext cannot be opened; otherwise it returns the filled
   * FileVersion or throws with a localized message that keeps the original exception as cause.
   */
  public static FileVersion getDataFileVersion(String filename) throws IOException, FileNotFoundException,
  XMLStreamException,
  TempZipFileMissingException
  {
    XmlObjectBuilder<FileVersion> builder = new XmlObjectBuilder<>();
    // Runs for the "eur" element; each attribute is parsed with 0 passed as the fallback, so a
    // missing versionminor gives minor 0.
    builder.putProcessor("eur", (xmlreader, version) -> {
      Map<String, String> attributes = XmlTools.getAttributes(xmlreader);
      version.versionMajor = Numbers.getIntFromString(attributes.get("versionmajor"), 0);
      version.versionMinor = Numbers.getIntFromString(attributes.get("versionminor"), 0);
      version.versionRevision = Numbers.getIntFromString(attributes.get("versionrevision"), 0);
    });
    FileContext context = null;
    try
    {
      context = new FileContext(filename);
    } catch (IOException e)
    {
      // A null result tells checkFileVersion to skip the version warning rather than fail.
      return null;
    }
    FileVersion fileVersion;
    fileVersion = new FileVersion();
    // The reader closes through try-with-resources, while the finally block disposes the builder
    // and closes the context on success and on every error path.
    try (AutoclosingXMLStreamReader reader = AutoclosingXMLStreamReader.createReader(context.getXMLDataStream()))
    {
      builder.processReader(reader, fileVersion, "eur");
    } catch (IOException e)
    {
      // IO and XML errors are wrapped separately so that checkFileVersion can show a distinct
      // message from e.getMessage() for each.
      IOException exception = new IOException(TextPool.getString("msgReadError"));
      exception.initCause(e);
      throw exception;
    } catch (XMLStreamException e)
    {
      XMLStreamException exception = new XMLStreamException(TextPool.getString("msgErrorNoJesFile"));
      exception.initCause(e);
      throw exception;
    } finally
    {
      builder.dispose();
      context.close();
    }
    return fileVersion;
  }

  /**
   * Compares major, then minor, then revision in order: with program 2.3.1, a file 2.4.0 warns
   * (minor higher), a file 2.3.5 warns (revision higher), and 2.3.1 or 1.9.9 does not.
   */
  public static void showFileVersionMessage(Window parent, FileVersion fileVersion)
  {
    if ((fileVersion.versionMajor > VersionManager.getThisProgramVersionMajor())
        || (fileVersion.versionMajor == VersionManager.getThisProgramVersionMajor()
        && fileVersion.versionMinor > VersionManager.getThisProgramVersionMinor())
        || (fileVersion.versionMajor == VersionManager.getThisProgramVersionMajor()
        && fileVersion.versionMinor == VersionManager.getThisProgramVersionMinor()
        && fileVersion.versionRevision > VersionManager.getThisProgramVersionRevision()))
    {
      String message = TextPool.getString("msgReadingDataWrittenWithNewerProgramVersion");
      message = String.format(message,
          fileVersion.versionMajor, fileVersion.versionMinor, fileVersion.versionRevision);
      JOptionPane.showMessageDialog(parent, message,
          TextPool.getString("titleWarning") + " - Jes "
          + VersionManager.getThisProgramVersionString(),
          JOptionPane.WARNING_MESSAGE);
    }
    // This check is independent of the one above, so a major-1 file gets its own warning whatever
    // the program version.
    if (fileVersion.versionMajor == 1)
    {
      JOptionPane.showMessageDialog(parent, TextPool.getString("msgReadingDataFromProgramVersion1"),
          TextPool.getString("titleWarning") + " - Jes "
          + VersionManager.getThisProgramVersionString(),
          JOptionPane.WARNING_MESSAGE);
    }
  }

  /**
   * Any exception from reading the version is logged, shown as an error dialog and turned into
   * InvalidFileException, so callers can skip further actions; an unopenable file (null version)
   * passes without a dialog.
   */
  public static void checkFileVersion(Window parent, String filename) throws InvalidFileException
  {
    try
    {
      FileVersion fileVersion = getDataFileVersion(filename);
      if (fileVersion != null)
      {
        showFileVersionMessage(parent, fileVersion);
      }
    } catch (Exception e)
    {
      LoggingManager.logException(FileDataHandler.class, e);
      String message = e.getMessage();
      JOptionPane.showMessageDialog(parent,
          message,
          TextPool.getString("titleWarning") + " - Jes "
          + VersionManager.getThisProgramVersionString(),
          JOptionPane.ERROR_MESSAGE);
      throw new InvalidFileException();
    }
  }

  /**
   * Every bundle entry is cast unchecked to its expected type. Optional keys are tested with
   * contains first, and the required ones are checked for null before any of them is stored.
   * EDITABLE and MAX_DESCRIPTIONS are unboxed to primitives, so the bundle must carry both.
   */
  @SuppressFBWarnings("RCN_REDUNDANT_NULLCHECK_WOULD_HAVE_BEEN_A_NPE")
  public static void getAllDataFromKernel(DataCenter dataCenter, TransferBundle bundle)
      throws XMLReadException, FileNotFoundException
  {
    ReadResult result = dataCenter.getReadResult();
    // Saving stays off while the DataCenter is only partly filled; each validation failure below
    // turns it back on before throwing.
    dataCenter.setDataSaveAllowed(false);
    // Get objects and settings from kernel
    String filename = (String) bundle.get("FILENAME");
    AccountList<BookingAccount> newAccountList
        = (AccountList<BookingAccount>) bundle.get("ACCOUNT_LIST");
    List<AbstractReceipt> newReceiptsList
        = (List<AbstractReceipt>) bundle.get("RECEIPTS_LIST");
    List<DepreciationPoolBuilder> newPoolBuildersList = null;
    if (bundle.contains("DEPRECIATION_POOLS"))
    {
      newPoolBuildersList = (List<DepreciationPoolBuilder>) bundle.get("DEPRECIATION_POOLS");
    }
    Map<String, List<Integer>> newReceiptGroupsList = null;
    if (bundle.contains("RECEIPT_GROUPS"))
    {
      newReceiptGroupsList
          = (HashMap<String, List<Integer>>) bundle.get("RECEIPT_GROUPS");
    }
    AccountList<TaxAccount> newTaxList
        = (AccountList<TaxAccount>) bundle.get("TAX_LIST");
    ArrayList<EurPlugin> newPluginsList
        = (ArrayList<EurPlugin>) bundle.get("PLUGINS_LIST");
    ThinkingComboBoxModel<String> receiptDescriptions
        = (ThinkingComboBoxModel<String>) bundle.get("RECEIPT_DESCRIPTIONS");
    ReceiptTemplateList paymentTemplates = null;
    if (bundle.contains("RECEIPT_TEMPLATES"))
    {
      paymentTemplates
          = (ReceiptTemplateList) bundle.get("RECEIPT_TEMPLATES");
    }
    FileContext newFileContext
        = (FileContext) bundle.get("FILE_CONTEXT");
    Map<String, Map<String, String>> settingsClusters
        = (Map<String, Map<String, String>>) bundle.get("SETTINGS_CLUSTERS");
    boolean newEditableState
        = (Boolean) bundle.get("EDITABLE");
    String newOwnerName
        = (String) bundle.get("OWNER_NAME");
    String newOwnerCompany
        = (String) bundle.get("OWNER_COMPANY");
    String newOwnerAddress
        = (String) bundle.get("OWNER_ADDRESS");
    String newOwnerTaxId
        = (String) bundle.get("OWNER_TAX_ID");
    BusinessYear newBusinessYear
        = (BusinessYear) bundle.get("BUSINESS_YEAR");
    String newCurrency
        = (String) bundle.get("CURRENCY");
    int newMaxReceiptDescriptions
        = (Integer) bundle.get("MAX_DESCRIPTIONS");
    MonthLockManager newMonthLockManager;
    if (bundle.contains("MONTH_LOCKS"))
    {
      newMonthLockManager = (MonthLockManager) bundle.get("MONTH_LOCKS");
    } else
    {
      newMonthLockManager = null;
    }
    if (bundle.contains("DIRECTORY_SERVICE_MAP"))
    {
      DirectoryServiceMapper directoryServiceMapper
          = (DirectoryServiceMapper) bundle.get("DIRECTORY_SERVICE_MAP");
      // Unlike the other entries, the directory service mapper is stored before validation, so it
      // stays set even if a check below throws.
      dataCenter.setDirectoryServiceMapper(directoryServiceMapper);
    }
    // Convert legacy depreciation settings to current strategies.
    DepreciationTools.replaceLegacyDepreciationStrategies(newReceiptsList,
        newBusinessYear,
        result);
    // Each failed check closes the newly opened file context, re-enables saving and throws. The
    // DataCenter's owner data, accounts and receipts are still untouched at that point.
    if (newOwnerName == null || newOwnerAddress == null
        || newOwnerCompany == null || newOwnerTaxId == null
        || newBusinessYear == null || newCurrency == null)
    {
      if (newFileContext != null)
      {
        newFileContext.close();
      }
      dataCenter.setDataSaveAllowed(true);
      throw new XMLReadException(TextPool.getString("msgGeneralDataReadError"));
    }
    if (newAccountList == null)
    {
      if (newFileContext != null)
      {
        newFileContext.close();
      }
      dataCenter.setDataSaveAllowed(true);
      throw new XMLReadException(TextPool.getString("msgAccountListReadError"));
    }
    if (newTaxList == null)
    {
      if (newFileContext != null)
      {
        newFileContext.close();
      }
      dataCenter.setDataSaveAllowed(true);
      throw new XMLReadException(TextPool.getString("msgTaxListReadError"));
    }
    if (newReceiptsList == null)
    {
      if (newFileContext != null)
      {
        newFileContext.close();
      }
      dataCenter.setDataSaveAllowed(true);
      throw new XMLReadException(TextPool.getString("msgReceiptsListReadError"));
    }
    // A recovery file is not remembered as the opened file name; for a regular file the name is
    // stored.
    if (DirectoryManager.isRecoveryFileName(filename))
    {
      SettingsManager.getInstance().setOpenedFilename(null);
    } else
    {
      // Store new file name
      SettingsManager.getInstance().setOpenedFilename(filename);
    }
    // Store owner information
    dataCenter.setOwnerName(newOwnerName);
    dataCenter.setOwnerCompany(newOwnerCompany);
    dataCenter.setOwnerAddress(newOwnerAddress);
    dataCenter.setOwnerTaxId(newOwnerTaxId);
    dataCenter.setBusinessYear(newBusinessYear);
    dataCenter.setCurrency(newCurrency);
    dataCenter.setLastReceiptDescriptions(receiptDescriptions);
    dataCenter.setReceiptTemplateList(paymentTemplates);
    dataCenter.setMaxLastReceiptDescriptions(newMaxReceiptDescriptions);
    // Import booking account list
    dataCenter.setBookingAccountList(newAccountList);
    // Import tax account list
    dataCenter.setTaxAccountList(newTaxList);
    // Import plugins
    if (newPluginsList != null)
    {
      dataCenter.setPluginList(newPluginsList);
    }
    // Import receipts
    boolean autoScrollState = SettingsManager.getInstance().doAutoScroll();
    SettingsManager.getInstance().setAutoScroll(false);
    // The bulk insert is opened before the existing groups and pools are cleared, and it is closed
    // only after attachments are handled.
    dataCenter.getReceiptGroupManager().startBulkInsert();
    dataCenter.getReceiptGroupManager().resetCollections();
    dataCenter.getPoolManager().removeAllPools();
    for (AbstractReceipt r : newReceiptsList)
    {
      dataCenter.getReceiptGroupManager().add(r);
      // The DataCenter observes each imported receipt.
      r.addObserver(dataCenter);
      if (log.isLoggable(Level.FINER))
      {
        log.finer("Added " + r);
      }
    }
    // Import depreciation pools
    if (newPoolBuildersList != null)
    {
      PoolManager poolManager = dataCenter.getPoolManager();
      // Pools are cleared again before rebuilding; each builder needs the DataCenter to build its
      // pool.
      poolManager.removeAllPools();
      for (DepreciationPoolBuilder poolBuilder : newPoolBuildersList)
      {
        DepreciationPool pool = poolBuilder.build(dataCenter);
        poolManager.addPool(pool);
      }
    }
    // Calculate and set all dependencies between receipts
    resolveDependentReceipts(dataCenter.getReceiptGroupManager().getAllReceiptsGroup());
    for (ReceiptGroup pool : dataCenter.getPoolManager().getReceiptGroupList())
    {
      resolveDependentReceipts(pool);
    }
    // Receipt groups
    if (newReceiptGroupsList != null)
    {
      // Each integer of a group's list is passed with the group name to the receipt group manager,
      // which assigns the membership.
      for (Entry<String, List<Integer>> entry : newReceiptGroupsList.entrySet())
      {
        String groupName = entry.getKey();
        List<Integer> itemsList = entry.getValue();
        for (Integer i : itemsList)
        {
          dataCenter.getReceiptGroupManager().add(i, groupName);
        }
      }
    }
    // Import settings clusters.
    // This function depends on all receipts being available.
    importSettingsClustersToDataCenter(dataCenter, settingsClusters);
    // Receipts whose depreciation strategy has an expiry date but no expiry account get the
    // DataCenter's default expiry account.
    dataCenter.getReceiptGroupManager().getAllReceiptsGroup().stream()
        .filter(AbstractReceipt::hasDepreciationStrategy)
        .filter(r -> r.getDepreciationStrategy().getExpiresDate() != null)
        .filter(r -> r.getDepreciationStrategy().getExpiresAccount() == null)
        .forEach(r -> r.getDepreciationStrategy().setDefaultExpiryAccount(dataCenter));
    // Attachments
    List<AbstractReceipt> receipts
        = dataCenter.getReceiptGroupManager().getAllReceiptsGroup().getReceiptList();
    for (ReceiptGroup group : dataCenter.getPoolManager().getReceiptGroupList())
    {
      receipts.addAll(group.getReceiptList());
    }
    for (AbstractReceipt r : receipts)
    {
      if (r.hasAttachments())
      {
        List<Attachment> attachments = r.getAttachments();
        for (Attachment a : attachments)
        {
          // Every attachment in use is registered with the new file context before
          // cleanupAttachments runs on that context.
          newFileContext.registerAttachmentUsage(a);
        }
      }
    }
    try
    {
      newFileContext.cleanupAttachments();
    } catch (IOException e)
    {
      // A cleanup failure is only logged; the load still completes.
      LoggingManager.logException(FileDataHandler.class, e);
    }
    dataCenter.getReceiptGroupManager().endBulkInsert();
    SettingsManager.getInstance().setAutoScroll(autoScrollState);
    // Receipt numbers are recounted once the bulk insert has ended and the full set of receipts is
    // present.
    dataCenter.getReceiptGroupManager().recountReceiptNumber();
    dataCenter.setDataEditable(newEditableState);
    // A file without month locks gets a fresh MonthLockManager, so an earlier file's locks are
    // replaced.
    if (newMonthLockManager != null)
    {
      dataCenter.setMonthLockManager(newMonthLockManager);
    } else
    {
      dataCenter.setMonthLockManager(new MonthLockManager());
    }
    // Undo history is cleared so edits from the previous data cannot be undone into the new data.
    dataCenter.getUndoManager().discardAllEdits();
    log.fine("Closing old file context and setting new one.");
    // Hands the new file context to the DataCenter in place of the current one, as logged above.
    dataCenter.closeFileContext(newFileContext);
    // A recovered file stays marked as changed and does not become the current filename; a regular
    // file is marked unchanged and its name is set.
    if (DirectoryManager.isRecoveryFileName(filename))
    {
      // File recovery.
      // Keep document changed flag for next explicit save command.
      dataCenter.setDataChanged(true);
    } else
    {
      // Regular file.
      // Set document changed flag to false because the document is the
      // same as stored in the file.
      dataCenter.setDataChanged(false);
      dataCenter.setCurrentFilename(filename);
    }
    log.fine("Done reading.");
    // Saving is switched on again only after every step above has succeeded.
    dataCenter.setDataSaveAllowed(true);
  }

  /**
   * Settings clusters rely on all receipts being imported from the file into
   * the DataCenter. This function must be called *after* all receipts were
   * imported in the DataCenter!
   *
   * @param dataCenter
   * @param settingsClusters Map&lt;String (Cluster class), Map&lt;String
   * (setting name), String (setting value)&gt;&gt; Map with settings clusters
   * and the class names (canonical) in which the settings must be imported by
   * the DataCenter.
   */
  public static void importSettingsClustersToDataCenter(DataCenter dataCenter,
      Map<String, Map<String, String>> settingsClusters)
  {
    // The file may not contain any settings clusters
    if (settingsClusters != null)
    {
      // Each key is a canonical class name, and its value maps setting names to string values.
      for (Entry<String, Map<String, String>> clusterValues : settingsClusters.entrySet())
      {
        String className = clusterValues.getKey();
        Map<String, String> settingsValues = clusterValues.getValue();
        Class<?> clusterClass = null;
        try
        {
          // An unknown class prints a stack trace and its cluster is skipped; the remaining
          // clusters are still processed.
          clusterClass = Class.forName(className);
        } catch (ClassNotFoundException e)
        {
          e.printStackTrace();
        }
        if (clusterClass != null)
        {
          // A class with no cluster in the DataCenter is ignored after logging.
          SettingsCluster cluster = dataCenter.getDepreciationSettings(clusterClass);
          if (log.isLoggable(Level.FINER))
          {
            log.finer("Put settings cluster from kernel to class " + className);
          }
          if (cluster != null)
          {
            for (Entry<String, String> setting : settingsValues.entrySet())
            {
              String settingName = setting.getKey();
              String settingValue = setting.getValue();
              // Null setting names are skipped, and names unknown to the cluster are silently
              // ignored.
              if (settingName != null)
              {
                if (log.isLoggable(Level.FINEST))
                {
                  log.finest(settingName + " -> " + settingValue);
                }
                Setting<?> settingInCluster = cluster.getSetting(settingName);
                if (settingInCluster != null)
                {
                  // The value is handed over as the raw string from the file.
                  settingInCluster.setCurrentValue(settingValue);
                  log.finest("Success!");
                }
              }
            }
          }
        }
        log.finer("Done.");
      }
    }

  }

  /**
   * Makes all necessary connections between receipts.
   *
   * @param allReceiptsGroup
   */
  private static void resolveDependentReceipts(ReceiptGroup allReceiptsGroup)
  {
    // Two passes: all receipts are resolved against the group first, and only then the
    // depreciation strategies of receipts that have one.
    allReceiptsGroup.stream()
        .forEach(r -> r.resolveDependentReceipts(allReceiptsGroup));
    allReceiptsGroup.stream()
        .filter(AbstractReceipt::hasDepreciationStrategy)
        .map(AbstractReceipt::getDepreciationStrategy)
        .forEach(strategy -> strategy.resolveDependentReceipts(allReceiptsGroup));
  }

  /**
   * Checks whether the given recovery file can be read and contains all
   * required data.
   *
   * @return true if the file is recoverable
   */
  public static boolean recoveryFileRecoverable(String filename)
  {
    // Runs the same kernel as a normal load but discards the result after checking it; any
    // exception during reading counts as unrecoverable.
    KernelReadEuxFile kernel = new KernelReadEuxFile(filename);
    TransferBundle bundle = null;

    try
    {
      bundle = kernel.executeWork();
    } catch (Exception e)
    {
      return false;
    }

    // Get objects and settings from kernel
    AccountList<BookingAccount> newBookingAccountList
        = (AccountList<BookingAccount>) bundle.get("ACCOUNT_LIST");
    List<AbstractReceipt> newReceiptsList
        = (List<AbstractReceipt>) bundle.get("RECEIPTS_LIST");
    AccountList<TaxAccount> newTaxAccountList
        = (AccountList<TaxAccount>) bundle.get("TAX_LIST");
    String newOwnerName
        = (String) bundle.get("OWNER_NAME");
    String newOwnerCompany
        = (String) bundle.get("OWNER_COMPANY");
    String newOwnerAddress
        = (String) bundle.get("OWNER_ADDRESS");
    String newOwnerTaxId
        = (String) bundle.get("OWNER_TAX_ID");
    BusinessYear newBusinessYear
        = (BusinessYear) bundle.get("BUSINESS_YEAR");
    String newCurrency
        = (String) bundle.get("CURRENCY");

    // Requires the same entries that getAllDataFromKernel checks before importing, so a true
    // result means those checks would pass.
    if (newOwnerName == null || newOwnerAddress == null
        || newOwnerCompany == null || newOwnerTaxId == null
        || newBusinessYear == null || newCurrency == null
        || newBookingAccountList == null
        || newTaxAccountList == null
        || newReceiptsList == null)
    {
      return false;
    }

    return true;
  }

}
