/*
 * A pair of callbacks telling a listener that a toolbar was docked or undocked.
 */
package de.fenbebex.guitools;

public interface ToolbarDockingStateListener
{
	void toolbarDocked();
	void toolbarUndocked();
}
