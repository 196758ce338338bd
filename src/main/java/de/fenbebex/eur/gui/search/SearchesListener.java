/*
 * Callback that receives the provider whose searches changed.
 */
package de.fenbebex.eur.gui.search;

public interface SearchesListener {

	public void searchesChanged (SearchesProvider provider);

}
