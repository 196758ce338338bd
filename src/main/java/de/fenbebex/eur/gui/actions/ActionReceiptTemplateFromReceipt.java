/*
 * Builds a new receipt template prefilled from one receipt, lets the user edit it in a dialog, and
 * adds it to the template list only if the dialog is confirmed. actionPerformed picks the template
 * kind from the receipt's runtime type and fills the template with a create method. It then loads
 * the template into the matching settings panel and, after confirmation, writes the panel's values
 * back before storing it. Receipts that are neither simple nor split receipts are ignored.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.ReceiptTemplate;
import de.fenbebex.eur.receipt.ReceiptTemplateList;
import de.fenbebex.eur.receipt.SimpleReceipt;
import de.fenbebex.eur.receipt.SimpleReceiptTemplate;
import de.fenbebex.eur.receipt.SplitReceipt;
import de.fenbebex.eur.receipt.SplitReceiptTemplate;
import de.fenbebex.eur.receipt.gui.SimpleReceiptTemplateSettingsPanel;
import de.fenbebex.eur.receipt.gui.SplitReceiptTemplateSettingsPanel;
import de.fenbebex.guitools.dialogs.StandardDialog;
import de.fenbebex.guitools.dialogs.StandardDialogPanel;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

public class ActionReceiptTemplateFromReceipt extends AbstractAction
{
    /** Component to use as parent for dialog.
     */
    private final JFrame parent;
    private final Receipt receipt;
    /**
     * Fetched once from the data center when the action is created; new templates are added to
     * this list.
     */
    private final ReceiptTemplateList templateList;
    private final DataCenter dataCenter;

    /** Creates a new action object for creating a new receipt template from the given receipt.
     * 
     * @param parent The parent component that is used as the root for the dialog.
     */
    public ActionReceiptTemplateFromReceipt(JFrame parent, DataCenter dataCenter, Receipt receipt)
    {
        super(TextPool.getString("menuPopupNewPaymentTemplateFromReceipt"));
        this.dataCenter = dataCenter;
        putValue(SMALL_ICON, JesIcons.ICON_TEMPLATE);
        this.parent = parent;
        this.receipt = receipt;
        this.templateList = this.dataCenter.getReceiptTemplateList();
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (receipt instanceof SimpleReceipt) {
            SimpleReceiptTemplate simpleReceiptTemplate = this.createSimpleReceiptTemplate();
            SimpleReceiptTemplateSettingsPanel panel = new SimpleReceiptTemplateSettingsPanel(dataCenter);
            panel.setTemplate(simpleReceiptTemplate);
            // On cancel the prefilled template is dropped, and neither the list nor the changed
            // flag is touched.
            if (this.confirmNewTemplate(panel, simpleReceiptTemplate)) {
                // Copies the user's edits from the panel into the template; without this step the
                // template would keep only the values taken from the receipt.
                panel.saveToTemplate(simpleReceiptTemplate);
                templateList.add(simpleReceiptTemplate);
                dataCenter.setDataChanged();
            }
        } else if (receipt instanceof SplitReceipt) {
            SplitReceiptTemplate splitReceiptTemplate = this.createSplitReceiptTemplate();
            SplitReceiptTemplateSettingsPanel panel = new SplitReceiptTemplateSettingsPanel(parent, dataCenter);
            panel.setTemplate(splitReceiptTemplate);
            if (confirmNewTemplate(panel, splitReceiptTemplate)) {
                panel.saveToTemplate(splitReceiptTemplate);
                templateList.add(splitReceiptTemplate);
                dataCenter.setDataChanged();
            }
        }
    }
    
    /**
     * Copies the booking account number, the amount including tax, the description and the tags of
     * the simple receipt. Each tax account number is copied only when the receipt has that tax
     * account; otherwise the template keeps the value it was created with.
     */
    private SimpleReceiptTemplate createSimpleReceiptTemplate() {
        SimpleReceiptTemplate template = new SimpleReceiptTemplate(TextPool.getString("titleNewPaymentTemplate"));
        SimpleReceipt simpleReceipt = (SimpleReceipt) this.receipt;
        template.setBookingAccountNumber(simpleReceipt.getBookingAccount().getAccountNumber());
        template.setAmount(simpleReceipt.getAmountIncludingTax());
        template.setDescription(simpleReceipt.getReceiptDescription());
        // A new list holding the same tag elements, so adding or removing tags on the template
        // does not change the receipt's list.
        template.setTaglist(new ArrayList<>(simpleReceipt.getTags()));
        template.setIncludingExcludingTax(0);
        TaxAccount incomingTaxAccount = simpleReceipt.getTaxAccountIncoming();
        if (incomingTaxAccount != null) {
            template.setIncomingTaxAccount(incomingTaxAccount.getAccountNumber());
        }
        TaxAccount outgoingTaxAccount = simpleReceipt.getTaxAccountOutgoing();
        if (outgoingTaxAccount != null) {
            template.setOutgoingTaxAccount(outgoingTaxAccount.getAccountNumber());
        }
        return template;
    }
    
    /**
     * Only description, tags and payments are copied; both lists are new ArrayLists holding the
     * same elements as the receipt's.
     */
    private SplitReceiptTemplate createSplitReceiptTemplate() {
        SplitReceiptTemplate template = new SplitReceiptTemplate(TextPool.getString("titleNewPaymentTemplate"));
        SplitReceipt splitReceipt = (SplitReceipt) this.receipt;
        template.setDescription(splitReceipt.getReceiptDescription());
        template.setTaglist(new ArrayList<>(splitReceipt.getTags()));
        template.setPayments(new ArrayList<>(splitReceipt.getPayments()));
        return template;
    }
    
    /**
     * Shows the panel in a dialog and returns the dialog's confirmed flag, which is read after the
     * dialog has been disposed; the result depends on setVisible returning only once the dialog is
     * closed.
     */
    private boolean confirmNewTemplate(StandardDialogPanel panel, ReceiptTemplate template)
    {
        StandardDialog dialog = new StandardDialog(parent, TextPool.getString("titleNewPaymentTemplate"), panel);
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isConfirmed();
    }
    
}
