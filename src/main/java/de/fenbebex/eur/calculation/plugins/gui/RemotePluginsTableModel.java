/*
 * Presents the loader array as a read-only table with two columns, plugin title and date, and
 * localized headers. Row i is array element i, so row order is the array order set by the caller.
 */
package de.fenbebex.eur.calculation.plugins.gui;

import de.fenbebex.eur.calculation.plugins.RemotePluginLoader;
import de.fenbebex.eur.gui.TextPool;

import javax.swing.table.AbstractTableModel;

class RemotePluginsTableModel extends AbstractTableModel {
	private final RemotePluginLoader[] remotePlugins;

	public RemotePluginsTableModel(final RemotePluginLoader[] remotePlugins) {
		this.remotePlugins = remotePlugins;
	}

	@Override
	public int getRowCount() {
		return remotePlugins.length;
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		RemotePluginLoader plugin = remotePlugins[rowIndex];
		switch (columnIndex) {
		case 0:
			return plugin.getPluginTitle();
		case 1:
			// The date is returned as a string, so sorting on this column compares text rather
			// than dates.
			return plugin.getDate().toString();
		}
		// Any column index other than 0 or 1 yields null; getColumnName likewise falls back to an
		// empty header.
		return null;
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
		case 0:
			return TextPool.getString("labelPluginTitle");
		case 1:
			return TextPool.getString("labelPluginDate");
		}
		return "";
	}
}
