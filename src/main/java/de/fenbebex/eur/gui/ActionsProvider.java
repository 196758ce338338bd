/*
 * Builds the application's Swing actions in one step and returns them together in one holder
 * object. createActions passes the window manager, main window, data center and tooltip factory to
 * the holder's constructor, which creates one instance of each action and stores it in a public
 * final field. Menus, toolbars and other callers that read from the same holder therefore share
 * the same action objects. Each call to createActions creates a new, independent set; nothing is
 * cached here. The SettingsManager singleton is read once per holder, during construction, to get
 * the saved-searches manager.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.actions.ActionAbout;
import de.fenbebex.eur.gui.actions.ActionAboutLibraries;
import de.fenbebex.eur.gui.actions.ActionAddSearchPanel;
import de.fenbebex.eur.gui.actions.ActionCalcAccountSums;
import de.fenbebex.eur.gui.actions.ActionCalcAccountSumsWithVAT;
import de.fenbebex.eur.gui.actions.ActionCalcTax;
import de.fenbebex.eur.gui.actions.ActionDepreciationList;
import de.fenbebex.eur.gui.actions.ActionDialogEditBookingAccounts;
import de.fenbebex.eur.gui.actions.ActionDialogEditReceiptDescriptions;
import de.fenbebex.eur.gui.actions.ActionDialogEditReceiptTemplates;
import de.fenbebex.eur.gui.actions.ActionDialogEditTaxAccounts;
import de.fenbebex.eur.gui.actions.ActionDialogEditVatIdList;
import de.fenbebex.eur.gui.actions.ActionDialogGeneralData;
import de.fenbebex.eur.gui.actions.ActionDialogPlugins;
import de.fenbebex.eur.gui.actions.ActionExit;
import de.fenbebex.eur.gui.actions.ActionExportBookingAccounts;
import de.fenbebex.eur.gui.actions.ActionExportGDPdU;
import de.fenbebex.eur.gui.actions.ActionExportPaymentTemplates;
import de.fenbebex.eur.gui.actions.ActionExportPlugins;
import de.fenbebex.eur.gui.actions.ActionExportTaxAccounts;
import de.fenbebex.eur.gui.actions.ActionImportDepreciationReceipts;
import de.fenbebex.eur.gui.actions.ActionImportPaymentTemplates;
import de.fenbebex.eur.gui.actions.ActionInfo;
import de.fenbebex.eur.gui.actions.ActionManageSearches;
import de.fenbebex.eur.gui.actions.ActionMonthlySummary;
import de.fenbebex.eur.gui.actions.ActionOpenFile;
import de.fenbebex.eur.gui.actions.ActionPoolList;
import de.fenbebex.eur.gui.actions.ActionProgramSettings;
import de.fenbebex.eur.gui.actions.ActionRecapitulativeStatement;
import de.fenbebex.eur.gui.actions.ActionReceiptInput;
import de.fenbebex.eur.gui.actions.ActionReceiptList;
import de.fenbebex.eur.gui.actions.ActionSave;
import de.fenbebex.eur.gui.actions.ActionSaveAs;
import de.fenbebex.eur.gui.actions.CsvImportAction;
import de.fenbebex.eur.gui.actions.attachment.AttachmentSaveAllAction;
import de.fenbebex.eur.gui.tooltip.TooltipFactory;
import de.fenbebex.eur.gui.undo.RedoAction;
import de.fenbebex.eur.gui.undo.UndoAction;

/**
 * A static-only utility: its private constructor leaves createActions as the only way to get a
 * JesActions holder.
 */
public class ActionsProvider
{
    /**
     * Holds the created actions. Every field is final and assigned once in the constructor, so a
     * holder always exposes the same action objects. Code that must share action state has to keep
     * reusing one holder, because calling createActions again yields different instances.
     */
    public static class JesActions
    {
        /**
         * Most of the actions below get only the main window and the data center. The constructor
         * shows which ones also get the window manager or tooltip factory, and which get less.
         */
        public final ActionOpenFile actionOpen;
        public final ActionSave actionSave;
        public final ActionSaveAs actionSaveAs;
        public final AttachmentSaveAllAction actionSaveAllAttachments;
        public final CsvImportAction actionImportReceiptsFromCsv;
        public final ActionImportDepreciationReceipts actionImportDepreciationReceipts;
        public final ActionImportPaymentTemplates actionImportPaymentTemplates;
        public final ActionExportBookingAccounts actionExportBookingAccounts;
        public final ActionExportTaxAccounts actionExportTaxAccounts;
        public final ActionExportPlugins actionExportPlugins;
        public final ActionExportPaymentTemplates actionExportPaymentTemplates;
        public final ActionExportGDPdU actionExportGDPdU;
        public final ActionExit actionExit;
        public final ActionReceiptInput actionReceiptInput;
        public final ActionCalcTax actionCalcTax;
        public final ActionCalcAccountSums actionCalcAccountSums;
        /**
         * The field name differs from its type: it holds the account-sums-with-VAT action, built
         * from the main window and data center.
         */
        public final ActionCalcAccountSumsWithVAT actionCalcVATProbe;
        public final ActionReceiptList actionReceiptList;
        public final ActionRecapitulativeStatement actionRecapitulativeStatement;
        public final ActionMonthlySummary actionMonthlySummary;
        public final ActionDepreciationList actionDepreciationList;
        public final ActionPoolList actionPoolList;
        public final ActionProgramSettings actionProgramSettings;
        public final ActionDialogGeneralData actionSettingsGeneralData;
        public final ActionDialogEditReceiptDescriptions actionSettingsReceiptDescriptions;
        public final ActionDialogEditReceiptTemplates actionSettingsReceiptTemplates;
        public final ActionDialogEditVatIdList actionSettingsVatIds;
        public final ActionDialogEditTaxAccounts actionSettingsTaxAccounts;
        public final ActionDialogEditBookingAccounts actionSettingsBookingAccounts;
        public final ActionDialogPlugins actionSettingsPlugins;
        public final ActionAbout actionAbout;
        public final ActionInfo actionInfo;
        public final ActionAboutLibraries actionAboutLibraries;
        /**
         * Undo and redo are built from the data center alone, with no window reference.
         */
        public final UndoAction actionUndo;
        public final RedoAction actionRedo;
        public final ActionAddSearchPanel actionAddSearchPanel;
        public final ActionManageSearches actionManageSavedSearches;

