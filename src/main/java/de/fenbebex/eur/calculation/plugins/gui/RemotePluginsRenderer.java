/*
 * Draws cells of the remote plugin table with the default look, and bolds a cell when its row's
 * loader reports that it is for the given business year. Row numbers arrive in view order and are
 * converted through the table's row sorter to index the same array the table model uses.
 */
package de.fenbebex.eur.calculation.plugins.gui;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.calculation.plugins.RemotePluginLoader;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class RemotePluginsRenderer extends DefaultTableCellRenderer {
	private final RemotePluginLoader[] remotePlugins;
	private final BusinessYear businessYear;
	
	public RemotePluginsRenderer(final RemotePluginLoader[] remotePlugins, final BusinessYear businessYear) {
		this.remotePlugins = remotePlugins;
		this.businessYear = businessYear;
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		JLabel label = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Without a business year nothing is highlighted.
		if (businessYear == null) {
			return label;
		}
		// The row is a view index. This relies on the table having a row sorter, which
		// RemotePluginSelectionPanel installs.
		int modelIndex = table.getRowSorter().convertRowIndexToModel(row);
		RemotePluginLoader pluginLoader = remotePlugins[modelIndex];
		// The panel registers this renderer for Object.class, so both the title and the date cell
		// of a matching row turn bold.
		if (pluginLoader.isForYear(businessYear)) {
			label.setFont(label.getFont().deriveFont(Font.BOLD));
		}
		return label;
	}

}
