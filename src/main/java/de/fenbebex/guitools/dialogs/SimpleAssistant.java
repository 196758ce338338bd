package de.fenbebex.guitools.dialogs;

import de.fenbebex.guitools.GuiTools;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * Displays a common assistant-like dialog, composed of panels and a button bar.
 */
public class SimpleAssistant extends JDialog {

    /**
     * Card keys for the three button bars; they live in their own CardLayout, so they cannot clash
     * with panel titles.
     */
    private static final String TITLE_START_PANEL = "START";
    private static final String TITLE_NEXT_PANEL = "NEXT";
    private static final String TITLE_FINISH_PANEL = "FINISH";
    /**
     * Title and card key of the overview page added at index 0 when the dialog is shown.
     */
    private static final String TITLE_OVERVIEW = "Überblick";

    private Window parent;
    private DialogCancelStrategy cancelStrategy;
    private List<SimpleAssistantPanel> inputPanels;
    private OverviewPanel overviewPanel;

    private static class OverviewPanel extends AbstractSimpleAssistantPanel {

        private String informationText;

        public OverviewPanel() {
        }

        public OverviewPanel(String informationText) {
            this.informationText = informationText;
        }

        @Override
        public String getTitle() {
            return SimpleAssistant.TITLE_OVERVIEW;
        }

        @Override
        public boolean isFinished() {
            return true;
        }

        @Override
        public String getInformationText() {
            return informationText;
        }

    }

    private final JPanel buttonPanelStart = new JPanel(new FlowLayout(FlowLayout.CENTER));
    private final JPanel buttonPanelNext = new JPanel(new FlowLayout(FlowLayout.CENTER));
    private final JPanel buttonPanelFinish = new JPanel(new FlowLayout(FlowLayout.CENTER));
    private JPanel assistantPanel; // CardLayout
    private JPanel informationPanel; // CardLayout
    private JPanel assistantButtonPanel; // CardLayout
    private Action startAction, nextAction, prevAction, finishAction, cancelAction;
    /**
     * Index into inputPanels; 0 is the overview page while the dialog is visible.
     */
    private int currentlyShowing;
    private boolean showInformation;
    private String informationType = "text/plain";
    private String informationTitle = "Information";
    private String overviewInformationText;

    /**
     * Creates an assistant-like dialog.
     *
     * @param parent The parent dialog.
     * @param title The dialog title.
     */
    public SimpleAssistant(JDialog parent, String title) {
        super(parent, title, true);
        setModal(true);
        createActions();
        inputPanels = new ArrayList<>();
        showInformation = false;
        this.parent = parent;
    }

    public SimpleAssistant(JFrame parent, String title) {
        super(parent, title, true);
        setModal(true);
        createActions();
        inputPanels = new ArrayList<>();
        showInformation = false;
        this.parent = parent;
    }

    /**
     * Creates an assistant-like dialog.
     *
     * @param parent The parent window.
     */
    public SimpleAssistant(JFrame parent) {
        // Define a modal window
        super(parent, "Assistent", true);
        createActions();
        inputPanels = new ArrayList<>();
        showInformation = false;
    }

    /**
     * Creates an assistant-like dialog.
     *
     * @param parent The parent window.
     * @param panels Input panels already initialized. If not set,
     * {@link #addAssistantPanel(SimpleAssistantPanel)} appends some.
     */
    public SimpleAssistant(JFrame parent, List<SimpleAssistantPanel> panels) {
        // Define a modal window
        super(parent, "Assistent", true);
        createActions();
        inputPanels = panels;
        showInformation = false;
    }

    /**
     * Creates an assistant-like dialog.
     *
     * @param parent The parent window.
     * @param title The dialog title.
     * @param panels Input panels already initialized. If not set,
     * {@link #addAssistantPanel(SimpleAssistantPanel)} appends some.
     */
    public SimpleAssistant(JFrame parent, String title, List<SimpleAssistantPanel> panels) {
        // Define a modal window
        super(parent, title, true);
        createActions();
        inputPanels = panels;
        showInformation = false;
    }

    /**
     * Creates an assistant-like dialog.
     *
     * @param parent The parent window.
     * @param title The dialog title.
     * @param showInformation Whether a box showing additional information
     * (optional) is displayed. The information is provided by each assistant
     * panel through {@link SimpleAssistantPanel#getInformationText()}.
     */
    public SimpleAssistant(JFrame parent, String title, boolean showInformation) {
        this(parent, title);
        this.showInformation = showInformation;
    }

    /**
     * Creates an assistant-like dialog.
     *
     * @param parent The parent dialog.
     * @param title The dialog title.
     * @param showInformation Whether a box showing additional information
     * (optional) is displayed. The information is provided by each assistant
     * panel through {@link SimpleAssistantPanel#getInformationText()}.
     */
    public SimpleAssistant(JDialog parent, String title,
            boolean showInformation) {
        this(parent, title);
        this.showInformation = showInformation;
    }

