/*
 * Lets the user maintain an ordered list of payment templates held in a caller's combo box model.
 * The top of the panel is a list with add, remove, move and import buttons, and the bottom is a
 * settings panel showing the selected template. Browsing keeps the list active and the settings
 * disabled. Editing, entered through editTemplate, locks the list, enables the settings, swaps the
 * Edit button for Save and Cancel, and disables the OK action until saveTemplate or cancelEdit
 * restores browsing. setOkAction must be called before the first edit, and the owner reads
 * listChanged afterwards.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.eur.gui.actions.ActionImportPaymentTemplates;
import de.fenbebex.eur.receipt.PaymentTemplate;
import de.fenbebex.guitools.AbstractStandardDialogPanel;
import de.fenbebex.guitools.MoveListItemAction;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.MutableComboBoxModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * GUI to edit payment templates.
 *
 */
public class PaymentTemplateEditorPanel extends AbstractStandardDialogPanel {
  private Frame parent;
  /**
   * Supplied through setOkAction; editing, saving and cancelling all dereference it, so it must be
   * set before Edit can be pressed.
   */
  private Action okAction;
  /**
   * Edited in place. newTemplate and deleteTemplate cast it to DefaultComboBoxModel, so any other
   * MutableComboBoxModel implementation fails there with a ClassCastException.
   */
  private MutableComboBoxModel templateList;
  private JList templateSelector;
  private JPanel bottomPanel;
  private JPanel bottomEditButtonPanel, bottomSaveCancelButtonPanel;
  private PaymentTemplateSettingsPanel templateSettingsPanel;
  private JButton buttonNewTemplate, buttonDeleteTemplate,
  buttonImportTemplates, buttonEditTemplate, buttonSaveTemplate, buttonCancelEdit;
  /**
   * Set when a template is added, removed or saved; read through listChanged().
   */
  private boolean listChanged = false;
  
  public PaymentTemplateEditorPanel(Frame parent, MutableComboBoxModel templateList) {
    super();
    this.parent = parent;
    this.templateList = templateList;
    createComponentTree();
  }
  
