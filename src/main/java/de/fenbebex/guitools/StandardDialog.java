/*
 * A modal Swing dialog that lays out a list of StandardDialogPanel objects above an OK button and
 * an optional Cancel button. Panels come in through the constructors, addPanel and startNewTab,
 * but they only become components on the first setVisible call. At that point they are stacked in
 * one column, split into tabs at startNewTab markers, or given one tab each. OK asks every panel
 * to save and records OK_RESULT. Cancel, Escape and the window close box all go through
 * closeDialog, which hides the dialog only if every panel agrees. Callers read getResult after the
 * modal setVisible(true) returns.
 */
package de.fenbebex.guitools;

import de.fenbebex.eur.gui.TextPool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagLayout;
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
 * A Swing dialog box with standard OK and Cancel buttons arranged at the bottom.
 * When the OK button is pressed, the data on all panels are saved and the dialog box closed.
 * 
 */
public class StandardDialog extends JDialog
{
	public static final int OK_RESULT = 1;
	public static final int CANCEL_RESULT = 2;
	
	public final static int BUTTONS_OK_CANCEL = 1;
	public final static int BUTTONS_OK = 2;
	
	public final static int ARRANGE_STACKED = 1;
	public final static int ARRANGE_TABBED = 2;
	
	/**
	 * Panels in insertion order; this order sets the layout and the order of the open, save and
	 * dispose calls, and it may include StartNewTabPanel markers.
	 */
	private List<StandardDialogPanel> panels = new ArrayList<StandardDialogPanel>();

	private JButton okButton;
	private Action okAction;
	
	private int arrangement = ARRANGE_STACKED;
	
	private int buttons = BUTTONS_OK_CANCEL;
	/**
	 * Starts as CANCEL_RESULT, so closing without OK reports cancel; only the OK action sets
	 * OK_RESULT.
	 */
	private int result = CANCEL_RESULT;
	
	/**
	 * Set once the first setVisible call has built the layout, so later calls only show or hide,
	 * and panels added afterwards are never placed.
	 */
	private boolean dialogSetupDone;
	/**
	 * Set by startNewTab so that ARRANGE_STACKED groups the panels into tabs.
	 */
	private boolean stackedArrangementUsesTabs;
	
	private Frame parent;
	
	/**
	 * Marker put into the panel list by startNewTab; it carries only a tab title, has no component
	 * and never blocks closing.
	 */
	private static class StartNewTabPanel implements StandardDialogPanel
	{
		private String title;
		
		public StartNewTabPanel( String title )
		{
			this.title = title;
		}
		
		public void dialogOpens()
		{
			// do nothing
		}

		public void saveDialogData()
		{
			// do nothing
		}
		
		public Component getComponent()
		{
			return null;
		}
		
		@Override
		public String getTitle()
		{
			return title;
		}
		
		public void setOkAction( Action okAction )
		{
			// do nothing
		}
		
		public void dispose()
		{
			// do nothing
		}
		
		public boolean mayBeCancelled()
		{
			return true;
		}
	};
	
	public StandardDialog( Frame parent, String title )
	{
		this( parent, title, BUTTONS_OK_CANCEL );
		this.parent = parent;
	}
	
	/**
	 * Buttons and close handling are built right away; Enter triggers OK through the root pane's
	 * default button, and Escape cancels.
	 */
	public StandardDialog( Frame parent, String title, int buttons )
	{
		super( parent, title );
		setModal( true );
		this.buttons = buttons;
		createComponentTree();
		addCancelByEscapeKey();
		getRootPane().setDefaultButton( okButton );
	}
	
	public StandardDialog( Frame parent, String title, StandardDialogPanel panel )
	{
		this( parent, title );
		this.panels.add( panel );
	}
	
	public StandardDialog( Frame parent, String title, int buttons, StandardDialogPanel panel )
	{
		this( parent, title, buttons );
		this.panels.add( panel );
	}
	
