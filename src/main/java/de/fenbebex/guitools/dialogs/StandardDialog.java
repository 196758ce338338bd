/*
 * Builds a modal dialog from StandardDialogPanel objects and reports whether the user confirmed or
 * cancelled. Panels are collected in order and laid out lazily on the first setVisible(true),
 * either in one stack, in stacks split into tabs by startNewTab markers, or with one tab per
 * panel. OK saves data only if every panel's input is valid. Cancel, Escape and window close all
 * go through closeDialog, where any panel or an optional DialogCancelStrategy can veto. The dialog
 * is hidden rather than disposed, so callers read the result and then call dispose, which also
 * disposes every panel.
 */
package de.fenbebex.guitools.dialogs;

import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.StandardButtonLabel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

/**
 * A modal dialog offering panels arranged in tabbed layout. Panels may be grouped
 * using stacked layout.
 * 
 *
 */
public class StandardDialog extends JDialog {
	
	/**
	 * The different arrangements to be choosen from.
	 */
	public enum Arrangement { 
		ARRANGE_STACKED, 
		ARRANGE_TABBED; 
		public boolean isStacked() {
			return this == ARRANGE_STACKED;
		}
		public boolean isTabbed() {
			return this == ARRANGE_TABBED;
		}
	}
	
	/**
	 * With BUTTONS_OK there is no cancel button, but Escape and the window close button still try
	 * to cancel.
	 */
	public enum Buttons { 
		BUTTONS_OK_CANCEL,
		BUTTONS_OK;
	}
	
	/**
	 * Simplified result of the dialog for easy decisions.
	 */
	public enum Result { 
		OK_RESULT, 
		CANCEL_RESULT; 
		public boolean isConfirmed() {
			return this == OK_RESULT;
		}
		public boolean isCancelled() {
			return this == CANCEL_RESULT;
		}
	}
	
	/**
	 * A marker added by startNewTab that is never laid out. arrangeTabbed skips it, and
	 * arrangeStacked treats it as a tab break whose title names the following tab.
	 */
	private static class StartNewTabPanel implements StandardDialogPanel {

		private final String title;
		
		public StartNewTabPanel(String title) {
			this.title = title;
		}
		
		@Override
		public void dialogOpens() {
			
		}

		@Override
		public void saveDialogData() {
			
		}

		@Override
		public Component getComponent() {
			return null;
		}

		@Override
		public String getTitle() {
			return title;
		}

		@Override
		public void setOkAction(Action okAction) {
			
		}

		@Override
		public void dispose() {
			
		}

		@Override
		public boolean mayBeCancelled() {
			return true;
		}
	}
	
	/**
	 * List order decides the layout order and the order of the validation, save and dispose calls.
	 */
	private final List<StandardDialogPanel> panels = new ArrayList<StandardDialogPanel>();

	private JButton okButton;
	private Action okAction;
	private Arrangement arrangement = Arrangement.ARRANGE_STACKED;
	private Buttons buttons = Buttons.BUTTONS_OK_CANCEL;
	/**
	 * The default is cancel, so any way of closing other than a successful OK reports
	 * cancellation.
	 */
	private Result result = Result.CANCEL_RESULT;
	/**
	 * Once this is set, later calls to setVisible(true) reuse the built layout; panels added after
	 * the first show are never laid out.
	 */
	private boolean dialogSetupDone;
	/**
	 * startNewTab sets this flag; it switches arrangeStacked to its tabbed branch.
	 */
	private boolean stackedArrangementUsesTabs;
	private Window parent;
	private DialogCancelStrategy cancelStrategy;
	
	public StandardDialog(Window parent, String title) {
		this(parent, title, Buttons.BUTTONS_OK_CANCEL);
		this.parent = parent;
	}
	
	/**
	 * The buttons field must be set before createComponentTree reads it, and okButton exists only
	 * after that call, so setDefaultButton comes last.
	 */
	public StandardDialog(Window parent, String title, Buttons buttons) {
		super(parent, title);
		this.parent = parent;
		setModal(true);
		this.buttons = buttons;
		createComponentTree();
		addCancelByEscapeKey();
		getRootPane().setDefaultButton(okButton);
	}
	
	/**
	 * Adding a panel after construction is enough, because layout waits until the first
	 * setVisible(true).
	 */
	public StandardDialog(Window parent, String title, StandardDialogPanel panel) {
		this(parent, title);		
		this.panels.add(panel);
	}
	
	public StandardDialog(Window parent, String title, Buttons buttons, StandardDialogPanel panel) {
		this(parent, title, buttons);		
		this.panels.add(panel);
	}
	
	public StandardDialog(Frame parent, String title, List<StandardDialogPanel> panels) {
		this(parent, title);		
		this.panels.addAll(panels);
	}
	
