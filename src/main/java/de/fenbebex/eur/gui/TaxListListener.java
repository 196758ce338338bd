package de.fenbebex.eur.gui;

import de.fenbebex.eur.data.TaxList;

/**
 * Interface for tax list objects. In case of data changes the installed DataCenter
 * class will tell this listeners that the tax list has changed.
 */
public interface TaxListListener {

	/**
	 * Receives the new tax list, which may be null.
	 */
	public void taxListHasChanged(TaxList taxList);

}