  private void createComponentTree() {
    // create selector
    this.templateSelector = new JList<PaymentTemplate>(templateList);
    // When the selection is empty, the null check leaves the settings panel showing the last
    // template, but the buttons are still refreshed.
    this.templateSelector.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent event) {
        PaymentTemplate template = (PaymentTemplate)templateSelector.getSelectedValue();
        if (template != null) showTemplateSettings(template);
        setButtonsEnabled();
      }
    });
    
    // create buttons
    JPanel topButtonPanel = new JPanel(new GridLayout(5, 1, 8, 8));
    this.buttonNewTemplate = new JButton(TextPool.getString("buttonNew"));
    this.buttonNewTemplate.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        newTemplate();
      }
    });
    topButtonPanel.add(buttonNewTemplate);
    
    this.buttonDeleteTemplate = new JButton(TextPool.getString("buttonRemove"));
    this.buttonDeleteTemplate.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        deleteTemplate();
      }
    });
    topButtonPanel.add(this.buttonDeleteTemplate);
    
    topButtonPanel.add(new JButton(new MoveListItemAction(templateSelector, MoveListItemAction.MOVE_UP, TextPool.getString("buttonMoveUp"))));
    topButtonPanel.add(new JButton(new MoveListItemAction(templateSelector, MoveListItemAction.MOVE_DOWN, TextPool.getString("buttonMoveDown"))));
    
    // Built with the parent frame rather than this panel, and its label is then replaced with the
    // localized text.
    this.buttonImportTemplates = new JButton(new ActionImportPaymentTemplates(this.parent));
    this.buttonImportTemplates.setText(TextPool.getString("buttonImport"));
    topButtonPanel.add(this.buttonImportTemplates);

    // create top panel
    JPanel topPanel = new JPanel(new BorderLayout(10, 0));
    topPanel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titlePaymentTemplates")));
    topPanel.add(BorderLayout.CENTER, new JScrollPane(this.templateSelector));
    topPanel.add(BorderLayout.EAST, topButtonPanel);
    
    // create bottom panel
    this.bottomEditButtonPanel = new JPanel(new BorderLayout());
    this.buttonEditTemplate = new JButton(TextPool.getString("buttonEdit"));
    this.buttonEditTemplate.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        editTemplate();
      }
    });
    this.bottomEditButtonPanel.add(this.buttonEditTemplate);
    
    bottomSaveCancelButtonPanel = new JPanel(new GridLayout(1, 2));
    this.buttonSaveTemplate = new JButton(TextPool.getString("buttonOk"));
    this.buttonSaveTemplate.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        saveTemplate();
      }
    });
    bottomSaveCancelButtonPanel.add(this.buttonSaveTemplate);
    this.buttonCancelEdit = new JButton(TextPool.getString("buttonCancel"));
    this.buttonCancelEdit.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        cancelEdit();
      }
    });
    bottomSaveCancelButtonPanel.add(this.buttonCancelEdit);
    
    this.templateSettingsPanel = new PaymentTemplateSettingsPanel(this.buttonSaveTemplate);
    
    this.bottomPanel = new JPanel(new BorderLayout());
    this.bottomPanel.add(BorderLayout.CENTER, this.templateSettingsPanel);
    this.bottomPanel.add(BorderLayout.SOUTH, this.bottomEditButtonPanel);
    
    // -- Layout --
    this.setLayout(new BorderLayout());

    this.add(BorderLayout.CENTER, topPanel);
    this.add(BorderLayout.SOUTH, this.bottomPanel);
    
    // initial state: list enabled, settings disabled
    this.setTopPanelEnabled(true);
    this.setBottomPanelEnabled(false);
    this.setButtonsEnabled();
  }
  
  /**
   * A cancelled dialog returns null and blank input is rejected, so neither changes the list.
   * Otherwise the trimmed text is passed to the new template, which is appended and then selected;
   * through the selection listener, selecting it also shows it in the settings panel.
   */
  private void newTemplate() {
    String newTemplateDescription = JOptionPane.showInputDialog(this, TextPool.getString("titleNewPaymentTemplate"));
    if (newTemplateDescription == null || newTemplateDescription.trim().isEmpty()) return;
    PaymentTemplate newTemplate = new PaymentTemplate(newTemplateDescription.trim());
    if (newTemplate != null) {
      DefaultComboBoxModel<PaymentTemplate> model = 
        (DefaultComboBoxModel<PaymentTemplate>)templateSelector.getModel();
      model.addElement(newTemplate);
      templateSelector.setSelectedValue(newTemplate, true);
      setButtonsEnabled();
      listChanged = true;
    }
  }
  
  /**
   * Removes only the selected row; with no selection the index is -1 and the model is left alone.
   */
  private void deleteTemplate() {
    int index = templateSelector.getSelectedIndex();
    if (index >= 0) {
      DefaultComboBoxModel<PaymentTemplate> model = 
        (DefaultComboBoxModel<PaymentTemplate>)templateSelector.getModel();
      model.removeElementAt(index);
      setButtonsEnabled();
      listChanged = true;
    }
  }
  
  /**
   * Reachable only with a selection, because setButtonsEnabled disables Edit otherwise. Disabling
   * the OK action means OK cannot fire until the edit is saved or cancelled.
   */
  private void editTemplate() {
    setTopPanelEnabled(false);
    setBottomPanelEnabled(true);
    this.bottomPanel.remove(bottomEditButtonPanel);
    this.bottomPanel.add(BorderLayout.SOUTH, bottomSaveCancelButtonPanel);
    // Swapping a child of a visible container needs revalidate to redo the layout and repaint to
    // clear the old buttons.
    this.revalidate();
    this.repaint();
    this.okAction.setEnabled(false);
  }
  
  /**
   * Writes the settings into the selected template object itself. Since the list is locked while
   * editing, that is the template Edit was pressed on. listChanged is set even if no value
   * differed.
   */
  private void saveTemplate() {
    // save
    PaymentTemplate template = (PaymentTemplate)this.templateSelector.getSelectedValue();
    templateSettingsPanel.saveToTemplate(template);

    // show
    this.listChanged = true;
    setTopPanelEnabled(true);
    setBottomPanelEnabled(false);
    this.bottomPanel.remove(bottomSaveCancelButtonPanel);
    this.bottomPanel.add(BorderLayout.SOUTH, bottomEditButtonPanel);
    this.revalidate();
    this.repaint();
    this.okAction.setEnabled(true);
    showTemplateSettings((PaymentTemplate)this.templateSelector.getSelectedValue());
  }
  
  /**
   * Mirrors the end of saveTemplate without writing anything; reloading the selected template
   * discards the unsaved input in the settings panel.
   */
  private void cancelEdit() {
    setTopPanelEnabled(true);
    setBottomPanelEnabled(false);
    this.bottomPanel.remove(bottomSaveCancelButtonPanel);
    this.bottomPanel.add(BorderLayout.SOUTH, bottomEditButtonPanel);
    this.revalidate();
    this.repaint();
    this.okAction.setEnabled(true);
    showTemplateSettings((PaymentTemplate)this.templateSelector.getSelectedValue());
  }
  
  private void showTemplateSettings(PaymentTemplate template) {
    this.templateSettingsPanel.setTemplate(template);
  }
  
  /**
   * Delete and Edit need both an active list and a selection, while New needs only the active
   * list, so all three are disabled while editing.
   */
  private void setButtonsEnabled() {
    boolean listEnabled = this.templateSelector.isEnabled();
    int index = this.templateSelector.getSelectedIndex();
    
    this.buttonNewTemplate.setEnabled(listEnabled);
    this.buttonDeleteTemplate.setEnabled(listEnabled && index >= 0);
    this.buttonEditTemplate.setEnabled(listEnabled && index >= 0);
  }
  
  /**
   * Sets the list's flag before refreshing the buttons, because setButtonsEnabled reads its state
   * from the list.
   */
  private void setTopPanelEnabled(boolean enabled) {
    this.templateSelector.setEnabled(enabled);
    setButtonsEnabled();
  }
  
  private void setBottomPanelEnabled(boolean enabled) {
    templateSettingsPanel.setPanelEnabled(enabled);
  }
  
  public String getTitle() {
    return TextPool.getString("titleEditPaymentTemplates");
  }
  
  public void setOkAction(Action okAction) {
    this.okAction = okAction;
  }

  /**
   * True once any add, remove or save has happened, and never reset. Moves and imports do not set
   * it, since only this class writes the field.
   */
  public boolean listChanged() {
    return listChanged;
  }
}
