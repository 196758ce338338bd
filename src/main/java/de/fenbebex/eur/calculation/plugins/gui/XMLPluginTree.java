package de.fenbebex.eur.calculation.plugins.gui;

import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.calculation.plugins.AbstractXMLPluginCalculationElement;
import de.fenbebex.eur.calculation.plugins.XMLPlugin;
import de.fenbebex.eur.calculation.plugins.XMLPluginCalculationElement;
import de.fenbebex.eur.calculation.plugins.XMLPluginSnippet;
import de.fenbebex.eur.calculation.plugins.XMLPluginSnippetAsCalculationElement;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.ActionForLambda;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;
import de.fenbebex.guitools.dialogs.StandardDialog;
import de.fenbebex.guitools.dialogs.StandardDialogPanel;
import de.fenbebex.guitools.events.TextFieldInputUpdater;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Baum zum Bearbeiten eines XMLPlugins: die Wurzel ist das Plugin, darunter liegen die Snippets
 * mit ihren Berechnungselementen. Die Actions arbeiten auf der aktuellen Auswahl und ändern das
 * Plugin direkt.
 */
public class XMLPluginTree extends JTree {

    /**
     * Dialog-Panel für Name, Beschreibung und Ausgabe eines Snippets
     */
    private class SnippetEditPanel extends AbstractStandardDialogPanel {

        /**
         * The snippet is edited in place: saveDialogData writes straight into it.
         */
        private final XMLPluginSnippet snippet;

        private final JTextField nameInput = new JTextField(30);

        private final JTextField descriptionInput = new JTextField(30);

        private final JCheckBox outputInput =
                new JCheckBox(TextPool.getString("labelXMLPluginSnippetOutputToResultTable"));

        /**
         * Set through setOkAction; until then enableOkAction does nothing, so dialogOpens
         * evaluates it again.
         */
        private Action okAction;

        /**
         * @param snippet das zu bearbeitende Snippet, bei einem neuen Snippet ohne Namen
         */
        public SnippetEditPanel(XMLPluginSnippet snippet) {
            this.snippet = snippet;
            // Checks the name on every edit, so OK stays disabled while the name is invalid or
            // used by another snippet.
            new TextFieldInputUpdater(nameInput, textField -> enableOkAction());
            GridBagLayout gbl = new GridBagLayout();
            setLayout(gbl);
            GuiTools.addComponent(this, gbl, new JLabel(TextPool.getString("labelName")), 0, 0, 1, 1, 0, 0);
            GuiTools.addComponent(this, gbl, nameInput, 1, 0, 1, 1, 1, 0);
            GuiTools.addComponent(this, gbl, new JLabel(TextPool.getString("labelDescription")), 0, 1, 1, 1, 0, 0);
            GuiTools.addComponent(this, gbl, descriptionInput, 1, 1, 1, 1, 1, 0);
            GuiTools.addComponent(this, gbl, outputInput, 1, 2, 1, 1, 1, 0);
        }

        /**
         * OK only for a valid name that no other snippet of the plugin uses.
         */
        private void enableOkAction() {
            if (okAction != null) {
                // Trimmed as in saveDialogData, so the name that is checked is the name that gets
                // stored.
                okAction.setEnabled(isSnippetNameAvailable(plugin, snippet, nameInput.getText().trim()));
            }
        }

        @Override
        public void dialogOpens() {
            // The fields are loaded from the snippet each time the dialog opens, and OK is then
            // evaluated for the loaded name.
            nameInput.setText(snippet.getDisplayVariableName());
            descriptionInput.setText(snippet.getDescription());
            outputInput.setSelected(snippet.doOutputToResultTable());
            enableOkAction();
        }

        @Override
        public void saveDialogData() {
            snippet.setDisplayVariableName(nameInput.getText().trim());
            // The description is stored untrimmed, unlike the name.
            snippet.setDescription(descriptionInput.getText());
            snippet.setOutputToResultTable(outputInput.isSelected());
        }

        @Override
        public String getTitle() {
            return TextPool.getString("titleXMLPluginSnippetEdit");
        }

