package de.fenbebex.eur.gui;

/**
 * A listener that can be attached to classes that manage general data and provide
 * manipulation tools for them.<p>
 * The listener may be attached to the provider of the general data, so that the listener
 * will be notified each time anyone changes the general data values.
 */
public interface GeneralDataListener
{
	/**
	 * Performs actions to keep the UI up to date when general data has changed,
	 * e.g. to reload the table model.
	 */
	public void generalDataChanged();
}