        /**
         * Private so that only the enclosing ActionsProvider can create a holder; Java lets an
         * enclosing class call a nested class's private constructor.
         */
        private JesActions(WindowManager windowManager,
                MainWindow mainWindow,
                DataCenter dataCenter,
                TooltipFactory tooltipCache)
        {
            // Opening a file is the only action that receives the window manager.
            actionOpen = new ActionOpenFile(windowManager, mainWindow, dataCenter);
            actionSave = new ActionSave(mainWindow, dataCenter);
            // Save-as receives only the main window, while plain save also gets the data center.
            actionSaveAs = new ActionSaveAs(mainWindow);
            actionSaveAllAttachments = new AttachmentSaveAllAction(mainWindow, dataCenter);
            // The tooltip factory goes only to this CSV import and to the tax account and booking
            // account editors.
            actionImportReceiptsFromCsv = new CsvImportAction(mainWindow, dataCenter, tooltipCache);
            actionImportDepreciationReceipts = new ActionImportDepreciationReceipts(mainWindow, dataCenter);
            actionImportPaymentTemplates = new ActionImportPaymentTemplates(mainWindow, dataCenter);
            actionExportBookingAccounts = new ActionExportBookingAccounts(mainWindow, dataCenter);
            actionExportTaxAccounts = new ActionExportTaxAccounts(mainWindow, dataCenter);
            actionExportPlugins = new ActionExportPlugins(mainWindow, dataCenter);
            actionExportPaymentTemplates = new ActionExportPaymentTemplates(mainWindow, dataCenter);
            actionExportGDPdU = new ActionExportGDPdU(mainWindow, dataCenter);
            actionExit = new ActionExit(mainWindow);
            actionReceiptInput = new ActionReceiptInput(mainWindow, dataCenter);
            actionCalcTax = new ActionCalcTax(mainWindow, dataCenter);
            actionCalcAccountSums = new ActionCalcAccountSums(mainWindow, dataCenter);
            actionCalcVATProbe = new ActionCalcAccountSumsWithVAT(mainWindow, dataCenter);
            actionReceiptList = new ActionReceiptList(mainWindow, dataCenter);
            actionRecapitulativeStatement = new ActionRecapitulativeStatement(mainWindow, dataCenter);
            actionMonthlySummary = new ActionMonthlySummary(mainWindow, dataCenter);
            actionDepreciationList = new ActionDepreciationList(mainWindow, dataCenter);
            actionPoolList = new ActionPoolList(mainWindow, dataCenter);
            actionProgramSettings = new ActionProgramSettings(mainWindow, dataCenter);
            actionSettingsGeneralData = new ActionDialogGeneralData(mainWindow, dataCenter);
            actionSettingsReceiptDescriptions = new ActionDialogEditReceiptDescriptions(mainWindow, dataCenter);
            actionSettingsReceiptTemplates = new ActionDialogEditReceiptTemplates(mainWindow, dataCenter);
            // The VAT id list editor is created from the main window only, without the data
            // center.
            actionSettingsVatIds = new ActionDialogEditVatIdList(mainWindow);
            actionSettingsTaxAccounts = new ActionDialogEditTaxAccounts(mainWindow, dataCenter, tooltipCache);
            actionSettingsBookingAccounts = new ActionDialogEditBookingAccounts(mainWindow, dataCenter, tooltipCache);
            actionSettingsPlugins = new ActionDialogPlugins(mainWindow, dataCenter);
            actionAbout = new ActionAbout(mainWindow);
            actionInfo = new ActionInfo(mainWindow, dataCenter);
            actionAboutLibraries = new ActionAboutLibraries(mainWindow);
            actionUndo = new UndoAction(dataCenter);
            actionRedo = new RedoAction(dataCenter);
            actionAddSearchPanel = new ActionAddSearchPanel(mainWindow);
            // The searches manager comes from the SettingsManager singleton when the holder is
            // built, not from the caller's arguments, so it is whatever instance the singleton
            // returns at that moment.
            actionManageSavedSearches = new ActionManageSearches(mainWindow, dataCenter, SettingsManager.getInstance().getSearchesManager());
        }
    }

    private ActionsProvider()
    {
        // prevent instantiating this utility class
    }


    /**
     * Returns a new holder on every call. The arguments are passed through unchanged and are not
     * checked here, so a null argument reaches the action constructors as null.
     */
    public static JesActions createActions(
            WindowManager windowManager,
            MainWindow mainWindow,
            DataCenter dataCenter,
            TooltipFactory tooltipCache)
    {
        return new JesActions(windowManager, mainWindow, dataCenter, tooltipCache);
    }
}
