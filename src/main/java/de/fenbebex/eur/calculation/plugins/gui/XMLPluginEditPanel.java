/*
 * Shows an XMLPlugin as an editable tree, with buttons for the tree's own actions, a status list
 * of problems and a print button, all inside a vertical split pane. Every tree model change calls
 * updatePluginStatus, which recomputes recursion errors and unused-account warnings, refills the
 * status list and enables OK only when there are no recursion errors. Edits go straight into the
 * plugin object, and saveDialogData only publishes it through getPlugin. setOkAction must run
 * before the first status update, because updatePluginStatus uses okAction directly. Cancelling
 * asks for confirmation when the tree reports changes.
 */
package de.fenbebex.eur.calculation.plugins.gui;

import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.calculation.plugins.AbstractXMLPluginCalculationElement;
import de.fenbebex.eur.calculation.plugins.PluginStatusElement;
import de.fenbebex.eur.calculation.plugins.XMLPlugin;
import de.fenbebex.eur.calculation.plugins.XMLPluginSnippet;
import de.fenbebex.eur.calculation.plugins.XMLPluginStatusUtil;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.output.HtmlView;
import de.fenbebex.guitools.IconProvider;
import de.fenbebex.guitools.components.JButtonForLambda;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;
import de.fenbebex.htmltools.HtmlContext;
import de.fenbebex.htmltools.HtmlTable;
import de.fenbebex.htmltools.HtmlTools;
import de.fenbebex.tools.Numbers;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Window;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * Panel zum Bearbeiten von XMLPlugins
 */
public class XMLPluginEditPanel extends AbstractStandardDialogPanel {

    /**
     * Owner window for the tree's dialogs and for the unsaved-data confirmation.
     */
    private final Window parent;

    /**
     * The account lists are handed to the tree for its editors and reused by the unused-account
     * check in updatePluginStatus.
     */
    private final AccountList<BookingAccount> bookingAccountList;

    private final AccountList<TaxAccount> taxAccountList;

    /**
     * Edited in place by the tree; this same object is later handed out as result.
     */
    private final XMLPlugin plugin;

    /**
     * Stays null until saveDialogData runs, so getPlugin returns null for a dialog that was not
     * confirmed.
     */
    private XMLPlugin result;

    /**
     * Its model is the DefaultListModel created in createComponentTree, and updatePluginStatus
     * casts back to that type.
     */
    private JList<PluginStatusElement> statusDisplay;

    private XMLPluginTree pluginTree;

    /**
     * Supplied by the dialog through setOkAction, then enabled or disabled on each status update.
     */
    private Action okAction;
    
    private final LocalizationManager localizationManager;
    
    /**
     * @param parent das Elternfenster
     * @param localizationManager das LocalizationManager
     * @param bookingAccountList die Liste der Einnahmen-/Ausgabenvorlagen
     * @param taxAccountList die Liste der Steuervorlagen
     * @param plugin das XMLPlugin
     */
    public XMLPluginEditPanel(Window parent, LocalizationManager localizationManager,
                        AccountList<BookingAccount> bookingAccountList,
                        AccountList<TaxAccount> taxAccountList, XMLPlugin plugin) {
        this.parent = parent;
        this.localizationManager = localizationManager;
        this.bookingAccountList = bookingAccountList;
        this.taxAccountList = taxAccountList;
        this.plugin = plugin;
        // The components are built last, once every field they read has been set.
        createComponentTree();
    }

    /**
     * @param parent das Elternfenster
     * @param localizationManager das LocalizationManager
     * @param bookingAccountList die Liste der Einnahmen-/Ausgabenvorlagen
     * @param taxAccountList die Liste der Steuervorlagen
     * @param pluginTitle der Anzeigetitel des neuen Plugins
     */
    public XMLPluginEditPanel(Window parent, LocalizationManager localizationManager,
                        AccountList<BookingAccount> bookingAccountList,
                        AccountList<TaxAccount> taxAccountList, String pluginTitle) {
        // Starts from a new plugin that carries only the given title.
        this(parent, localizationManager, bookingAccountList, taxAccountList, new XMLPlugin(pluginTitle));
    }

