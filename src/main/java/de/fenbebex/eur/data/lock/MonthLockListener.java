/*
 * Receives a month number and its lock state from MonthLockManager.
 */
package de.fenbebex.eur.data.lock;

public interface MonthLockListener
	{
	public void lockHasChanged(final int month, boolean newLockState);
	}
