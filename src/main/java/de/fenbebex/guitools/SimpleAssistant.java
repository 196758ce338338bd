/*
 * Shows a step-by-step dialog that pages through a list of SimpleAssistantPanel steps, with an
 * overview step inserted at position 0 when the dialog is made visible. Each step's component and,
 * optionally, its information text become cards in CardLayouts keyed by the step's title, and a
 * third CardLayout swaps the button row between start, next and finish sets. The actions share the
 * index currentlyShowing, move it by one and call showInputPanel before telling the old and new
 * panels about the change. Finishing saves every panel only when all report finished, and hiding
 * or cancelling goes ahead only when no panel vetoes it.
 */
package de.fenbebex.guitools;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * Ein einfacher Assistant.
 * Benutzt <code>SimpleAssistantPanel</code>s.
 */
public class SimpleAssistant extends JDialog {
	
	/**
	 * Card names for the three button rows in assistantButtonPanel; they only need to differ from
	 * each other, because the buttons sit in their own CardLayout, apart from the step titles.
	 */
	private static final String TITLE_START_PANEL = "START";
	private static final String TITLE_NEXT_PANEL = "NEXT";
	private static final String TITLE_FINISH_PANEL = "FINISH";
	private static final String TITLE_OVERVIEW = "\u00dcberblick";
	
	private Frame parent;
	private List<SimpleAssistantPanel> inputPanels;
	private OverviewPanel overviewPanel;
	/**
	 * First step; it lists the numbered titles of all entries and its isFinished returns true, so
	 * it never keeps allFinished from being true.
	 */
	private static class OverviewPanel extends AbstractSimpleAssistantPanel{
	
		@Override
		public String getTitle() {
			return TITLE_OVERVIEW;
		}

		private String informationText = null;
		
		public OverviewPanel() {
		}
		
		public OverviewPanel(String informationText) {
			this.informationText = informationText;
		}

		@Override
		public boolean isFinished() {
			return true;
		}
		
		@Override
		public String getInformationText(){
			return informationText;
		}
	}
	
	private JPanel buttonPanelStart = new JPanel(new FlowLayout(FlowLayout.CENTER));
	private JPanel buttonPanelNext = new JPanel(new FlowLayout(FlowLayout.CENTER));
	private JPanel buttonPanelFinish = new JPanel(new FlowLayout(FlowLayout.CENTER));
    
    /**
     * Built anew on each setVisible(true); showInputPanel reads their layouts, so it works only
     * after that call has run.
     */
    private JPanel assistantPanel;
    private JPanel informationPanel;
    private JPanel assistantButtonPanel;
    
    private Action startAction;
    private Action nextAction;
    private Action prevAction;
    private Action finishAction;
    private Action cancelAction;
    
    /**
     * Index into inputPanels of the step on screen; 0 is the overview once setVisible(true) has
     * inserted it, and the last index gets the finish buttons.
     */
    private int currentlyShowing;
    
    private boolean showInformation;
    
    /**
     * Content type handed to each JEditorPane, so a value such as text/html renders the
     * information texts as markup.
     */
    private String informationType = "text/plain";
    
    private String informationTitle = "Information";
    
    /**
     * Passed to the overview panel as its information text when the dialog is built.
     */
    private String overviewInformationText = null;
    
    /**
     * Legt einen neuen <code>SimpleAssistant</code> an.
     * @param parent der übergeordnete <code>Frame</code>
     * @param title der Titel des <code>SimpleAssistant</code>
     */
    public SimpleAssistant(Frame parent, String title) {
    	// Only this constructor makes the dialog modal and stores parent; the JFrame constructors
    	// that do not delegate here leave parent null, so setLocationRelativeTo centres those
    	// dialogs on the screen.
    	super(parent, title);
    	setModal(true);
    	createActions();
    	// Assigned after createActions, which ends by setting an empty Vector, so this list is the
    	// one kept.
    	inputPanels = new ArrayList<SimpleAssistantPanel>();
    	showInformation = false;
    	this.parent = parent;
    }

    /**
     * Legt einen neuen <code>SimpleAssistant</code> an.
     * @param parent das übergeordnete <code>JFrame</code>
     */
    public SimpleAssistant(JFrame parent) {
    	super(parent, "Assistent");
    	createActions();
    	inputPanels = new Vector<SimpleAssistantPanel>();
    	showInformation = false;
    }
    
    /**
     * Legt einen neuen <code>SimpleAssistant</code> an.
     * @param parent das übergeordnete <code>JFrame</code>
     * @param inputPanels ein <code>List</code> der anzuzeigenden Panels 
     */
    public SimpleAssistant(JFrame parent, List<SimpleAssistantPanel> inputPanels) {
    	super(parent, "Assistent");
    	createActions();
    	// Must come after createActions, which resets inputPanels; the caller's list is stored as
    	// is, so steps added through addAssistantPanel and the overview inserted by setVisible go
    	// into that same list.
    	this.inputPanels = inputPanels;
    	showInformation = false;
    }
    
