package de.fenbebex.eur.gui.search;

import java.util.List;

public interface SearchesProvider  {

	/**
	 * Get all searches from this provider.
	 * @return A list of all available searches.
	 */
	List<SavedSearch> getSearches();

	/**
	 * Register a new search.
	 * @param search The new search to add.
	 */
	void addSearch (SavedSearch search);

	/**
	 * Removes a search from the provider manually.
	 * @param title The name of the search to remove.
	 */
	void removeSearch (String title);

	/**
	 * Clears all searches.
	 */
	void clearSearches();

	/**
	 * There is no remove method, so a listener stays registered for the life of the provider.
	 */
	void addSearchesListener (SearchesListener listener);

}
