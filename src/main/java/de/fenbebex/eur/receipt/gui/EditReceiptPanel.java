/*
 * Builds a tabbed panel for viewing or editing an existing receipt. The first tab holds the
 * type-specific input from ReceiptInputFactory, filled with the receipt's contents and placed
 * below an optional version list. The other tabs hold the attachments and, optionally, the tags.
 * dialogOpens and dispose must be called as a pair, because they register and remove the
 * attachments panel as an observer of the receipt. inputValid and getNewReceipt each build a
 * separate receipt from the current input.
 */
package de.fenbebex.eur.receipt.gui;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.AttachmentsPanel;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.ReceiptDataException;
import de.fenbebex.eur.gui.TagsPanel;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.DuplicateReceiptIdChecker;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class EditReceiptPanel extends AbstractStandardDialogPanel {

  //////////////////////////////////////////////////////////////////////

  private final AbstractReceipt receipt;
  /**
   * When false, the input, history list, attachments and tags are all shown read-only.
   */
  private final boolean editAllowed;
  private AbstractReceiptInput input;
  private AttachmentsPanel panelAttachments;
  private TagsPanel panelTags;
  private JTabbedPane tabbedPane;
  private final JFrame parent;
  private final DataCenter dataCenter;

  //////////////////////////////////////////////////////////////////////

  public EditReceiptPanel(final JFrame parent, final AbstractReceipt receipt, final DataCenter dataCenter, final boolean editAllowed) {
    this.parent = parent;
    this.receipt = receipt;
    this.dataCenter = dataCenter;
    this.editAllowed = editAllowed;
    // The component tree is built inside the constructor, so all fields it reads must be assigned
    // before this call.
    createComponentTree();
  }

  //////////////////////////////////////////////////////////////////////

  private void createComponentTree() {
    // The factory picks an input matching the receipt's type; a null result is reported by the
    // exception at the end of this method.
    input = ReceiptInputFactory.getReceiptInputFor(dataCenter, new DuplicateReceiptIdChecker(dataCenter), receipt);
    if (input != null ) {
      // append input components
      input.setParentFrame(parent);
      // The input is filled with the existing receipt before being enabled or disabled for
      // editing.
      input.setReceiptContents(receipt);
      input.setEnabled(editAllowed);

      final JPanel panelHistory;
      // The version list is added only when the receipt has at least one historical version; a
      // null or empty history leaves it out.
      if (receipt.getHistorical() != null && !receipt.getHistorical().isEmpty()) {
        panelHistory = new JPanel(new BorderLayout());
        // The history list receives the input, so that selecting a version can act on the same
        // input shown below it.
        final ReceiptHistorySelectionList rsl = new ReceiptHistorySelectionList(receipt.getHistorical(), receipt, input, editAllowed);
        panelHistory.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleVersions")));
        panelHistory.add(BorderLayout.CENTER, rsl);
      }
      else {
        panelHistory = null;
      }

      panelAttachments = new AttachmentsPanel(parent, dataCenter, dataCenter.getFileContext(), receipt, SettingsManager.getInstance().attachmentsAllowed(), editAllowed);

      final List<String> tags = receipt.getTags();
      // The tags tab appears when the taglist setting is on, or when the receipt already carries
      // tags, so existing tags stay visible even with the setting off.
      if (SettingsManager.getInstance().useTaglist() || (tags != null && !tags.isEmpty())) {
        panelTags = new TagsPanel(dataCenter, receipt, editAllowed);
      }

      final JPanel panelReceipt = new JPanel(new BorderLayout());
      if (panelHistory != null) {
        panelReceipt.add(BorderLayout.NORTH, panelHistory);
      }
      panelReceipt.add(BorderLayout.CENTER, input);

      tabbedPane = new JTabbedPane();
      // The tab icon signals the mode: an edit icon when editing is allowed, an eye icon when the
      // receipt is read-only.
      tabbedPane.addTab(TextPool.getString("labelReceipt"), editAllowed ? JesIcons.ICON_POPUP_EDIT : JesIcons.ICON_POPUP_EYE, panelReceipt);
      tabbedPane.addTab(TextPool.getString("textAttachments"), JesIcons.ICON_POPUP_ATTACHMENT, panelAttachments);
      if (panelTags != null) {
        tabbedPane.addTab(TextPool.getString("titleTags"), JesIcons.ICON_POPUP_TAG, panelTags);
      }
    }
    else {
      throw new IllegalArgumentException(TextPool.getString("msgReceiptEditorNotFound"));
    }
  }

  //////////////////////////////////////////////////////////////////////

  @Override
  public void dialogOpens() {
    input.dialogOpens();
    panelAttachments.dialogOpens();
    if (panelTags != null)
      panelTags.dialogOpens();
    // The attachments panel observes the receipt only while the dialog is open; dispose removes it
    // again.
    receipt.addObserver(panelAttachments);
  }

  @Override
  public void dispose() {
    input.dispose();
    panelAttachments.dispose();
    if (panelTags != null)
      panelTags.dispose();
    receipt.deleteObserver(panelAttachments);
  }

  /**
   * @see de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel#getComponent()
   */
  @Override
  public Component getComponent() {
    // The dialog shows the tabbed pane rather than this panel itself.
    return tabbedPane;
  }
  
  /**
   * @see de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel#inputValid()
   */
  @Override
  public boolean inputValid() {
    Receipt r = null;
    try {
      r = input.createYourReceiptNow();
      if (dataCenter.getMonthLockManager().isLocked(dataCenter.getBusinessYear(), r.getDate())) {
        // Clearing r before throwing makes the method return false after the error message has
        // been shown.
        r = null;
        throw new ReceiptDataException(TextPool.getString("msgMonthIsLocked"));
      }
    } catch (final ReceiptDataException e) {
      // Only ReceiptDataException is handled here; any other exception from building the receipt
      // propagates to the caller.
      JOptionPane.showMessageDialog(this.getParent(), e.getMessage(), TextPool.getString("titleReceiptCreationError"), JOptionPane.ERROR_MESSAGE);
    }
    return r != null;
  }
  
  /**
   * @return {@link AbstractReceipt}
   * @throws ReceiptDataException in case of creation error
   */
  public AbstractReceipt getNewReceipt() throws ReceiptDataException {
    // Builds a fresh receipt on each call, independent of the one built in inputValid, and does
    // not repeat the month-lock check.
    return input.createYourReceiptNow();
  }

  /**
   * @return {@link List} of {@link String}s or <code>null</code>, if tags are not activated
   */
  public List<String> getTags() {
    // The result is null when no tags tab was created, as opposed to an empty list from an
    // existing tags panel.
    if (panelTags != null) {
      return panelTags.getTags();
    }
    else {
      return null;
    }
  }

  //////////////////////////////////////////////////////////////////////

}
