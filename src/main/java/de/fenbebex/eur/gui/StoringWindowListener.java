package de.fenbebex.eur.gui;

import de.fenbebex.eur.data.SettingsManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

/**
 * Uses {@code ComponentEvent}s, {@code ComponentListeners} to store location and
 * size of a component in a {@code SettingsManager} object. Assumes that position
 * means the upper left corner position.
 */
public class StoringWindowListener implements ComponentListener
{
	/**
	 * Both the manager and the key must be set for a value to be stored; otherwise events are
	 * ignored.
	 */
	private String keyLocation;
	private SettingsManager settingsManagerLocation;
	private SettingsManager settingsManagerSize;
	private String keySize;
	/**
	 * Starts false, so moves and resizes made during setup are not stored until the component is
	 * first shown.
	 */
	private boolean isShowing;
	private final Component component;

	public StoringWindowListener(Component component)
	{
		this.component = component;
	}
	
	/**
	 * A method to define what is going to change.
	 * 
	 * @param settingsManager
	 * @param key the identifying key for this value
	 */
	public void setLocationStorage(SettingsManager settingsManager, String key)
	{
		settingsManagerLocation = settingsManager;
		keyLocation = key;
	}
	
	/**
	 * A method to define what is going to change.
	 * 
	 * @param settingsManager
	 * @param key the identifying key for this value
	 */
	public void setSizeStorage(SettingsManager settingsManager, String key)
	{
		settingsManagerSize = settingsManager;
		keySize = key;
	}
	
	@Override
	public void componentHidden(ComponentEvent e)
	{
		isShowing = false;
	}
	
	@Override
	public void componentMoved(ComponentEvent e)
	{
		if (settingsManagerLocation != null && keyLocation != null && isShowing)
		{
			Point location = component.getLocation();
			settingsManagerLocation.putValue(keyLocation, location);
		}
	}
	
	@Override
	public void componentResized(ComponentEvent e)
	{
		if (settingsManagerSize != null && keySize != null && isShowing)
		{
			Dimension size = component.getSize();
			settingsManagerSize.putValue(keySize, size);
		}
	}
	
	@Override
	public void componentShown(ComponentEvent e)
	{
		// this is the main reason for existence of this class
		// if window is not shown, all storage requests are skipped
		// this removes a lot of conditions from code in implementing classes
		isShowing = true;
	}
	
	public void restoreSize()
	{
		// Restoring always reads from the global SettingsManager instance, not the manager given
		// to setSizeStorage, and a null key is passed on as it is.
		Dimension importrelationWindowSize = SettingsManager.getInstance().getDimensionValue(keySize);
		if (importrelationWindowSize != null)
			component.setSize(importrelationWindowSize);
	}
	
	public void restoreLocation()
	{
		// Likewise reads from the global instance; nothing changes when no location is stored.
		Point importrelationWindowPos = SettingsManager.getInstance().getPointValue(keyLocation);
		if (importrelationWindowPos != null)
			component.setLocation(importrelationWindowPos);
	}
}
