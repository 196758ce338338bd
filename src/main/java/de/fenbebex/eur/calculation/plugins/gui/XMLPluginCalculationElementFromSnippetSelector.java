package de.fenbebex.eur.calculation.plugins.gui;

import de.fenbebex.eur.calculation.plugins.CalcPrefix;
import de.fenbebex.eur.calculation.plugins.XMLPlugin;
import de.fenbebex.eur.calculation.plugins.XMLPluginSnippet;
import de.fenbebex.eur.calculation.plugins.XMLPluginSnippetAsCalculationElement;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.components.JFloatField;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;
import de.fenbebex.tools.Numbers;

import java.awt.GridBagLayout;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import net.nextencia.dj.swingsuite.JWidePopupComboBox;

/**
 * Dialog-Panel zur Auswahl von Ausdrücken für die Formeleingabe
 */
public class XMLPluginCalculationElementFromSnippetSelector extends AbstractStandardDialogPanel {

    /**
     * Only PLUS and MINUS are offered as prefixes.
     */
    private final JComboBox<CalcPrefix> prefixSelection;

    private final JFloatField factorInput;

    private final JWidePopupComboBox<XMLPluginSnippet> snippetSelection;

    private final XMLPluginSnippet parentSnippet;

    /**
     * The working element; the constructor always sets it, so it is never null. When the caller
     * passes an element, this is that same object, and saveDialogData writes straight into it.
     */
    private XMLPluginSnippetAsCalculationElement tempSnippet;

    /**
     * Set only in saveDialogData, so it stays null when the dialog is closed without saving.
     */
    private XMLPluginSnippetAsCalculationElement resultSnippet;

    private Action okAction;

    /**
     * @param localizationManager das LocalizationManager
     * @param plugin Das XMLPlugin, welches gerade bearbeitet wird.
     * @param parentSnippet das Snippet, zu dem hinzugefügt wird (optional). 
     *        Wird dieses Snippet ausgewählt, ist OK deaktiviert, da rekursive Verweise
     *        nicht erlaubt sind.
     */
    public XMLPluginCalculationElementFromSnippetSelector(LocalizationManager localizationManager,
                XMLPlugin plugin, XMLPluginSnippet parentSnippet) {
        this(localizationManager, plugin, parentSnippet, null);
    }

    /**
     * @param localizationManager das LocalizationManager
     * @param plugin Das XMLPlugin, welches gerade bearbeitet wird.
     * @param parentSnippet das Snippet, zu dem hinzugefügt wird (optional). 
     *        Wird dieses Snippet ausgewählt, ist OK deaktiviert, da rekursive Verweise
     *        nicht erlaubt sind.
     * @param snippetCalcElement ein Calculationelement. Wenn nicht null, werden
     *        Vorzeichen, Faktor und Snippet auf dieses Element gesetzt
     *        und beim Speichern in dieses Element übernommen.
     */
    public XMLPluginCalculationElementFromSnippetSelector(LocalizationManager localizationManager,
                XMLPlugin plugin, XMLPluginSnippet parentSnippet,
                XMLPluginSnippetAsCalculationElement snippetCalcElement) {
        // Editing mode: the passed element is shown in dialogOpens and changed in place on save.
        if (snippetCalcElement != null) {
            tempSnippet = snippetCalcElement;
        } else {
            // The cast picks the snippet-taking constructor, with no snippet chosen yet.
            tempSnippet = new XMLPluginSnippetAsCalculationElement((XMLPluginSnippet) null);
        }
        this.parentSnippet = parentSnippet;
        prefixSelection = new JComboBox<>(new CalcPrefix[] {CalcPrefix.PLUS, CalcPrefix.MINUS});
        factorInput = new JFloatField(10);
        factorInput.setNumDecimals(-1);
        // The decimal separator follows the LocalizationManager setting, so factors are typed in
        // the user's configured number format.
        factorInput.setDecimalSeparator(
                JFloatField.DecimalSeparator.fromString(localizationManager.getDecimalSeparator().getSeparator()));
        
        snippetSelection = new JWidePopupComboBox<>();
        for (XMLPluginSnippet snippet: plugin.getSnippetsList()) {
            snippetSelection.addItem(snippet);
        }
        snippetSelection.setPreferredWidth(300, true);
        // OK is re-evaluated on every selection change, so picking the parent snippet disables it
        // at once.
        snippetSelection.addActionListener(e -> enableOkAction());
        
        GridBagLayout gbl = new GridBagLayout();
        setLayout(gbl);
        GuiTools.addComponent(this, gbl, prefixSelection, 0, 0, 1, 1, 0, 0);
        GuiTools.addComponent(this, gbl, factorInput, 1, 0, 1, 1, 0.5, 0);
        GuiTools.addComponent(this, gbl, new JLabel("*"), 2, 0, 1, 1, 0, 0);
        GuiTools.addComponent(this, gbl, snippetSelection, 3, 0, 1, 1, 0.5, 0);
    }
    
    /**
     * Enable/disable OK-Action, depending on whether the selected snippet is the
     *  parent snippet.
     */
    private void enableOkAction() {
        // Compares by identity, so only the very instance passed as parentSnippet disables OK. A
        // null parentSnippet disables it only while nothing is selected. okAction must be set
        // before this runs.
        okAction.setEnabled(snippetSelection.getSelectedItem() != parentSnippet);
    }

    @Override
    public void dialogOpens() {
        if (tempSnippet != null) {
            // Werte des vorhandenen Elements anzeigen
            prefixSelection.setSelectedItem(tempSnippet.getPrefix());
            // toPlainString avoids exponent notation, e.g. a factor stored as 1E+1 is shown as
            // "10".
            factorInput.setText(tempSnippet.getFactor().toPlainString());
            // With no snippet in the element, the combo box keeps its default selection (the first
            // snippet added).
            if (tempSnippet.getSnippet() != null) {
                snippetSelection.setSelectedItem(tempSnippet.getSnippet());
            }
        }
        // Runs after the selection is restored, so the OK state matches the snippet being shown.
        enableOkAction();
    }

    @Override
    public void saveDialogData() {
        // Daten auslesen
        XMLPluginSnippet snippet = (XMLPluginSnippet) snippetSelection.getSelectedItem();
        tempSnippet.setSnippet(snippet);
        tempSnippet.setPrefix((CalcPrefix) prefixSelection.getSelectedItem());
        // Numbers.BIG_DECIMAL_ONE is passed as the fallback value for the factor text.
        tempSnippet.setFactor(Numbers.getBigDecimalFromString(factorInput.getText(), Numbers.BIG_DECIMAL_ONE));
        // Publishing the element here is what makes getCalculationElement return non-null.
        resultSnippet = tempSnippet;
    }

    @Override
    public String getTitle() {
        // kein Titel, da der Titel von außen gesetzt wird.
        return null;
    }

    @Override
    public void setOkAction(Action okAction) {
        this.okAction = okAction;
    }

    /**
     * Returns null unless saveDialogData has run.
     */
    public XMLPluginSnippetAsCalculationElement getCalculationElement() {
        return resultSnippet;
    }

}
