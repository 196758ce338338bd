/*
 * Groups child StandardDialogPanel objects into one panel whose components stack vertically inside
 * a PushUpPanel wrapper. Opening, saving, OK action and cancel checks are forwarded to the
 * children in insertion order, so the group acts as a single panel in a StandardDialog.
 */
package de.fenbebex.guitools;

import java.util.Collection;
import java.util.LinkedList;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * A StandardDialogPanel that contains a stack (vertical sequence) of child
 * StandardDialogPanels.
 * 
 *
 */
public class StandardDialogStackPanel implements StandardDialogPanel
{
	private String title;
	private PushUpPanel pushUpPanel;
	private JPanel contentsPanel;
	private Collection<StandardDialogPanel> panels = new LinkedList<StandardDialogPanel>();
	
	public StandardDialogStackPanel()
	{
		this.contentsPanel = new JPanel();
		this.pushUpPanel = new PushUpPanel( contentsPanel );
		// The contents panel starts empty; children are added later through addPanel.
		this.contentsPanel.setLayout( new BoxLayout( this.contentsPanel, BoxLayout.Y_AXIS ) );
	}
	
	public StandardDialogStackPanel( String title )
	{
		this();
		this.title = title;
	}
	
	/**
	 * Keeps the child list and the visible column in step; removePanel undoes both.
	 */
	public void addPanel( StandardDialogPanel panel )
	{
		panels.add( panel );
		contentsPanel.add( panel.getComponent() );
	}
	
	public void removePanel( StandardDialogPanel panel )
	{
		panels.remove( panel );
		contentsPanel.remove( panel.getComponent() );
	}
	
	@Override
	public void dialogOpens()
	{
		for ( StandardDialogPanel panel : panels )
			panel.dialogOpens();
	}

	@Override
	public void saveDialogData()
	{
		for ( StandardDialogPanel panel : panels )
			panel.saveDialogData();
	}

	@Override
	public JPanel getComponent()
	{
		return pushUpPanel;
	}

	@Override
	public String getTitle()
	{
		return title;
	}

	@Override
	public void setOkAction( Action okAction )
	{
		for ( StandardDialogPanel panel : panels )
			panel.setOkAction( okAction );
	}

	@Override
	public void dispose()
	{
		// nothing to do
	}

	/**
	 * Allows closing only when no child objects, so an empty stack returns true.
	 */
	@Override
	public boolean mayBeCancelled()
	{
		for ( StandardDialogPanel panel : panels )
			if ( !panel.mayBeCancelled() )
				return false;
		return true;
	}
}