    /**
     * Legt einen neuen <code>SimpleAssistant</code> an.
     * @param parent das übergeordnete <code>JFrame</code>
     * @param title der Titel des <code>SimpleAssistant</code>
     * @param inputPanels ein <code>List</code> der anzuzeigenden Panels 
     */
    public SimpleAssistant(JFrame parent, String title, List<SimpleAssistantPanel> inputPanels) {
    	super(parent, title);
    	createActions();
    	this.inputPanels = inputPanels;
    	showInformation = false;
    }
    
    /**
     * Legt einen neuen <code>SimpleAssistant</code> an.
     * @param parent das übergeordnete <code>JFrame</code>
     * @param title der Titel des <code>SimpleAssistant</code>
     * @param showInformation ob ein Daten-Panel angezeigt werden soll
     */
    public SimpleAssistant(JFrame parent, String title, boolean showInformation) {
    	// Resolves to the Frame, String constructor, so this variant is modal and keeps parent for
    	// positioning.
    	this(parent, title);
    	this.showInformation = showInformation;
    }
    
    /**
     * Legt einen neuen <code>SimpleAssistant</code> an.
     * @param parent das übergeordnete <code>JFrame</code>
     * @param showInformation ob ein Daten-Panel angezeigt werden soll
     */
    public SimpleAssistant(JFrame parent, boolean showInformation) {
    	// Delegates to the JFrame constructor, which neither sets modality nor stores parent.
    	this(parent);
    	this.showInformation = showInformation;
    }
    
    /**
     * Legt einen neuen <code>SimpleAssistant</code> an.
     * @param parent das übergeordnete <code>JFrame</code>
     * @param inputPanels ein <code>List</code> mit den anzuzeigenden Panels
     * @param showInformation ob ein Daten-Panel angezeigt werden soll
     */
    public SimpleAssistant(JFrame parent, List<SimpleAssistantPanel> inputPanels, boolean showInformation) {
    	this(parent, inputPanels);
    	this.showInformation = showInformation;
    }
    
    /**
     * Legt einen neuen <code>SimpleAssistant</code> an.
     * @param parent das übergeordnete <code>JFrame</code>
     * @param title der Titel des <code>SimpleAssistant</code>
     * @param inputPanels ein <code>List</code> mit den anzuzeigenden Panels
     * @param showInformation ob ein Daten-Panel angezeigt werden soll
     */
    public SimpleAssistant(JFrame parent, String title, Vector<SimpleAssistantPanel> inputPanels, boolean showInformation) {
    	this(parent, title, inputPanels);
    	this.showInformation = showInformation;
    }

    private void createActions() {
        this.nextAction = new AbstractAction("Weiter >") {
            public void actionPerformed(ActionEvent e) {
                // The current step is marked finished before moving on and going back clears it
                // again, so on reaching the last step every earlier step reads finished.
                SimpleAssistantPanel oldPanel = inputPanels.get(currentlyShowing);
                inputPanels.get(currentlyShowing).setFinished(true);
                // Pre-increment moves the index first, so showInputPanel shows and unmarks the new
                // step, and only then are the old and new panels told they were hidden and shown.
                showInputPanel(++currentlyShowing);
                oldPanel.panelNowShowing(false);
                inputPanels.get(currentlyShowing).panelNowShowing(true);
            }
        };
        this.prevAction = new AbstractAction("< Zur\u00fcck") {
            public void actionPerformed(ActionEvent e) {
                SimpleAssistantPanel oldPanel = inputPanels.get(currentlyShowing);
                // Both the step left and the step returned to end up unfinished: showInputPanel
                // clears the new one, the next line clears the old one.
                showInputPanel(--currentlyShowing);
                oldPanel.setFinished(false);
                oldPanel.panelNowShowing(false);
                inputPanels.get(currentlyShowing).panelNowShowing(true);
                // Re-enabled on every backward move, whatever state the forward action was left
                // in.
                nextAction.setEnabled(true);
            }
        };
        this.startAction = new AbstractAction("Start") {
            public void actionPerformed(ActionEvent e) {
                // Leaves the overview at index 0 without marking it, since its isFinished is fixed
                // to true.
                SimpleAssistantPanel oldPanel = inputPanels.get(currentlyShowing);
                showInputPanel(++currentlyShowing);
                oldPanel.panelNowShowing(false);
                inputPanels.get(currentlyShowing).panelNowShowing(true);

            }
        };
        this.finishAction = new AbstractAction("Fertigstellen") {
            public void actionPerformed(ActionEvent e) {
                // Example with three steps: the list holds four entries, this runs at index 3,
                // earlier steps were marked by nextAction, so allFinished is true and every entry,
                // overview first, saves in list order.
                inputPanels.get(currentlyShowing).setFinished(true);
                inputPanels.get(currentlyShowing).panelNowShowing(false);
                if(allFinished()) {
                    saveDialogData();
                }
                // The dialog is disposed whether or not data was saved.
                SimpleAssistant.this.dispose();
            }
        };
        this.cancelAction = new AbstractAction("Abbrechen") {
            public void actionPerformed(ActionEvent e) {
                cancelAssistant();
            }
        };
        
        // Each row gets its own JButton, but the actions are shared, so enabling or disabling an
        // action changes every button built from it.
        this.buttonPanelStart.add(new JButton(this.startAction));
        this.buttonPanelStart.add(new JButton(this.cancelAction));
        
        this.buttonPanelNext.add(new JButton(this.prevAction));
        this.buttonPanelNext.add(new JButton(this.nextAction));
        this.buttonPanelNext.add(new JButton(this.cancelAction));
        
        this.buttonPanelFinish.add(new JButton(this.prevAction));
        this.buttonPanelFinish.add(new JButton(this.finishAction));
        this.buttonPanelFinish.add(new JButton(this.cancelAction));
        
        // Leaves an empty Vector in inputPanels; constructors that take a list or want an
        // ArrayList assign theirs after this call.
        inputPanels = new Vector<SimpleAssistantPanel>();
    }
    
