/*
 * Reads a previous year's data file and copies the parts chosen by check boxes into the shared
 * DataCenter, as one step of an assistant. The file name field drives enableButtons through a
 * validator, which keeps the import button and the assistant's next action apart until an import
 * succeeds. importNow runs the reading kernel, unpacks the returned bundle into fields and writes
 * the selected general data, accounts, plugins and templates to the DataCenter at once. Receipts
 * and depreciation pool builders stay in fields and are handed out later through the getters,
 * gated by their check boxes. enableButtons uses nextAction, so setNextAction has to supply it
 * before the panel is shown or the file name is validated.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.calculation.plugins.EurPlugin;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.FileDataHandler;
import de.fenbebex.eur.data.FilenameExtensions;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.kernels.KernelReadEuxFile;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.DepreciationPoolBuilder;
import de.fenbebex.eur.receipt.ReceiptTemplateList;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.ThinkingComboBoxModel;
import de.fenbebex.guitools.components.FilenameInputPanel;
import de.fenbebex.guitools.dialogs.AbstractSimpleAssistantPanel;
import de.fenbebex.guitools.validators.EventValidator;
import de.fenbebex.tools.TransferBundle;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

public class ImportOldDataPanel extends AbstractSimpleAssistantPanel {

    /**
     * Only written by setFinished and read by isFinished; nothing in this panel changes it on its
     * own.
     */
    private boolean finished;
    /**
     * Set to true after the first import that returned a bundle and never reset, which keeps the
     * import button off and the next action on from then on.
     */
    private boolean importDone;

    /**
     * Filled from the bundle by importNow; these keep the values read even for parts whose check
     * box was off.
     */
    private AccountList<BookingAccount> bookingAccountList;
    private AccountList<TaxAccount> taxAccountList;
    private List<AbstractReceipt> receiptsList;
    private List<DepreciationPoolBuilder> poolBuilders;
    private List<EurPlugin> pluginsList;
    private ThinkingComboBoxModel<String> receiptDescriptions;
    private ReceiptTemplateList paymentTemplates;

    private String ownerName;
    private String ownerCompany;
    private String ownerAddress;
    private String ownerTaxId;
    private BusinessYear businessYear;
    private String currency;
    /**
     * A value of zero counts as absent and is not passed to the DataCenter.
     */
    private int maxReceiptDescriptions;

    /**
     * Every box starts selected; importNow and the getters read their state at the moment they
     * run, not when the file is read.
     */
    private final JCheckBox importGeneralData = new JCheckBox(TextPool.getString("importGeneralData"), true);
    private final JCheckBox importPaymentTemplates = new JCheckBox(TextPool.getString("importPaymentTemplates"), true);
    private final JCheckBox importTaxAccounts = new JCheckBox(TextPool.getString("importTaxAccounts"), true);
    private final JCheckBox importBookingAccounts = new JCheckBox(TextPool.getString("importBookingAccounts"), true);
    private final JCheckBox importPlugins = new JCheckBox(TextPool.getString("importPlugins"), true);
    private final JCheckBox importDepreciationReceipts = new JCheckBox(TextPool.getString("importDepreciationReceipts"), true);
    private final JCheckBox importUnpaidReceipts = new JCheckBox(TextPool.getString("importUnpaidReceipts"), true);
    /**
     * Starts in the last directory used from the settings and filters for this program's data
     * files.
     */
    private final FilenameInputPanel filenamePanel = new FilenameInputPanel(
            new JLabel(TextPool.getString("labelFilename") + ":"),
            FilenameExtensions.FILE_FILTER_EUR_FILES,
            new File(SettingsManager.getInstance().getLastDirectoryUsed()),
            TextPool.getString("buttonBrowse"));
    private final JButton buttonImportNow = new JButton(TextPool.getString("buttonImportNow"));
    private final JLabel importResultLabel = new JLabel();

    private Action nextAction;
    private final DataCenter dataCenter;

    public ImportOldDataPanel(DataCenter dataCenter, String filenamePreviousBusinessYear) {
        super();
        this.dataCenter = dataCenter;
        GridBagLayout gbl = new GridBagLayout();
        this.setLayout(gbl);
        GuiTools.addComponent(this, gbl, importGeneralData, 0, 0, 1, 1, 1.0, 0.0);
        GuiTools.addComponent(this, gbl, importPaymentTemplates, 0, 1, 1, 1, 1.0, 0.0);
        GuiTools.addComponent(this, gbl, importTaxAccounts, 0, 2, 1, 1, 1.0, 0.0);
        GuiTools.addComponent(this, gbl, importBookingAccounts, 0, 3, 1, 1, 1.0, 0.0);
        GuiTools.addComponent(this, gbl, importPlugins, 0, 4, 1, 1, 1.0, 0.0);
        GuiTools.addComponent(this, gbl, importDepreciationReceipts, 0, 5, 1, 1, 1.0, 0.0);
        GuiTools.addComponent(this, gbl, filenamePanel, 0, 6, 1, 1, 1.0, 0.0);
        GuiTools.addComponent(this, gbl, buttonImportNow, 0, 7, 1, 1, 1.0, 0.0);
        GuiTools.addComponent(this, gbl, importResultLabel, 0, 8, 1, 1, 1.0, 0.0);
        // The empty box in the last row takes all extra vertical weight, so the rows above stay
        // packed at the top.
        GuiTools.addComponent(this, gbl, Box.createVerticalBox(), 0, 9, 1, 1, 1.0, 1.0);

        if (filenamePreviousBusinessYear != null) {
            this.filenamePanel.setFilename(filenamePreviousBusinessYear);
        }
        // Starts off; the validator and panelNowShowing decide its state from the file name.
        this.buttonImportNow.setEnabled(false);

        // The validator hands the field's current text to enableButtons.
        this.filenamePanel.addValidator(new EventValidator(this::enableButtons));

        this.buttonImportNow.addActionListener((e) -> this.importNow());
    }

    /**
     * Import is allowed only with a non-empty name and no finished import; next is allowed once
     * the import is done or when the name is empty, so clearing the field lets the user skip the
     * import. Example: name given, no import yet gives import on and next off; after the import,
     * import off and next on.
     */
    private void enableButtons(String s) {
        this.buttonImportNow.setEnabled(!importDone && !s.isEmpty());
        this.nextAction.setEnabled(importDone || s.isEmpty());
    }

    @Override
    public String getInformationText() {
        return TextPool.getString("informationImportOldData");
    }

    @Override
    public String getTitle() {
        return TextPool.getString("titleDataImport");
    }

    @Override
    public void panelNowShowing(boolean isShowing) {
        super.panelNowShowing(isShowing);
        // Recomputes both states from the current file name whenever the step is shown or hidden.
        this.enableButtons(this.filenamePanel.getFilename());
    }

    @Override
    public boolean isFinished() {
        return this.finished;
    }

    private void importNow() {
        // Clears the old result text so a failed attempt does not leave an earlier success
        // message.
        this.importResultLabel.setText("");
        KernelReadEuxFile kernel = new KernelReadEuxFile(this.filenamePanel.getFilename());
        TransferBundle bundle = null;
        // A missing file and any other failure each show an error dialog and return before the
        // DataCenter, the fields or importDone are touched.
        try {
            bundle = kernel.executeWork();
        } catch (FileNotFoundException fnf) {
            JOptionPane.showMessageDialog(this, TextPool.getString("msgFileNotFound"),
                    TextPool.getString("titleErrorMessage"), JOptionPane.ERROR_MESSAGE);
            return;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.getMessage(),
                    TextPool.getString("titleErrorMessage"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // A null bundle changes nothing and shows no message.
        if (bundle != null) {
            this.bookingAccountList = (AccountList<BookingAccount>) bundle.get("ACCOUNT_LIST");
            Map<String, Map<String, String>> settingsClusters = (Map<String, Map<String, String>>) bundle.get("SETTINGS_CLUSTERS");
            this.receiptsList = (List<AbstractReceipt>) bundle.get("RECEIPTS_LIST");
            // Pools are optional in the bundle; when absent the field is set to null, dropping
            // pools from an earlier read.
            if (bundle.contains("DEPRECIATION_POOLS")) {
                this.poolBuilders = (List<DepreciationPoolBuilder>) bundle.get("DEPRECIATION_POOLS");
            } else {
                this.poolBuilders = null;
            }
            this.taxAccountList = (AccountList<TaxAccount>) bundle.get("TAX_LIST");
            this.pluginsList = (List<EurPlugin>) bundle.get("PLUGINS_LIST");
            this.receiptDescriptions = (ThinkingComboBoxModel<String>) bundle.get("RECEIPT_DESCRIPTIONS");
            // When the bundle has no templates the field keeps whatever an earlier read stored.
            if (bundle.contains("RECEIPT_TEMPLATES")) {
                this.paymentTemplates = (ReceiptTemplateList) bundle.get("RECEIPT_TEMPLATES");
            }
            this.ownerName = (String) bundle.get("OWNER_NAME");
            this.ownerCompany = (String) bundle.get("OWNER_COMPANY");
            this.ownerAddress = (String) bundle.get("OWNER_ADDRESS");
            this.ownerTaxId = (String) bundle.get("OWNER_TAX_ID");
            this.businessYear = (BusinessYear) bundle.get("BUSINESS_YEAR");
            this.currency = (String) bundle.get("CURRENCY");
            // The bundle entry is cast to Integer and unboxed into the int field.
            this.maxReceiptDescriptions = (Integer) bundle.get("MAX_DESCRIPTIONS");

            // Each general value is copied only when present, so missing entries keep the
            // DataCenter's current values.
            if (this.importGeneralData.isSelected()) {
                if (this.ownerName != null) {
                    this.dataCenter.setOwnerName(this.ownerName);
                }
                if (this.ownerCompany != null) {
                    this.dataCenter.setOwnerCompany(this.ownerCompany);
                }
                if (this.ownerAddress != null) {
                    this.dataCenter.setOwnerAddress(this.ownerAddress);
                }
                if (this.ownerTaxId != null) {
                    this.dataCenter.setOwnerTaxId(this.ownerTaxId);
                }
                if (this.currency != null) {
                    this.dataCenter.setCurrency(this.currency);
                }
                if (this.receiptDescriptions != null) {
                    this.dataCenter.setLastReceiptDescriptions(this.receiptDescriptions);
                }
                if (this.maxReceiptDescriptions != 0) {
                    this.dataCenter.setMaxLastReceiptDescriptions(this.maxReceiptDescriptions);
                }
                if (this.businessYear != null) {
                    Date oldDateStart = this.businessYear.getDateStart();
                    // The new business year starts exactly one year after the old start, on the
                    // same month and day: an old start in year N gives the same month and day in
                    // year N+1.
                    Date newDateStart = Date.getDate(oldDateStart.getYear() + 1, oldDateStart.getMonth(), oldDateStart.getDay());
                    this.dataCenter.setBusinessYear(BusinessYear.getBusinessYear(newDateStart));
                }
            }
            // Settings clusters are imported only together with the booking account list, right
            // after it is set.
            if (this.importBookingAccounts.isSelected() && this.bookingAccountList != null) {
                this.dataCenter.setBookingAccountList(this.bookingAccountList);
                FileDataHandler.importSettingsClustersToDataCenter(this.dataCenter, settingsClusters);
            }
            if (this.importTaxAccounts.isSelected() && this.taxAccountList != null) {
                this.dataCenter.setTaxAccountList(this.taxAccountList);
            }
            if (this.importPlugins.isSelected() && this.pluginsList != null) {
                this.dataCenter.setPluginList(this.pluginsList);
            }
            // When selected but the file has no templates, the DataCenter gets a new empty list,
            // replacing its current templates.
            if (this.importPaymentTemplates.isSelected()) {
                if (this.paymentTemplates != null) {
                    this.dataCenter.setReceiptTemplateList(this.paymentTemplates);
                } else {
                    this.dataCenter.setReceiptTemplateList(new ReceiptTemplateList());
                }
            }
            this.importResultLabel.setFont(this.importResultLabel.getFont().deriveFont(Font.BOLD));
            this.importResultLabel.setForeground(Color.BLUE);
            this.importResultLabel.setHorizontalAlignment(SwingConstants.CENTER);
            this.importResultLabel.setText(TextPool.getString("labelImportDone"));
            // From here on enableButtons keeps the import button off, so the same file is not
            // imported twice.
            this.importDone = true;

            this.nextAction.setEnabled(true);
            this.buttonImportNow.setEnabled(false);
        }

    }

    @Override
    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    @Override
    public void setNextAction(Action nextAction) {
        this.nextAction = nextAction;
    }

    /**
     * Returns the whole receipt list read from the file, unfiltered; null when the box is off or
     * no import has filled the field.
     */
    public List<AbstractReceipt> getDepreciationReceiptList() {
        if (this.importDepreciationReceipts.isSelected()) {
            return this.receiptsList;
        } else {
            return null;
        }
    }

    /**
     * Returns the same list as getDepreciationReceiptList, gated by the unpaid receipts box
     * instead.
     */
    public List<AbstractReceipt> getUnpaidReceiptList() {
        if (this.importUnpaidReceipts.isSelected()) {
            return this.receiptsList;
        } else {
            return null;
        }
    }

    /**
     * Shares the depreciation box with getDepreciationReceiptList; also null when the file had no
     * pools.
     */
    public List<DepreciationPoolBuilder> getPoolBuilders() {
        if (this.importDepreciationReceipts.isSelected()) {
            return this.poolBuilders;
        } else {
            return null;
        }
    }

}
