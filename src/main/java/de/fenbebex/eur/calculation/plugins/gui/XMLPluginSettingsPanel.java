/*
 * Edits a plugin's title, its time-frame flag, its notes and the booking and tax account numbers
 * it ignores. dialogOpens copies the plugin's values into the title field, the checkbox and three
 * working fields. The notes and account buttons open nested dialogs that replace those working
 * fields only when confirmed, and saveDialogData writes everything back to the plugin. The working
 * fields are null until dialogOpens runs, so the buttons depend on that call. A validator blocks
 * OK while the title is empty.
 */
package de.fenbebex.eur.calculation.plugins.gui;

import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.accounts.gui.AccountAddAndRemovePanel;
import de.fenbebex.eur.calculation.plugins.XMLPlugin;
import de.fenbebex.eur.gui.SimpleNonEmptyIconValidationPanel;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.components.AddRemovePanel;
import de.fenbebex.guitools.components.IconValidationPanel;
import de.fenbebex.guitools.components.PushUpPanel;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;
import de.fenbebex.guitools.dialogs.StandardDialog;
import de.fenbebex.guitools.validators.BlockEmptyInputValidator;
import de.fenbebex.guitools.validators.ValidatorHook;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Panel zum Bearbeiten von XML-Plugin-Einstellungen
 */
public class XMLPluginSettingsPanel extends AbstractStandardDialogPanel {

    /**
     * Action, die Konten auswählt
     * @param <T> BookingAccount oder TaxAccount
     */
    private abstract class EditIgnoredAccountsAction<T extends Account> extends AbstractAction {

        /**
         * Source of the accounts offered in the selection dialog.
         */
        private final AccountList<T> accountList;

        /**
         * @param title Beschriftung des Buttons
         * @param accountList das passende Accountlist-Objekt
         */
        public EditIgnoredAccountsAction(String title, AccountList<T> accountList) {
            // The title becomes the action's name, and so the button label.
            super(title);
            this.accountList = accountList;
        }

        /**
         * @return die auszuwählenden Konten
         */
        public abstract Collection<Integer> getAccounts();
        
        /**
         * @param accounts die auszuwählenden Konten
         */
        public abstract void setAccounts(Collection<Integer> accounts);
        
        /**
         * Opens an account picker prefilled with the numbers from getAccounts. An empty selection
         * is allowed, so every ignored account can be removed. Only a confirmed dialog passes the
         * new list to setAccounts; cancelling leaves the working field as it was.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            // Auswahldialog
            Collection<Integer> accountNumbers = getAccounts();
            AccountAddAndRemovePanel<T> panel = new AccountAddAndRemovePanel<>(accountList, accountNumbers, true);
            panel.setEmptyAllowed(true);
            StandardDialog dialog = new StandardDialog(parent, TextPool.getString("titleSelectAccounts"), panel);
            dialog.setVisible(true);
            dialog.dispose();
            if (dialog.isConfirmed()) {
                List<Integer> selectedAccountNumbers = panel.getSelectedAccounts();
                setAccounts(selectedAccountNumbers);
            }
            dialog.dispose();
        }
        
    }
    
    /**
     * Action, die die Notizen bearbeitet
     */
    private class EditNotesAction extends AbstractAction {

        /**
         * Konstruktor
         */
        public EditNotesAction() {
            // The text serves as the button label.
            super(TextPool.getString("titleXMLPluginNotes"));
        }
        