	public StandardDialog( Frame parent, String title, List<StandardDialogPanel> panels )
	{
		this( parent, title );
		this.panels.addAll( panels );
	}
	
	public StandardDialog( Frame parent, String title, int buttons, List<StandardDialogPanel> panels )
	{
		this( parent, title, buttons );
		this.panels.addAll( panels );
	}
	
	private void createComponentTree()
	{
		this.setLayout( new BorderLayout( 0, 10 ) );
				
		// bottom button panel
		JPanel buttonPanel = new JPanel( new FlowLayout( FlowLayout.CENTER ) );
		// Every panel saves before the dialog hides, so getResult already holds OK_RESULT when the
		// modal setVisible call returns.
		this.okAction = new AbstractAction( TextPool.getString( "buttonOk" ) )
		{
			public void actionPerformed( ActionEvent e )
			{
				for (StandardDialogPanel sdp : panels)
					sdp.saveDialogData();
				result = OK_RESULT;
				setVisible( false );
			}
		};
		this.okButton = new JButton( this.okAction );
		buttonPanel.add( this.okButton );
		// With BUTTONS_OK there is no Cancel button, but Escape and the close box still reach
		// closeDialog.
		if ( buttons == BUTTONS_OK_CANCEL )
		{
			buttonPanel.add( new JButton( new AbstractAction( TextPool.getString("buttonCancel") )
			{
				public void actionPerformed( ActionEvent e )
				{
					closeDialog();
				}
			} ) );
		}
		this.add( BorderLayout.SOUTH, buttonPanel );
		
		// The window must not hide itself on close, so the listener below can route closing
		// through closeDialog and its veto.
		setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
		addWindowListener (new WindowAdapter()
		{
			 public void windowClosing (WindowEvent e)
			 {
				 closeDialog();
			 }
		});
	}
	
	public int getArrangement()
	{
		return arrangement;
	}
	
	public void setArrangement( int arrangement )
	{
		this.arrangement = arrangement;
	}
	
	public void addPanel( StandardDialogPanel panel )
	{
		this.panels.add( panel );
	}
	
	public void startNewTab( String title )
	{
		this.panels.add( new StartNewTabPanel(title) );
		this.stackedArrangementUsesTabs = true;
	}
	