    /**
     * Creates an assistant-like dialog.
     *
     * @param parent The parent window.
     * @param showInformation Whether a box showing additional information
     * (optional) is displayed. The information is provided by each assistant
     * panel through {@link SimpleAssistantPanel#getInformationText()}.
     */
    public SimpleAssistant(JFrame parent, boolean showInformation) {
        this(parent);
        this.showInformation = showInformation;
    }

    /**
     * Creates an assistant-like dialog.
     *
     * @param parent The parent window.
     * @param panels Input panels already initialized. If not set,
     * {@link #addAssistantPanel(SimpleAssistantPanel)} appends some.
     * @param showInformation Whether a box showing additional information
     * (optional) is displayed. The information is provided by each assistant
     * panel through {@link SimpleAssistantPanel#getInformationText()}.
     */
    public SimpleAssistant(JFrame parent, List<SimpleAssistantPanel> panels, boolean showInformation) {
        this(parent, panels);
        this.showInformation = showInformation;
    }

    /**
     * Creates an assistant-like dialog.
     *
     * @param parent The parent window.
     * @param title The dialog title.
     * @param panels Input panels already initialized. If not set,
     * {@link #addAssistantPanel(SimpleAssistantPanel)} appends some.
     * @param showInformation Whether a box showing additional information
     * (optional) is displayed. The information is provided by each assistant
     * panel through {@link SimpleAssistantPanel#getInformationText()}.
     */
    public SimpleAssistant(JFrame parent, String title, Vector<SimpleAssistantPanel> panels, boolean showInformation) {
        this(parent, title, panels);
        this.showInformation = showInformation;
    }

    /*
     * Makes button actions available now that they are needed.
     */
    private void createActions() {
        // Action performed, when the "Next" button is pressed
        nextAction = new AbstractAction("Weiter >") {
            @Override
            public void actionPerformed(ActionEvent event) {
                // The old panel is marked finished before the switch, because showInputPanel
                // resets the new panel to not finished.
                SimpleAssistantPanel oldPanel = inputPanels.get(currentlyShowing);
                inputPanels.get(currentlyShowing).setFinished(true);
                showInputPanel(++currentlyShowing);
                oldPanel.panelNowShowing(false);
                inputPanels.get(currentlyShowing).panelNowShowing(true);
            }
        };

        // Action performed, when the "Previous" button is pressed
        prevAction = new AbstractAction("< Zurück") {
            @Override
            public void actionPerformed(ActionEvent event) {
                SimpleAssistantPanel oldPanel = inputPanels.get(currentlyShowing);
                // The page left behind is marked not finished again, so allFinished needs it to be
                // confirmed on the next pass.
                showInputPanel(--currentlyShowing);
                oldPanel.setFinished(false);
                oldPanel.panelNowShowing(false);
                inputPanels.get(currentlyShowing).panelNowShowing(true);
                // Re-enabled in case a panel disabled the next action it was handed.
                nextAction.setEnabled(true);
            }
        };
        // Action performed, when the "Start" button is pressed
        startAction = new AbstractAction("Start") {
            @Override
            public void actionPerformed(ActionEvent event) {
                // Unlike next, start does not mark the overview finished; it already always
                // reports finished.
                SimpleAssistantPanel oldPanel = inputPanels.get(currentlyShowing);
                showInputPanel(++currentlyShowing);
                oldPanel.panelNowShowing(false);
                inputPanels.get(currentlyShowing).panelNowShowing(true);
            }
        };
        // Action performed, when the "Finish" button is pressed
        finishAction = new AbstractAction("Fertigstellen") {
            @Override
            public void actionPerformed(ActionEvent event) {
                SimpleAssistantPanel currentPanel = inputPanels.get(currentlyShowing);
                currentPanel.setFinished(true);
                currentPanel.panelNowShowing(false);

                // Data is saved only if every panel reports finished, but the dialog is disposed
                // either way.
                if (allFinished()) {
                    saveDialogData();
                }
                dispose();
            }
        };
        // Action is performed, when the "Cancel" button is pressed
        cancelAction = new AbstractAction("Abbrechen") {
            @Override
            public void actionPerformed(ActionEvent event) {
                cancelAssistant();
            }
        };

        buttonPanelStart.add(new JButton(startAction));
        buttonPanelStart.add(new JButton(cancelAction));
        buttonPanelNext.add(new JButton(prevAction));
        buttonPanelNext.add(new JButton(nextAction));
        buttonPanelNext.add(new JButton(cancelAction));
        buttonPanelFinish.add(new JButton(prevAction));
        buttonPanelFinish.add(new JButton(finishAction));
        buttonPanelFinish.add(new JButton(cancelAction));

        // Every constructor assigns inputPanels after calling this method, so the list created
        // here is replaced.
        inputPanels = new Vector<>();
    }