    /**
     * Setzt den MediaType des Daten Panels. Standard ist "text/plain".
     * @param contentType
     */
    public void setInformationType(String contentType) {
        this.informationType = contentType;
    }
    
    /**
     * Setzt den String, der als Titel einer der Datenansicht angezeigt wird, z.B. "Daten".
     * @param informationTitle
     */
    public void setInformationTitle(String informationTitle) {
        this.informationTitle = informationTitle;
    }
    
    /**
     * Setzt den String, der als Information in der Übersicht angezeigt wird.
     * @param informationText
     */
    public void setOverviewInformationText(String informationText) {
        this.overviewInformationText = informationText;
    }
    
    /**
     * Fügt ein Panel dem <code>SimpleAssistant</code> hinzu.
     * @param newPanel ein neues Panel
     */
    public void addAssistantPanel(SimpleAssistantPanel newPanel) {
    	inputPanels.add(newPanel);
    }
    
    /**
     * Löscht ein Panel aus dem <code>SimpleAssistant</code>. Funktioniert nur, bevor er sichtbar wird.
     * @param panel das zu löschende Panel
     */
    public void remove(SimpleAssistantPanel panel) {
    	// Removes by index: a panel not in the list gives indexOf -1, and remove(-1) throws
    	// IndexOutOfBoundsException.
    	this.inputPanels.remove(inputPanels.indexOf(panel));
    }
    