        /**
         * Shows one multiline text area per existing note in an add/remove list. On confirmation
         * the notes are rebuilt from the areas: each text is trimmed and blank ones are dropped,
         * so areas holding "  rent ", "" and "tax" give ["rent", "tax"]. Cancelling keeps the
         * previous notes.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            // Bearbeitungsdialog
            AddRemovePanel<JTextArea> addRemovePanel = new AddRemovePanel<JTextArea>(true) {

                // Rows the user adds get an empty area styled like the prefilled ones.
                @Override
                protected JTextArea getNextComponent() {
                    // Default-Border eines Textfelds übernehmen
                    JTextField textField = new JTextField();
                    JTextArea textArea = new JTextArea();
                    // Takes a text field's border so the areas look like ordinary input fields.
                    textArea.setBorder(textField.getBorder());
                    // multiline-Optionen aktivieren
                    textArea.setWrapStyleWord(true);
                    textArea.setLineWrap(true);
                    return textArea;
                }};
            // Text eintragen
            if (notes != null && !notes.isEmpty()) {
                // Reached only when notes has at least one entry; one text field supplies the
                // border for all prefilled areas.
                JTextField textField = new JTextField();
                for (String note: notes) {
                    JTextArea textArea = new JTextArea(note);
                    textArea.setBorder(textField.getBorder());
                    // multiline-Optionen aktivieren
                    textArea.setWrapStyleWord(true);
                    textArea.setLineWrap(true);
                    // Each note becomes its own removable row.
                    addRemovePanel.addPanel(textArea);
                }
            }
            // An anonymous dialog panel whose initializer wraps the list in a PushUpPanel inside a
            // scroll pane; it overrides none of the dialog hooks.
            AbstractStandardDialogPanel dialogPanel = new AbstractStandardDialogPanel() {

                {
                    setLayout(new BorderLayout());
                    add("Center", new JScrollPane(new PushUpPanel(addRemovePanel)));
                }
            };
            StandardDialog dialog = new StandardDialog(parent, TextPool.getString("titleXMLPluginNotes"), dialogPanel);
            // A preferred size of 450 by 400 pixels; content beyond that is reached through the
            // scroll pane.
            dialog.setPreferredSize(new Dimension(450, 400));
            dialog.setVisible(true);
            dialog.dispose();
            if (dialog.isConfirmed()) {
                List<JTextArea> textAreas = addRemovePanel.getListComponents();
                // A new list replaces notes instead of changing the list read from the plugin in
                // dialogOpens.
                notes = new ArrayList<>();
                for (JTextArea textArea: textAreas) {
                    String note = textArea.getText().trim();
                    if (!note.isEmpty()) {
                        notes.add(note);
                    }
                }
            
            }
        }
        
    }
    
    /**
     * Read in dialogOpens and written in saveDialogData.
     */
    private final XMLPlugin plugin;

    /**
     * Owner window for the nested account and notes dialogs.
     */
    private final Window parent;

    /**
     * Das Eingabefeld für den Plugin-Titel
     */
    private final JTextField pluginTitle;

    /**
     * Der Schalter, ob das Plugin nach einem Zeitbereich fragt.
     */
    private final JCheckBox pluginAsksForTimeFrame = new JCheckBox(TextPool.getString("labelPluginTimeFrame"));

    /** zu ignorierende Einnahmen/Ausgaben-Konten */
    private Collection<Integer> ignoredBookingAccounts;
    
    /** zu ignorierende Umsatzsteuer-Konten */
    private Collection<Integer> ignoredTaxAccounts;
    
    /** Notizen */
    private List<String> notes;
    