    /**
     * Erstellt die Komponentenstruktur
     */
    private void createComponentTree() {
        // Baum und Buttons in umrandetem Panel
        JPanel topPanel = new JPanel(new BorderLayout(10, 0));
        topPanel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleXMLPluginEdit")));

        // Baum
        pluginTree = new XMLPluginTree(parent, localizationManager, plugin,
                                       bookingAccountList, taxAccountList);
        // Each kind of model event (change, insert, removal or restructure) re-runs the full
        // status check, so the status list and the OK state follow every edit.
        pluginTree.getModel().addTreeModelListener(new TreeModelListener () {
            // Status aktualisieren
            @Override
            public void treeNodesChanged(TreeModelEvent e) {
                updatePluginStatus();
            }
            @Override
            public void treeNodesInserted(TreeModelEvent e) {
                updatePluginStatus();
            }
            @Override
            public void treeNodesRemoved(TreeModelEvent e) {
                updatePluginStatus();
            }
            @Override
            public void treeStructureChanged(TreeModelEvent e) {
                updatePluginStatus();
            }
        });
        JScrollPane scroller = new JScrollPane(pluginTree);
        // Gives the tree area a preferred size of 400 by 300 pixels.
        scroller.setPreferredSize(new Dimension(400, 300));
        topPanel.add("Center", scroller);

        // Panel mit Baum-Manipulationsbuttons
        JPanel buttonPanel = new JPanel(new GridLayout(12, 1, 0, 10));
        // Actions des Baums nutzen
        buttonPanel.add(new JButton(pluginTree.getEditPluginSettingsAction()));

        // The grid has 12 equal rows, which matches the components added here: one settings
        // button, three snippet buttons, four element buttons, the print button and three glue
        // fillers that leave empty rows between the groups.
        buttonPanel.add(Box.createVerticalGlue());
        //  Buttons für Snippets
        buttonPanel.add(new JButton(pluginTree.getAddSnippetAction()));
        buttonPanel.add(new JButton(pluginTree.getEditSnippetAction()));
        buttonPanel.add(new JButton(pluginTree.getDeleteSnippetAction()));
        buttonPanel.add(Box.createVerticalGlue());
        
        // Buttons für Snippet-Elemente
        buttonPanel.add(new JButton(pluginTree.getAddElementAction()));
        buttonPanel.add(new JButton(pluginTree.getAddSnippetAsElementAction()));
        buttonPanel.add(new JButton(pluginTree.getEditElementAction()));
        buttonPanel.add(new JButton(pluginTree.getDeleteElementAction()));
        buttonPanel.add(Box.createVerticalGlue());
        
        // Button zum Drucken
        buttonPanel.add(new JButtonForLambda(TextPool.getString("buttonPrintPlugin"),
                JesIcons.getIcon("printer.png", IconProvider.Size.SMALL),
                this::printPlugin));

        // Buttons linksbündig
        Arrays.stream(buttonPanel.getComponents())
              .filter(component -> component instanceof JButton)
              .map(component -> (JButton) component)
              .forEach(b -> b.setHorizontalAlignment(SwingConstants.LEFT));
        // The button column sits to the right of the tree.
        topPanel.add("East", buttonPanel);

        // Status
        JPanel statusPanel = new JPanel(new BorderLayout());
        statusPanel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titlePluginStatus")));
        // A DefaultListModel is required here because updatePluginStatus casts the model back to
        // that class.
        statusDisplay = new JList<>(new DefaultListModel<PluginStatusElement>());
        // Red text, since every entry is an error or a warning.
        statusDisplay.setForeground(Color.RED);
        // About five entries are visible before the list scrolls.
        statusDisplay.setVisibleRowCount(5);
        statusPanel.add("Center", new JScrollPane(statusDisplay));

        // Baum-Panel und Status in einem SplitPane
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, topPanel, statusPanel);
        setLayout(new BorderLayout());
        add("Center", splitPane);
    }

    /**
     *  Inkonsistenzen des Plugins ermitteln, Status updaten
     */
    private void updatePluginStatus() {
        // Recursion errors are the only findings that block confirmation.
        List<PluginStatusElement> recursionErrors = XMLPluginStatusUtil.checkForRecursionErrors(plugin);
        // bei vorhandenen Fehlern darf der Dialog nicht bestätigt werden können.
        okAction.setEnabled(recursionErrors.isEmpty());

        // Unbenutzte Konten können Warnungen ausgeben. Eine Speicherung des Plugins ist möglich
        List<PluginStatusElement> unusedAccountErrors =
                XMLPluginStatusUtil.checkForUnusedAccounts(plugin, bookingAccountList, taxAccountList);

        // Fehler ausgeben
        DefaultListModel<PluginStatusElement> model = (DefaultListModel<PluginStatusElement>) statusDisplay.getModel();
        // The list is rebuilt from scratch on each call, with recursion errors first and
        // unused-account warnings after them.
        model.clear();
        model.addAll(recursionErrors);
        model.addAll(unusedAccountErrors);
    }


    /**
     *  Methode von AbstractStandardDialogPanel
     * @see de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel#dialogOpens()
     */
    @Override
    public void dialogOpens() {
        // Runs the check once on opening, so the status list and the OK state match the plugin
        // before any edit.
        updatePluginStatus();
    }

    /**
     *  Methode von AbstractStandardDialogPanel
     * @see de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel#saveDialogData()
     */
    @Override
    public void saveDialogData() {
        // No copy is made: the tree has already written all edits into plugin, and this line only
        // exposes it.
        result = plugin;
    }

    /**
     *  Methode von AbstractStandardDialogPanel
     * @see de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel#setOkAction(javax.swing.Action)
     */
    @Override
    public void setOkAction(Action okAction) {
        // OK-Action merken, sie wird in updatePluginStatus aktiviert/deaktiviert
        this.okAction = okAction;
    }

    /**
     *  Methode von AbstractStandardDialogPanel
     * @see de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel#mayBeCancelled()
     */
    @Override
    public boolean mayBeCancelled() {
        // With no changes, cancelling is allowed outright. Otherwise a Yes/No prompt decides, and
        // only Yes returns true, so No or closing the prompt keeps the editor open.
        if (pluginTree.pluginHasChanged()) {
            int res = JOptionPane.showConfirmDialog(parent, TextPool.getString("msgUnsavedData"),
                    TextPool.getString("titleDialogClosing"), JOptionPane.YES_NO_OPTION);
            // Abbruch nur bei Antwort "Yes"
            return (res == JOptionPane.YES_OPTION);
        } else {
            // Abbruch immer möglich
            return true;
        }
    }
    
    /**
     * @return das XMLPlugin
     */
    public XMLPlugin getPlugin() {
        // Null unless the dialog was confirmed.
        return result;
    }
    
    /**
     * Das Plugin im HTML-Format ausgeben
     */
    public void printPlugin() {
        // Builds an HTML page from the snippets and hands it to HtmlView for display.
        HtmlContext html = new HtmlContext();
        String title = TextPool.getString("titlePluginPrintOutput") + " \"" + plugin.getPluginTitle() + "\"";
        html.setTitle(title);
        html.addElement("h1", null, null, null, title);
        
        HtmlTable table = new HtmlTable(html);
        table.setBorder("none");
        table.setCellspacing("0px");
        table.setCellpadding("0px");
        
        // One row counter is shared across snippets. For example, a snippet with two elements
        // starting at row 0 puts its header at row 0, the equals sign and first element at row 1
        // and the second element at row 2, and the next snippet starts at row 3.
        int row = 0;
        for (XMLPluginSnippet snippet: plugin.getSnippetsList()) {
            table.setContents(0, row, HtmlTools.bold(snippet.getDisplayVariableName()));
            table.setNoWrap(0, row, true);
            table.setAlign(0, row, "top");
            table.setContents(1, row, "&nbsp;&nbsp;");
            table.setContents(2, row, HtmlTools.bold(snippet.getDescription()));
            // The description spans columns 2 to 6, so it sits above the element columns.
            table.setColspan(2, row, 5);
            // The equals sign goes one row below the header, which is the row the first element
            // lands on after its increment.
            table.setContents(2, row + 1, "=");
            table.setAlign(2, row + 1, "top");
            for (AbstractXMLPluginCalculationElement element: snippet.getXMLPluginCalculationElementList()) {
                row++;
                table.setContents(3, row, element.getPrefix().toString());
                table.setAlign(3, row, "top");
                table.setVAlign(3, row, "top");
                // A factor of one is left out, so that row shows only the sign and the element
                // text. A factor of 0.5 adds 0.5 in column 4 and the character in column 5.
                if (!Numbers.isOne(element.getFactor())) {
                    table.setContents(4, row, element.getFactor().toPlainString());
                    table.setAlign(4, row, "top");
                    table.setContents(5, row, "\u0087");
                    table.setAlign(5, row, "top");
                }
                table.setContents(6, row, element.getPrintOutputString());
                // No wrapping keeps each element's text on one line.
                table.setNoWrap(6, row, true);
            }
            // Steps past the snippet's last element, so the next header starts on a new row.
            row++;
        }
        html.addElement(table);
        HtmlView.showHTML(html);
    }
}