	/**
	 * Each call hands the OK action to every panel again and builds the layout only once. It
	 * notifies panels through dialogOpens before showing, because the modal super call blocks
	 * until the dialog is hidden.
	 */
	public void setVisible( boolean visibility )
	{
		for (StandardDialogPanel sdp : panels)
		{
			sdp.setOkAction( this.okAction );
		}
		
		if ( !dialogSetupDone )
		{
			if ( arrangement == ARRANGE_STACKED )
			{
				// Panels between markers share one tab. For [startNewTab X, A, B, startNewTab Y,
				// C], marker X only sets the title since y is 0. A and B fill rows 0 and 1. Marker
				// Y then closes tab X with a glue row at 2, and C lands in tab Y after the loop.
				if ( this.stackedArrangementUsesTabs )
				{
					JTabbedPane tabbedPane = new JTabbedPane();
					tabbedPane.setTabLayoutPolicy( JTabbedPane.SCROLL_TAB_LAYOUT );
					GridBagLayout gbl = new GridBagLayout();
					JPanel currentPanelStack = new JPanel( gbl );
					int y = 0;
					String title = "";
					for (StandardDialogPanel sdp : panels)
					{
						if ( sdp instanceof StartNewTabPanel )
						{
							if ( y > 0 )
							{
								// limit the current panelStack to the minimum size needed
								GuiTools.addComponent( currentPanelStack, gbl, Box.createGlue(), 0, y++, 1, 1, 1.0, 1.0 );
								tabbedPane.addTab( title, currentPanelStack );
								gbl = new GridBagLayout();
								currentPanelStack = new JPanel( gbl );
								y = 0;
							}
							title = sdp.getTitle();
						}
						else
						{
							// Panel rows pass 0.0 as the last argument while the glue row passes
							// 1.0, so the glue takes the spare height.
							GuiTools.addComponent( currentPanelStack, gbl, sdp.getComponent(), 0, y++, 1, 1, 1.0, 0.0 );
							if ( y == 1 && title == null )
								title = sdp.getTitle();
						}
					}
					if ( y > 0 )
					{
						// limit the current panelStack to the minimum size needed
						GuiTools.addComponent( currentPanelStack, gbl, Box.createGlue(), 0, y++, 1, 1, 1.0, 1.0 );
						tabbedPane.addTab( title, currentPanelStack );
					}
					add( BorderLayout.CENTER, tabbedPane );
				}
				else
				{
					GridBagLayout gbl = new GridBagLayout();
					JPanel panelStack = new JPanel( gbl );					
					int y = 0;
					for (StandardDialogPanel sdp : panels)
					{
						// Without tabs every panel passes 1.0 there, so the panels share the spare
						// height among themselves.
						GuiTools.addComponent( panelStack, gbl, sdp.getComponent(), 0, y++, 1, 1, 1.0, 1.0 );
					}
					add( BorderLayout.CENTER, panelStack );
				}
			}			
			// Markers are skipped here; each real panel becomes its own tab, titled by getTitle,
			// with a glue row below it.
			if ( arrangement == ARRANGE_TABBED )
			{
				JTabbedPane tabbedPane = new JTabbedPane();
				for (StandardDialogPanel sdp : panels)
				{
					if ( !(sdp instanceof StartNewTabPanel) )
					{
						GridBagLayout gbl = new GridBagLayout();
						JPanel panel = new JPanel( gbl );
						GuiTools.addComponent( panel, gbl, sdp.getComponent(), 0, 0, 1, 1, 1.0, 0.0 );
						GuiTools.addComponent( panel, gbl, Box.createGlue(), 0, 1, 1, 1, 1.0, 1.0 );
						tabbedPane.addTab( sdp.getTitle(), panel );
					}
				}
				add( BorderLayout.CENTER, tabbedPane );
			}
			
			// The packed size becomes the minimum size, so the dialog cannot shrink below what its
			// panels need; it is then centred over the parent.
			pack();
			setMinimumSize( getSize() );
			setLocationRelativeTo( parent );
			
			this.dialogSetupDone = true;
		}
		
		if ( visibility )
		{
			for (StandardDialogPanel sdp : panels)
			{
				sdp.dialogOpens();
			}
		}
		
		super.setVisible( visibility );
	}
	
	public int getResult()
	{
		return this.result;
	}

	/**
	 * Escape, pressed anywhere inside the dialog, runs the cancel action through the root pane's
	 * input and action maps.
	 */
	private void addCancelByEscapeKey()
	{
		String CANCEL_ACTION_KEY = "CANCEL_ACTION_KEY";
		int noModifiers = 0;
		KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, noModifiers, false);
		InputMap inputMap = getRootPane().getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
		inputMap.put( escapeKey, CANCEL_ACTION_KEY );
		AbstractAction cancelAction = new AbstractAction() {  
			public void actionPerformed( ActionEvent e )
			{
				result = CANCEL_RESULT;
				closeDialog();
			}
		};
		getRootPane().getActionMap().put(CANCEL_ACTION_KEY, cancelAction);
	}
	
	/**
	 * A panel that returns false from mayBeCancelled keeps the dialog open, and the check stops at
	 * the first refusal.
	 */
	private void closeDialog()
	{
		for (StandardDialogPanel sdp : panels)
		{
			if (!sdp.mayBeCancelled())
				return;
		}
		this.setVisible( false );
	}
	
	@Override
	public void finalize() throws Throwable
	{
		if ( isDisplayable() )
			dispose();
		super.finalize();
	}
	
	/**
	 * Panels are disposed in list order, markers included, before the window itself.
	 */
	@Override
	public void dispose()
	{
		for (StandardDialogPanel sdp : panels)
			sdp.dispose();
		super.dispose();
	}
}