    /**
     * @param parent das Elternfenster
     * @param bookingAccountList die Liste mit den Einnahmen/Ausgaben-Konten
     * @param taxAccountList die Liste mit den Umsatzsteuer-Konten
     * @param plugin das bearbeitete Plugin-Objekt
     */
    public XMLPluginSettingsPanel(Window parent,
              AccountList<BookingAccount> bookingAccountList,
              AccountList<TaxAccount> taxAccountList, XMLPlugin plugin) {
        this.parent = parent;
        this.plugin = plugin;
        // Sized for 60 columns; its text is filled in by dialogOpens.
        this.pluginTitle = new JTextField(60);
        
        // IconValidationPanel als Eingabefeld mit Prüfung des Plugin-Titels
        IconValidationPanel titleInputPanel = new SimpleNonEmptyIconValidationPanel(pluginTitle);
        // Refreshes the validation icon once at construction.
        titleInputPanel.update();

        // Actions für die Auswahl der ignorierten Konten
        Action selectIgnoredBookingAccounts = new EditIgnoredAccountsAction<BookingAccount>(
                TextPool.getString("buttonSelectIgnoredBookingAccounts"), bookingAccountList) {
            
            // Each of the two anonymous subclasses ties the shared picker logic to one working
            // field, which it reads and replaces through getAccounts and setAccounts.
            @Override
            public Collection<Integer> getAccounts() {
                return ignoredBookingAccounts;
            }
            
            @Override
            public void setAccounts(Collection<Integer> accounts) {
                ignoredBookingAccounts = accounts;
            }
            
        };
        // The same binding, for the tax account numbers.
        Action selectIgnoredTaxAccounts = new EditIgnoredAccountsAction<TaxAccount>(
                TextPool.getString("buttonSelectIgnoredTaxAccounts"), taxAccountList) {
            
            @Override
            public Collection<Integer> getAccounts() {
                return ignoredTaxAccounts;
            }

            @Override
            public void setAccounts(Collection<Integer> accounts) {
                ignoredTaxAccounts = accounts;
            }

        };
        // Action zur Bearbeitung der Notizen
        Action editNotesAction = new EditNotesAction();
        
        // Weitere Optionen in einem Kasten
        GridBagLayout extraLayout = new GridBagLayout();
        // The checkbox and the three buttons stack in one column of a titled box.
        JPanel extraPanel = new JPanel(extraLayout);
        extraPanel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleMiscellaneousSettings")));
        GuiTools.addComponent(extraPanel, extraLayout, pluginAsksForTimeFrame, 0, 0, 1, 1, 1, 0);
        GuiTools.addComponent(extraPanel, extraLayout, new JButton(editNotesAction), 0, 1, 1, 1, 1, 1);
        GuiTools.addComponent(extraPanel, extraLayout, new JButton(selectIgnoredBookingAccounts), 0, 2, 1, 1, 1, 1);
        GuiTools.addComponent(extraPanel, extraLayout, new JButton(selectIgnoredTaxAccounts), 0, 3, 1, 1, 1, 1);
        
        // Layout-Erstellung
        GridBagLayout gbl = new GridBagLayout();
        setLayout(gbl);

        GuiTools.addComponent(this, gbl, new JLabel(TextPool.getString("labelPluginTitle") + ":"),
                0, 0, 1, 1, 0, 0);
        GuiTools.addComponent(this, gbl, titleInputPanel, 1, 0, 1, 1, 1, 0);
        // The box spans both columns below the title row.
        GuiTools.addComponent(this, gbl, extraPanel, 0, 1, 2, 1, 1, 0);
    }

    /**
     *  Methode von AbstractStandardDialogPanel
     * @see de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel#dialogOpens()
     */
    @Override
    public void dialogOpens() {
        // Loads the plugin's current values. The working fields stay shared with the actions until
        // saveDialogData.
        pluginTitle.setText(plugin.getPluginTitle());
        pluginAsksForTimeFrame.setSelected(plugin.doAskForTimeFrame());
        ignoredBookingAccounts = plugin.getIgnoredBookingAccounts();
        ignoredTaxAccounts = plugin.getIgnoredTaxAccounts();
        notes = plugin.getNotes();
    }

    /**
     *  Methode von AbstractStandardDialogPanel
     * @see de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel#saveDialogData()
     */
    @Override
    public void saveDialogData() {
        // Writes every value back, including working fields that the nested dialogs may have
        // replaced.
        plugin.setPluginTitle(pluginTitle.getText());
        plugin.setAskForTimeFrame(pluginAsksForTimeFrame.isSelected());
        plugin.setIgnoredBookingAccounts(ignoredBookingAccounts);
        plugin.setIgnoredTaxAccounts(ignoredTaxAccounts);
        plugin.setNotes(notes);
    }

    /**
     *  Methode von AbstractStandardDialogPanel
     * @see de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel#getTitle()
     */
    @Override
    public String getTitle() {
        // The fixed dialog title for plugin settings.
        return TextPool.getString("titlePluginSettings");
    }

    /**
     *  Methode von AbstractStandardDialogPanel
     * @see de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel#setOkAction(javax.swing.Action)
     */
    @Override
    public void setOkAction(Action okAction) {
        // OK-Action bei leerem Titel deaktivieren
        new ValidatorHook(pluginTitle, new BlockEmptyInputValidator(okAction));
    }

}