        @Override
        public void setOkAction(Action okAction) {
            this.okAction = okAction;
        }
    }

    private final Window parent;

    private final LocalizationManager localizationManager;

    private final XMLPlugin plugin;

    private final AccountList<BookingAccount> bookingAccountList;

    private final AccountList<TaxAccount> taxAccountList;

    private final XMLPluginSnippetTreeModel treeModel;

    /** Wird bei jeder bestätigten Änderung gesetzt */
    private boolean pluginHasChanged;

    private final Action editPluginSettingsAction =
            new ActionForLambda(TextPool.getString("buttonEditPluginSettings"), this::editPluginSettings);

    private final Action addSnippetAction =
            new ActionForLambda(TextPool.getString("buttonAddSnippet"), this::addSnippet);

    private final Action editSnippetAction =
            new ActionForLambda(TextPool.getString("buttonEditSnippet"), this::editSnippet);

    private final Action deleteSnippetAction =
            new ActionForLambda(TextPool.getString("buttonDeleteSnippet"), this::deleteSnippet);

    private final Action addElementAction =
            new ActionForLambda(TextPool.getString("buttonAddElement"), this::addElement);

    private final Action addSnippetAsElementAction =
            new ActionForLambda(TextPool.getString("buttonAddSnippetAsElement"), this::addSnippetAsElement);

    private final Action editElementAction =
            new ActionForLambda(TextPool.getString("buttonEditElement"), this::editElement);

    private final Action deleteElementAction =
            new ActionForLambda(TextPool.getString("buttonDeleteElement"), this::deleteElement);

    /**
     * @param parent das Elternfenster
     * @param localizationManager das LocalizationManager
     * @param plugin das XMLPlugin, das direkt bearbeitet wird
     * @param bookingAccountList die Liste der Einnahmen-/Ausgabenkonten
     * @param taxAccountList die Liste der Steuerkonten
     */
    public XMLPluginTree(Window parent, LocalizationManager localizationManager, XMLPlugin plugin,
                         AccountList<BookingAccount> bookingAccountList,
                         AccountList<TaxAccount> taxAccountList) {
        // The model is built inside the super call, where no field can be used yet, and is read
        // back through getModel below.
        super(new XMLPluginSnippetTreeModel(plugin, bookingAccountList, taxAccountList));
        this.parent = parent;
        this.localizationManager = localizationManager;
        this.plugin = plugin;
        this.bookingAccountList = bookingAccountList;
        this.taxAccountList = taxAccountList;
        this.treeModel = (XMLPluginSnippetTreeModel) getModel();
        setCellRenderer(new XMLPluginTreeCellRenderer(localizationManager.getNumberFormat()));
        // Single selection, because every action works on exactly one selected path.
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        addTreeSelectionListener(e -> enableActions());
        // Sets the state for an empty selection. Only the plugin settings and add-snippet actions
        // stay enabled, and they are never disabled here.
        enableActions();
    }

    /**
     * Snippet actions need a selected snippet, element actions a selected element; new elements
     * go into the snippet of the selected snippet or element.
     */
    private void enableActions() {
        // In this tree the root is the plugin, depth 1 holds snippets and deeper nodes are
        // calculation elements.
        boolean snippetSelected = getSelectedNode() instanceof XMLPluginSnippet;
        boolean elementSelected = getSelectedNode() instanceof AbstractXMLPluginCalculationElement;
        editSnippetAction.setEnabled(snippetSelected);
        deleteSnippetAction.setEnabled(snippetSelected);
        addElementAction.setEnabled(snippetSelected || elementSelected);
        addSnippetAsElementAction.setEnabled(snippetSelected || elementSelected);
        editElementAction.setEnabled(elementSelected);
        deleteElementAction.setEnabled(elementSelected);
    }

    /**
     * @return der zuletzt ausgewählte Knoten oder null
     */
    private Object getSelectedNode() {
        TreePath path = getSelectionPath();
        return path == null ? null : path.getLastPathComponent();
    }