    @Override
    public void setVisible(boolean isVisible) {
    	if(isVisible) {
            setLayout(new BorderLayout());
            overviewPanel = new OverviewPanel(overviewInformationText);
            // Shifts every step by one, so the caller's step k sits at index k+1 and gets label
            // number k+2.
            inputPanels.add(0,overviewPanel);
            // One grid row per entry, overview included; three steps give four rows.
            overviewPanel.setLayout(new GridLayout(inputPanels.size(),1,10,20));
            assistantPanel = new JPanel(new CardLayout());
            if(showInformation) {
                informationPanel = new JPanel(new CardLayout());
            }
            else {
                informationPanel = null;
            }
            for(int i=0; i<inputPanels.size(); i++) {
                SimpleAssistantPanel inputPanel = inputPanels.get(i);
                PushUpPanel componentPanel = new PushUpPanel(inputPanel.getComponent());
                // Cards are looked up by title, so two steps with the same title cannot each be
                // shown as a separate card.
                assistantPanel.add(inputPanel.getTitle(), componentPanel);
                componentPanel.setBorder(BorderFactory.createTitledBorder(inputPanel.getTitle()));
                overviewPanel.add(new JLabel((i+1)+". "+inputPanels.get(i).getTitle()));
                if(showInformation) {
                    JPanel infoPanel = new JPanel(new BorderLayout());
                    infoPanel.setBorder(BorderFactory.createTitledBorder(informationTitle));
                    // The information text is read once here, so later changes to a panel's text
                    // do not reach this editor.
                    JEditorPane editor = new JEditorPane(informationType, inputPanel.getInformationText());
                    editor.setEditable(false);
                    editor.setBackground(infoPanel.getBackground());
                    JScrollPane scroller = new JScrollPane(editor);
                    scroller.setBorder(null);
                    infoPanel.add("Center", scroller);
                    informationPanel.add(inputPanel.getTitle(), infoPanel);
                }
            }
            if(informationPanel == null) {
                this.add("Center", assistantPanel);
            }
            else {
                // Small minimum sizes let the divider be dragged nearly to either edge; the resize
                // weight of 0.5 shares extra width equally between both sides.
                assistantPanel.setMinimumSize(new Dimension(10,10));
                informationPanel.setMinimumSize(new Dimension(1,1));
                JSplitPane splitPane = new JSplitPane(
                    JSplitPane.HORIZONTAL_SPLIT,
                    assistantPanel,
                    informationPanel
                );
                splitPane.setDividerLocation(0.5);
                splitPane.setOneTouchExpandable(true);
                splitPane.setResizeWeight(0.5);
                this.add("Center", splitPane);
            }

            assistantButtonPanel = new JPanel(new CardLayout());
            assistantButtonPanel.add(TITLE_START_PANEL, buttonPanelStart);
            assistantButtonPanel.add(TITLE_NEXT_PANEL, buttonPanelNext);
            assistantButtonPanel.add(TITLE_FINISH_PANEL, buttonPanelFinish);
            
            this.add(assistantButtonPanel, BorderLayout.SOUTH);
            // Starts on the overview, which brings up the start buttons.
            currentlyShowing = 0;
            showInputPanel(currentlyShowing);
            // pack lays out the components, then setSize replaces the packed size with half the
            // screen each way, e.g. 960 by 540 on a 1920 by 1080 screen.
            this.pack();
            this.setSize(
                    Toolkit.getDefaultToolkit().getScreenSize().width/2,
                    Toolkit.getDefaultToolkit().getScreenSize().height/2);
            this.setLocationRelativeTo(parent);
            // For a modal dialog this call blocks until the dialog is hidden or disposed.
            super.setVisible(isVisible);
        }
        else {
            // Hiding is refused if any panel vetoes it; when allowed, the overview is removed so
            // the next setVisible(true) inserts a fresh one at index 0.
            if(mayBeCancelled()){
                super.setVisible(isVisible);
                inputPanels.remove(overviewPanel);
                overviewPanel = null;
            }
        }
    }
    
    /**
     * Prüft, ob alle <code>SimpleAssistantPanel</code>s fertig gestellt sind.
     * @return Sind alle Assistant-Panels fertig?
     */
    public boolean allFinished() {
        boolean res = true;
        // Stops at the first unfinished entry; an empty list yields true.
        for(int i=0; i<inputPanels.size() && res; i++) {
            res = res && inputPanels.get(i).isFinished();
        }
        return res;
    }
    
    public void saveDialogData() {
        // Calls every entry in list order, the overview included while it is in the list.
        for(int i=0; i<inputPanels.size(); i++) {
            inputPanels.get(i).saveDialogData();
        }
    }
    
    private void showInputPanel(int index) {
        CardLayout cl = (CardLayout)assistantPanel.getLayout();
        SimpleAssistantPanel panel = inputPanels.get(index);
        // Each step shown is marked unfinished first, so it counts as finished only after
        // nextAction or finishAction marks it on leaving.
        panel.setFinished(false);
        cl.show(assistantPanel, panel.getTitle());
        
        if(informationPanel != null) {
        	  cl = (CardLayout)informationPanel.getLayout();
              cl.show(informationPanel, panel.getTitle());
        }
        
        cl = (CardLayout)assistantButtonPanel.getLayout();
        // Index 0 is tested before the last index, and each panel receives the same action its
        // forward button runs.
        if(index == 0) {
            cl.show(assistantButtonPanel, TITLE_START_PANEL);
            panel.setNextAction(startAction);
        }
        else if(index == inputPanels.size()-1) {
            cl.show(assistantButtonPanel, TITLE_FINISH_PANEL);
            panel.setNextAction(this.finishAction);
        }
        else {
            cl.show(assistantButtonPanel, TITLE_NEXT_PANEL);
            panel.setNextAction(this.nextAction);
        }
    }
    
    private boolean mayBeCancelled() {
    	// A single veto makes the answer false; an empty list allows cancelling.
    	for(SimpleAssistantPanel sap:inputPanels) {
    		if(!sap.mayBeCancelled())return false;
    	}
    	return true;
    }
    
    /**
     * Bricht den Assistenten ab, so dass das aktuell angezeigte Panel nicht mehr
     * wieder eingeblendet wird.
     *
     */
    public void cancelAssistant(){
        // When a panel vetoes, nothing happens and the dialog stays open.
        if(mayBeCancelled()){
            inputPanels.get(currentlyShowing).panelNowShowing(false);
        	this.dispose();
        }
    }
    
    @Override
    public void dispose(){
    	// Every entry, the overview included if still listed, is disposed before the window itself
    	// is released.
    	for(SimpleAssistantPanel sap:inputPanels)sap.dispose();
    	super.dispose();
    }
    
}