	public StandardDialog(Frame parent, String title, Buttons buttons, List<StandardDialogPanel> panels) {
		this(parent, title, buttons);		
		this.panels.addAll(panels);
	}
	
	/**
	 * Wraps any component as a single panel that is titled with the dialog title, has no-op hooks
	 * and never vetoes cancel.
	 */
	public static StandardDialog createStandardDialog(Window parent, String title, Buttons buttons, Component contents) {
		StandardDialogPanel sdp = new StandardDialogPanel() {			
			@Override
			public void setOkAction(Action okAction) {

			}
			
			@Override
			public void saveDialogData() {
				
			}
			
			@Override
			public boolean mayBeCancelled() {
				return true;
			}
		
			@Override
			public String getTitle() {
				return title;
			}
			
			@Override
			public Component getComponent() {
				return contents;
			}
			
			@Override
			public void dispose() {

			}
			
			@Override
			public void dialogOpens() {

			}
		};
		StandardDialog dialog = new StandardDialog(parent, title, buttons, sdp);
		return dialog;
	}
	
	/**
	 * Creating the dialogs component hierarchy.
	 */
	private void createComponentTree() {
		setLayout(new BorderLayout(0, 10));
		final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		okAction = new AbstractAction(StandardButtonLabel.OK.toString()) {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// allMatch stops at the first invalid panel, so panels after it are not asked. If
				// any panel is invalid, nothing is saved and the dialog stays open.
				boolean allInputsValid = panels.stream().allMatch((StandardDialogPanel p) -> p.inputValid());
				if (allInputsValid) {
					panels.forEach((StandardDialogPanel p) -> p.saveDialogData());
					result = Result.OK_RESULT;
					// Hiding the dialog ends the modal block in the caller without disposing it,
					// so the result and panel data stay readable.
					StandardDialog.this.setVisible(false);
				}
			}
			
		};
		okButton = new JButton(okAction);
		buttonPanel.add(okButton);
		if (this.buttons == Buttons.BUTTONS_OK_CANCEL) {
			final JButton cancelButton = new JButton(new AbstractAction(StandardButtonLabel.CANCEL.toString()) {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					closeDialog();
				}
				
			});
			buttonPanel.add(cancelButton);
		}
		add("South", buttonPanel);
		// Closing the window does nothing by itself, so the listener below can route it through
		// closeDialog's veto checks.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				closeDialog();
			}
		});
	}
	
	public Arrangement getArrangement() {
		return arrangement;
	}

	public void setArrangement(Arrangement arrangement) {
		// Null is ignored, which keeps the previous arrangement.
		if (arrangement != null) {
			this.arrangement = arrangement;
		}
	}
	
	public void addPanel(StandardDialogPanel panel) {
		this.panels.add(panel);
	}
	
	/**
	 * A tab break only matters for the stacked arrangement; the tabbed arrangement ignores the
	 * marker and gives each panel its own tab.
	 */
	public void startNewTab(String title) {
		this.panels.add(new StartNewTabPanel(title));
		stackedArrangementUsesTabs = true;
	}

	/**
	 * On every call, including hiding, each panel receives the OK action and this dialog. The
	 * first show runs each panel's setupPanel and then builds the layout, and every show calls
	 * dialogOpens before super.setVisible blocks.
	 */
	public void setVisible(boolean visible) {	
		for (final StandardDialogPanel sdp: panels) {
			sdp.setOkAction(okAction);
			sdp.setFrame(this);
		}
		if (visible && !dialogSetupDone) {
			panels.forEach((StandardDialogPanel p) -> p.setupPanel());
			initialDialogSetup();
		}
		if (visible) {
			panels.forEach((StandardDialogPanel p) -> p.dialogOpens());
		}
		super.setVisible(visible);
	}

	private void initialDialogSetup() {
		// Every value other than ARRANGE_STACKED falls to the tabbed layout.
		switch (arrangement) {
		case ARRANGE_STACKED:
			arrangeStacked();
			break;
		default:
			arrangeTabbed();
			break;
		}
		pack();
		setLocationRelativeTo(parent);
		dialogSetupDone = true;
	}

	private void arrangeTabbed() {
		final JTabbedPane tabbedPane = new JTabbedPane();
		for (final StandardDialogPanel sdp: panels) {
			if (!(sdp instanceof StartNewTabPanel)) {
				addTabForPanel(tabbedPane, sdp);
			}
		}
		add("Center", tabbedPane);
	}

	private void arrangeStacked() {
		// Tracing panels A, tab "X", B, C, tab "Y", D gives three tabs: one titled with the
		// initial empty string holding A, one titled "X" holding B and C, and one titled "Y"
		// holding D. A leading marker or two adjacent markers create no empty tab because y is 0
		// at that point.
		if (stackedArrangementUsesTabs) {
			final JTabbedPane tabbedPane = new JTabbedPane();
			tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
			GridBagLayout gbl = new GridBagLayout();
			JPanel currentPanelStack = new JPanel(gbl);
			int y = 0;
			String title = ""; 
			for (final StandardDialogPanel sdp: panels) {
				if (sdp instanceof StartNewTabPanel) {
					// push up existing stack
					if (y > 0) {
						GuiTools.addComponent(currentPanelStack, gbl, Box.createGlue(), 0, y++, 1, 1, 1, 1);
						tabbedPane.addTab(title, currentPanelStack);
						gbl = new GridBagLayout();
						currentPanelStack = new JPanel(gbl);
						y = 0;
					}
					title = sdp.getTitle();		
				} else {
					GuiTools.addComponent(currentPanelStack, gbl, sdp.getComponent(), 0, y++, 1, 1, 1, 0);
					// Only a marker whose title is null gets here, and then the first panel of
					// that tab supplies the title.
					if (y == 1 && title == null) {
						title = sdp.getTitle();
					}
				}
			}
			// This closes the last stack, which no marker follows.
			if (y > 0) {
				GuiTools.addComponent(currentPanelStack, gbl, Box.createGlue(), 0, y++, 1, 1, 1, 1);
				tabbedPane.addTab(title, currentPanelStack);
			}
			add("Center", tabbedPane);
		} else {
			// No markers can be in the list here, since startNewTab always sets the flag for the
			// tabbed branch.
			GridBagLayout gbl = new GridBagLayout();
			JPanel panelStack = new JPanel(gbl);
			int y = 0;
			for (final StandardDialogPanel sdp: panels) {
				GuiTools.addComponent(panelStack, gbl, sdp.getComponent(), 0, y++, 1, 1, 1, 1);
			}
			add("Center", panelStack);					
		}
	}

	private void addTabForPanel(JTabbedPane tabbedPane, StandardDialogPanel sdp) {
		// Positioning panels upwards within tabs
		final GridBagLayout gbl = new GridBagLayout();
		final JPanel panel = new JPanel(gbl);
		GuiTools.addComponent(panel, gbl, sdp.getComponent(), 0, 0, 1, 1, 1, 0);
		GuiTools.addComponent(panel, gbl, Box.createGlue(), 0, 1, 1, 1, 1, 1);
		tabbedPane.addTab(sdp.getTitle(), panel);
	}
	
	public Result getResult() {
		return result;
	}
	
	/**
	 * A null result, possible through setDialogResult, counts as not confirmed.
	 */
	public boolean isConfirmed() {
		if (result != null && result.isConfirmed()) {
			return true;
		}
		return false;
	}
	
	/**
	 * A null result counts as cancelled, so isConfirmed and isCancelled never both return true.
	 */
	public boolean isCancelled() {
		if (result != null && !result.isCancelled()) {
			return false;
		}
		return true;
	}

	/**
	 * Escape uses the same veto path as the cancel button and the window close button.
	 */
	private void addCancelByEscapeKey() {
		final String CANCEL_ACTION_KEY = "CANCEL_ACTION_KEY";
		final int noModifiers = 0;
		final KeyStroke escapeKey = KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, noModifiers, false );
		final InputMap inputMap = getRootPane().getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW);
		inputMap.put( escapeKey, CANCEL_ACTION_KEY );
		final AbstractAction cancelAction = new AbstractAction() {

		    public void actionPerformed(ActionEvent e) {
		        result = Result.CANCEL_RESULT;
		        closeDialog();
		    }

		};
		getRootPane().getActionMap().put( CANCEL_ACTION_KEY, cancelAction );		
	}

	private void closeDialog() {
		// The result is set before the veto checks, so a blocked cancel still leaves
		// CANCEL_RESULT.
		result = Result.CANCEL_RESULT;
		// If a single panel returns false, the dialog stays open and the strategy is not
		// consulted.
		boolean cancelAllowed = panels.stream().allMatch((StandardDialogPanel p) -> p.mayBeCancelled());
		if (cancelAllowed) {
			if (cancelStrategy != null) {
				// The strategy receives the parent window and can keep the dialog open by
				// returning false.
				if (!cancelStrategy.cancelConfirmed(parent)) {
					return;
				}
			}
			setVisible(false);
		}
	}

	public void setCancelStrategy(DialogCancelStrategy cancelStrategy) {
		this.cancelStrategy = cancelStrategy;		
	}
	
	@Override
	public void dispose() {
		// Each panel is disposed in list order before the window's own resources are released.
		panels.forEach((StandardDialogPanel p) -> p.dispose());
		super.dispose();
	}

	/**
	 * Lets code outside the dialog, such as a panel holding it through setFrame, set the result
	 * directly.
	 */
	public void setDialogResult(Result result) {
		this.result = result;
	}

}