    /**
     * Sets the information type. Possible values are: "text/html", "text/rtf"
     * (if available) or "text/plain".
     *
     * @param type The information type.
     */
    public void setInformationType(String type) {
        informationType = type;
    }

    /**
     * Sets the information title.
     *
     * @param title The information title.
     */
    public void setInformationTitle(String title) {
        informationTitle = title;
    }

    public void setOverviewInformationText(String text) {
        this.overviewInformationText = text;
    }

    /**
     * Adds a panel to the list of panels shown by this assistent.
     *
     * @param newPanel The new panel.
     */
    public void addAssistantPanel(SimpleAssistantPanel newPanel) {
        inputPanels.add(newPanel);
    }

    /**
     * Removes a panel from the list of panels shown by this assistent.
     *
     * @param panel The panel to be removed.
     */
    public void remove(SimpleAssistantPanel panel) {
        // A panel not in the list gives index -1, and remove then throws
        // IndexOutOfBoundsException.
        inputPanels.remove(inputPanels.indexOf(panel));
    }

    /**
     * Overrides <code>java.awt.Dialog.setVisible</code>. Ensures that
     * components are initialized before the dialog is shown.
     *
     * @param visible Whether the dialog is made visible.
     *
     */
    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // The whole layout is rebuilt on each show, using the panels present at that time.
            setLayout(new BorderLayout());

            // An overview left from an earlier run (e.g. after dispose) is removed first; a new one is
            // inserted at the front on every show and removed again on hide.
            inputPanels.remove(overviewPanel);
            overviewPanel = new OverviewPanel(overviewInformationText);
            inputPanels.add(0, overviewPanel);

            GridBagLayout overviewLayout = new GridBagLayout();
            overviewPanel.setLayout(overviewLayout);

            assistantPanel = new JPanel(new CardLayout());
            if (showInformation) {
                informationPanel = new JPanel(new CardLayout());
            } else {
                informationPanel = null;
            }

            for (int i = 0; i < inputPanels.size(); i++) {
                SimpleAssistantPanel inputPanel = inputPanels.get(i);

                // Create a nested panel for each page, keeping their components and getting a page border
                JPanel componentPanel = new JPanel(new BorderLayout());
                componentPanel.add("Center", inputPanel.getComponent());

                // Titles act as card keys, so two panels with the same title share one key and
                // only one of them can be shown.
                assistantPanel.add(inputPanel.getTitle(), componentPanel);

                // Add the border with the page title
                componentPanel.setBorder(BorderFactory.createTitledBorder(inputPanel.getTitle()));

                // Numbering is 1-based and includes the overview page itself as entry 1.
                GuiTools.addComponent(overviewPanel, overviewLayout, new JLabel((i + 1) + ". " + inputPanels.get(i).getTitle()), 0, i, 1, 1, 1d, 0d);

                if (showInformation) {
                    // Add the information panel
                    JPanel infoPanel = new JPanel(new BorderLayout());
                    infoPanel.setBorder(BorderFactory.createTitledBorder(informationTitle));

                    JEditorPane editor = GuiTools.createJEditorPane(informationType, inputPanel.getInformationText());
                    // When no editor is created, the panel gets no information card and that pane
                    // shows no matching content for it.
                    if (editor != null) {
                        editor.setEditable(false);
                        editor.setBackground(infoPanel.getBackground());
                        JScrollPane scroller = new JScrollPane(editor);
                        scroller.setBorder(null);
                        infoPanel.add("Center", scroller);
                        informationPanel.add(inputPanel.getTitle(), infoPanel);
                    }
                }
                // Filler placed below the last row with vertical weight 1 pushes the labels to the
                // top.
                GuiTools.addComponent(overviewPanel, overviewLayout, Box.createVerticalBox(), 0, inputPanels.size(), 1, 1, 1d, 1d);
            }