    /**
     * @return das Snippet im ausgewählten Pfad (ausgewähltes Snippet oder Snippet des Elements)
     */
    private XMLPluginSnippet getSelectedSnippet() {
        // Index 1 is the snippet level below the plugin root. The path needs at least two
        // components, so call this only while a snippet or element is selected.
        return (XMLPluginSnippet) getSelectionPath().getPathComponent(1);
    }

    /**
     * Zeigt ein Dialog-Panel modal an.
     * @return true, wenn der Dialog bestätigt wurde
     */
    private boolean showDialog(String title, StandardDialogPanel panel) {
        StandardDialog dialog = new StandardDialog(parent, title, panel);
        dialog.setVisible(true);
        // setVisible blocks until the modal dialog closes; the confirmation is read after dispose.
        dialog.dispose();
        return dialog.isConfirmed();
    }

    /**
     * Führt eine Änderung über das Modell aus, erhält dabei die aufgeklappten Knoten (das Modell
     * meldet jede Änderung als Strukturänderung) und wählt danach den angegebenen Pfad aus.
     */
    private void changeModel(Runnable change, TreePath selection) {
        // The expansion state is saved before the change, because a structure change collapses the
        // tree. getExpandedDescendants returns null when the root is not expanded.
        Enumeration<TreePath> expanded = getExpandedDescendants(new TreePath(plugin));
        List<TreePath> expandedPaths = expanded == null ? Collections.emptyList() : Collections.list(expanded);
        change.run();
        expandedPaths.forEach(this::expandPath);
        setSelectionPath(selection);
        scrollPathToVisible(selection);
        // Set on every change made through this method, even when a confirmed dialog altered
        // nothing.
        pluginHasChanged = true;
    }

    private void editPluginSettings() {
        XMLPluginSettingsPanel panel = new XMLPluginSettingsPanel(parent, bookingAccountList, taxAccountList, plugin);
        if (showDialog(panel.getTitle(), panel)) {
            TreePath root = new TreePath(plugin);
            // Settings changes are reported at the root, and the root becomes the selection.
            changeModel(() -> treeModel.fireElementChanged(root), root);
        }
    }

    private void addSnippet() {
        XMLPluginSnippet snippet = new XMLPluginSnippet();
        SnippetEditPanel panel = new SnippetEditPanel(snippet);
        if (showDialog(panel.getTitle(), panel)) {
            // hinter dem ausgewählten Snippet einfügen, sonst am Ende (-1)
            int index = getSelectionPath() == null || getSelectionPath().getPathCount() < 2 ? -1
                    : plugin.getSnippetsList().indexOf(getSelectedSnippet()) + 1;
            changeModel(() -> treeModel.addSnippet(snippet, index), new TreePath(plugin).pathByAddingChild(snippet));
        }
    }

    private void editSnippet() {
        // The path is taken before the dialog opens, so the same node is selected again
        // afterwards.
        TreePath path = getSelectionPath();
        SnippetEditPanel panel = new SnippetEditPanel(getSelectedSnippet());
        if (showDialog(panel.getTitle(), panel)) {
            // von der Wurzel aus, da Elemente anderer Snippets den Namen anzeigen
            changeModel(() -> treeModel.fireElementChanged(new TreePath(plugin)), path);
        }
    }

