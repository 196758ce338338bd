package de.fenbebex.eur.calculation.plugins;

import java.util.List;

/**
 * 
 * A listener to watch changes made on a list of {@link EurPlugin}s.
 * 
 *
 */
public interface PluginsListListener {

	/**
	 * 
	 * @param list
	 *            the new list which must not be altered
	 */
	void pluginsListHasChanged(List<EurPlugin> list);
}
