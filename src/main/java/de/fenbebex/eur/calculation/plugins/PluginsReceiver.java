package de.fenbebex.eur.calculation.plugins;

import java.util.List;

/**
 * 
 * A service for components which use {@link EurPlugin}s
 * 
 *
 */
public interface PluginsReceiver {
	/**
	 * Receives the complete current list of plugins.
	 */
	void handleNewPlugins(List<EurPlugin> plugins);

}