    private void deleteSnippet() {
        TreePath path = getSelectionPath();
        // Elemente anderer Snippets dürfen nicht auf ein gelöschtes Snippet verweisen
        if (isSnippetReferenced(plugin, getSelectedSnippet())) {
            JOptionPane.showMessageDialog(parent, TextPool.getString("msgXMLPluginSnippetInUse"),
                    TextPool.getString("titlePluginWarning"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // After deleting, the selection moves to the plugin root.
        changeModel(() -> treeModel.deleteElement(path), path.getParentPath());
    }

    private void addElement() {
        XMLPluginCalculationElementEditor panel =
                new XMLPluginCalculationElementEditor(localizationManager, bookingAccountList, taxAccountList);
        if (showDialog(panel.getTitle(), panel)) {
            insertElement(panel.getCalculationElement());
        }
    }

    private void addSnippetAsElement() {
        XMLPluginCalculationElementFromSnippetSelector panel =
                new XMLPluginCalculationElementFromSnippetSelector(localizationManager, plugin, getSelectedSnippet());
        if (showDialog(TextPool.getString("titleXMLCalculationElementEdit"), panel)) {
            insertElement(panel.getCalculationElement());
        }
    }

    /**
     * Fügt ein neues Element hinter dem ausgewählten Element ein, bei ausgewähltem Snippet am Ende.
     */
    private void insertElement(AbstractXMLPluginCalculationElement element) {
        XMLPluginSnippet snippet = getSelectedSnippet();
        Object selected = getSelectedNode();
        // With the snippet selected, the element is appended (-1); with an element selected, it
        // goes right after that element.
        int index = selected == snippet ? -1 : snippet.getXMLPluginCalculationElementList().indexOf(selected) + 1;
        TreePath snippetPath = new TreePath(plugin).pathByAddingChild(snippet);
        changeModel(() -> treeModel.addElement(snippet, element, index), snippetPath.pathByAddingChild(element));
    }

    private void editElement() {
        TreePath path = getSelectionPath();
        Object element = path.getLastPathComponent();
        StandardDialogPanel panel;
        // Snippet references get the snippet selector. Every other element is cast to
        // XMLPluginCalculationElement, so any new element kind needs its own branch here or the
        // cast throws ClassCastException.
        if (element instanceof XMLPluginSnippetAsCalculationElement) {
            panel = new XMLPluginCalculationElementFromSnippetSelector(localizationManager, plugin,
                    getSelectedSnippet(), (XMLPluginSnippetAsCalculationElement) element);
        } else {
            panel = new XMLPluginCalculationElementEditor(localizationManager, bookingAccountList, taxAccountList,
                    (XMLPluginCalculationElement) element);
        }
        if (showDialog(TextPool.getString("titleXMLCalculationElementEdit"), panel)) {
            changeModel(() -> treeModel.fireElementChanged(path), path);
        }
    }

    private void deleteElement() {
        TreePath path = getSelectionPath();
        // After deleting, the parent snippet becomes the selection.
        changeModel(() -> treeModel.deleteElement(path), path.getParentPath());
    }

    /**
     * @param plugin das Plugin
     * @param snippet das Snippet, das den Namen bekommen soll
     * @param name der Name
     * @return true, wenn der Name gültig ist und kein anderes Snippet des Plugins ihn trägt
     */
    static boolean isSnippetNameAvailable(XMLPlugin plugin, XMLPluginSnippet snippet, String name) {
        if (!XMLPluginSnippet.isValidVariableName(name)) {
            return false;
        }
        return plugin.getSnippetsList().stream()
                .noneMatch(other -> other != snippet && name.equals(other.getDisplayVariableName()));
    }

    /**
     * @return true, wenn ein Element eines Snippets des Plugins auf das Snippet verweist
     */
    static boolean isSnippetReferenced(XMLPlugin plugin, XMLPluginSnippet snippet) {
        // Searches the elements of every snippet, including the snippet itself, and compares by
        // identity.
        return plugin.getSnippetsList().stream()
                .flatMap(other -> other.getXMLPluginCalculationElementList().stream())
                .anyMatch(element -> element instanceof XMLPluginSnippetAsCalculationElement
                        && ((XMLPluginSnippetAsCalculationElement) element).getSnippet() == snippet);
    }

    public Action getEditPluginSettingsAction() {
        return editPluginSettingsAction;
    }

    public Action getAddSnippetAction() {
        return addSnippetAction;
    }

    public Action getEditSnippetAction() {
        return editSnippetAction;
    }

    public Action getDeleteSnippetAction() {
        return deleteSnippetAction;
    }

    public Action getAddElementAction() {
        return addElementAction;
    }

    public Action getAddSnippetAsElementAction() {
        return addSnippetAsElementAction;
    }

    public Action getEditElementAction() {
        return editElementAction;
    }

    public Action getDeleteElementAction() {
        return deleteElementAction;
    }

    /**
     * @return true, wenn das Plugin über den Baum geändert wurde
     */
    public boolean pluginHasChanged() {
        // Never reset in this class; once any change is made, it stays true.
        return pluginHasChanged;
    }
}
