package de.fenbebex.guitools.dialogs;

import java.awt.Frame;

/**
 * Provides a separate basic dialog for assistent panels. Add exactly one
 * {@link SimpleAssistantPanel} to display its content and handle its messages.
 *
 */
public class AssistantPanelDialog extends StandardDialog {

    public AssistantPanelDialog(Frame parent, String title, SimpleAssistantPanel panel) {
        super(parent, title);
        addPanel(panel);
    }

    public AssistantPanelDialog(Frame parent, String title, Buttons buttons, SimpleAssistantPanel panel) {
        super(parent, title, buttons);
        addPanel(panel);
    }

    private void addPanel(SimpleAssistantPanel panel) {
        // The adapter maps the assistant panel's calls onto the StandardDialogPanel interface, so
        // this dialog shows it like any other standard panel.
        SimpleAssistantPanelAdapterForStandardDialog adapter = new SimpleAssistantPanelAdapterForStandardDialog(panel);
        addPanel(adapter);
    }

}