            // Choose the final component which contains either just a dialog pane or a split dialog pane.
            JSplitPane splitPane;
            if (informationPanel == null) {
                splitPane = null;
                add("Center", assistantPanel);
            } else {
                // Use a new split dialog box which divides the main dialog into two panes
                assistantPanel.setMinimumSize(new Dimension(100, 100));
                // Small minimum widths let the divider move almost freely in both directions.
                informationPanel.setMinimumSize(new Dimension(10, 100));
                splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, assistantPanel, informationPanel);
                splitPane.setOneTouchExpandable(true);
                splitPane.setResizeWeight(0.5d);
                add("Center", splitPane);
            }

            // Add the button bar, one card per assistant state.
            assistantButtonPanel = new JPanel(new CardLayout());
            assistantButtonPanel.add(TITLE_START_PANEL, buttonPanelStart);
            assistantButtonPanel.add(TITLE_NEXT_PANEL, buttonPanelNext);
            assistantButtonPanel.add(TITLE_FINISH_PANEL, buttonPanelFinish);
            add(assistantButtonPanel, BorderLayout.SOUTH);

            // Populate the dialog
            currentlyShowing = 0;
            // Start on the overview page, which selects the start button bar.
            showInputPanel(0);

            pack();
            Dimension packedSize = getSize();
            // Set dialog width to 2/3 of screen width
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // Only the width is forced; the packed height is kept. Example: a 1920-pixel-wide
            // screen gives a width of 1280.
            setSize(screenSize.width * 2 / 3, packedSize.height);

            // Center relative to parent:
            setLocationRelativeTo(parent);
            if (splitPane != null) {
                // A proportional divider location needs a realized size, so it is set after the
                // dialog has been laid out.
                SwingUtilities.invokeLater((() -> splitPane.setDividerLocation(0.5d)));
            }
            // Closing the window goes through cancelAssistant, so panel vetoes and the cancel
            // strategy apply to it as well.
            setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    cancelAssistant();
                }
            });
            super.setVisible(visible);
        } else {
            // Hiding is refused while any panel forbids cancelling.
            if (!mayBeCancelled()) {
                return;
            }
            super.setVisible(visible);
            // Removes the overview so a later show does not insert a second one.
            inputPanels.remove(overviewPanel);
            overviewPanel = null;
        }
    }

    /**
     * Checks whether all panels are completed.
     *
     * @return <code>true</code> if all panels are completed.
     */
    public boolean allFinished() {
        // Includes the overview page, which always reports finished.
        return inputPanels.stream().allMatch(SimpleAssistantPanel::isFinished);
    }

    /**
     * Lets all panels save their data.
     */
    public void saveDialogData() {
        inputPanels.forEach(SimpleAssistantPanel::saveDialogData);
    }

    // Act, when a panel is called.
    private void showInputPanel(int index) {
        CardLayout cl = (CardLayout) (assistantPanel.getLayout());
        // Every page is marked not finished when shown, so only leaving it forward marks it
        // finished.
        SimpleAssistantPanel panel = inputPanels.get(index);
        panel.setFinished(false);
        cl.show(assistantPanel, panel.getTitle());
        if (informationPanel != null) {
            cl = (CardLayout) (informationPanel.getLayout());
            cl.show(informationPanel, panel.getTitle());
        }

        cl = (CardLayout) (assistantButtonPanel.getLayout());

        // Index 0 gets the start bar and the last index the finish bar; with only the overview,
        // index 0 wins and no finish bar appears.
        if (index == 0) {
            cl.show(assistantButtonPanel, TITLE_START_PANEL);
            panel.setNextAction(startAction);
        } else if (index == inputPanels.size() - 1) {
            cl.show(assistantButtonPanel, TITLE_FINISH_PANEL);
            panel.setNextAction(finishAction);
        } else {
            cl.show(assistantButtonPanel, TITLE_NEXT_PANEL);
            panel.setNextAction(nextAction);
        }
    }

    /**
     * Checks whether the upper level dialog must not be closed immediately.
     * This occurs if a panel does not allow the user to stop working with the
     * dialog.
     *
     * @return <code>true</code> if the dialog's cancellation is allowed.
     */
    private boolean mayBeCancelled() {
        // A single panel returning false blocks both cancel and hide.
        return inputPanels.stream().allMatch(SimpleAssistantPanel::mayBeCancelled);
    }

    /**
     * Aborts the input in the assistant.
     */
    public void cancelAssistant() {
        if (!mayBeCancelled()) {
            return;
        }

        // Without a strategy the assistant never closes by cancel; the strategy must confirm
        // explicitly.
        if ((cancelStrategy != null) && cancelStrategy.cancelConfirmed(parent)) {
            inputPanels.get(currentlyShowing).panelNowShowing(false);
            dispose();
        }
    }

    /**
     * Overrides <code>java.awt.Dialog.dispose</code> to free all panel-related
     * resources.
     */
    @Override
    public void dispose() {
        // Panels are disposed before the window itself, including on finish and confirmed cancel.
        inputPanels.forEach(SimpleAssistantPanel::dispose);
        super.dispose();
    }

    /**
     * Sets an implementation to be called to ask for a confirmation if the main
     * dialog may close if the user hits "cancel". If the strategy allows
     * closing, the assistant is disposed.
     *
     * @param cancelStrategy A new cancellation strategy.
     */
    public void setCancelStrategy(DialogCancelStrategy cancelStrategy) {
        this.cancelStrategy = cancelStrategy;
    }

}
