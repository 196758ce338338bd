/*
 * Editable list of suggestion strings, each held in a VariablesStringInput row inside an
 * AddRemovePanel. Every row, whether the user adds it or setSuggestions creates it, registers as a
 * listener on the shared variables display panel so it receives variable values. getSuggestions
 * reads the rows' texts back in list order.
 */
package de.fenbebex.eur.gui.metadata;

import de.fenbebex.guitools.components.AddRemovePanel;

import java.awt.BorderLayout;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.JPanel;

public class MetaDataSuggestionsEditorPanel extends JPanel {

    private AddRemovePanel<VariablesStringInput> addRemovePanel;
    private final AbstractMetaDataVariablesDisplayPanel variablesDisplayPanel;

    public MetaDataSuggestionsEditorPanel(AbstractMetaDataVariablesDisplayPanel variablesDisplayPanel) {
        this.variablesDisplayPanel = variablesDisplayPanel;
        createComponentTree();
    }

    public MetaDataSuggestionsEditorPanel(AbstractMetaDataVariablesDisplayPanel variablesDisplayPanel, List<String> suggestions) {
        this(variablesDisplayPanel);
        setSuggestions(suggestions);
    }

    private void createComponentTree() {
        // getNextComponent supplies the rows the user adds, and it registers them just as
        // setSuggestions does.
        addRemovePanel = new AddRemovePanel<VariablesStringInput>(true) {

            @Override
            protected VariablesStringInput getNextComponent() {
                VariablesStringInput variablesStringInput = new VariablesStringInput();
                variablesDisplayPanel.addVariableValuesChangedListener(variablesStringInput);
                return variablesStringInput;
            }
        };
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(BorderLayout.NORTH, addRemovePanel);
        panel.add(BorderLayout.CENTER, Box.createVerticalGlue());
        setLayout(new BorderLayout());
        add(BorderLayout.CENTER, panel);
    }

    /**
     * Appends to any existing rows rather than replacing them. Each row registers before its text
     * is set, so values already loaded reach it during registration.
     */
    public void setSuggestions(List<String> suggestions) {
        for (String s : suggestions) {
            VariablesStringInput component = new VariablesStringInput();
            variablesDisplayPanel.addVariableValuesChangedListener(component);
            component.setText(s);
            addRemovePanel.addPanel(component);
        }
    }

    public List<String> getSuggestions() {
        // Row order in the add/remove panel gives the order of the returned strings.
        List<VariablesStringInput> listComponents = addRemovePanel.getListComponents();
        return listComponents.stream()
                .map(component -> component.getText()).collect(Collectors.toList());
    }

}
