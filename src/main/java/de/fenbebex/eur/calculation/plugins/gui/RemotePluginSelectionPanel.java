/*
 * Lets the user pick plugins from a remote catalogue. The constructor fetches loaders from a URL,
 * sorts them and builds a table above a read-only HTML description pane. Selecting rows fills the
 * pane with each selected plugin's title and description. saveDialogData turns the selected
 * loaders into plugins, and getSelectedPlugins hands them out afterwards. This panel, its table
 * model and its renderer all share the one sorted remotePlugins array, and they map view rows back
 * to array indices through the table's row sorter.
 */
package de.fenbebex.eur.calculation.plugins.gui;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.calculation.plugins.EurPlugin;
import de.fenbebex.eur.calculation.plugins.RemotePluginLoader;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.io.FileNotFoundException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.table.TableRowSorter;

import net.nextencia.dj.swingsuite.SwingSuiteUtilities;

public class RemotePluginSelectionPanel extends AbstractStandardDialogPanel {
	private final Window parent;
	private final URL url;
	/**
	 * Sorted once and then read by index everywhere: model row i is remotePlugins[i] in this
	 * panel, the table model and the renderer.
	 */
	final RemotePluginLoader[] remotePlugins;
	/**
	 * Stays null until saveDialogData runs.
	 */
	private List<EurPlugin> result;
	private JTable pluginsDisplay;
	private JTextPane pluginDescriptionDisplay;
	/**
	 * May be null, in which case the renderer draws every row in the plain font.
	 */
	final BusinessYear businessYear;

	public RemotePluginSelectionPanel(final Window parent, final URL url, final BusinessYear businessYear) throws FileNotFoundException {
		this.parent = parent;
		this.url = url;
		this.businessYear = businessYear;
		this.remotePlugins = RemotePluginLoader.getPluginsFromURL(this.url);
		// The user sees the error dialog before the exception is thrown, so callers only need to
		// abandon the panel; no components have been built at this point.
		if (null == this.remotePlugins) {
			JOptionPane.showMessageDialog(this.parent, TextPool.getString("msgRemotePluginsConnectionError"),
					TextPool.getString("titleErrorMessage"), JOptionPane.ERROR_MESSAGE);
			throw new FileNotFoundException();
		}
		// The comparator compares p2 to p1, which gives descending title order, e.g. "Beta" is
		// listed before "Alpha". Sorting happens before the model is built so the table starts in
		// this order.
		Arrays.sort(remotePlugins, (p1, p2) -> p2.getPluginTitle().compareTo(p1.getPluginTitle()));
		createComponentTree();
	}
	
	private void createComponentTree() {
		final JPanel listPanel = new JPanel(new BorderLayout());
		RemotePluginsTableModel model = new RemotePluginsTableModel(remotePlugins);
		pluginsDisplay = new JTable(model);
		// The sorter lets the user reorder rows by clicking headers, so view row numbers no longer
		// match array indices and every lookup must convert through it.
		pluginsDisplay.setRowSorter(new TableRowSorter<>(model));
		pluginsDisplay.setDefaultRenderer(Object.class, new RemotePluginsRenderer(remotePlugins, businessYear));
		listPanel.add(BorderLayout.CENTER, new JScrollPane(pluginsDisplay));
		listPanel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleRemotePluginsList")));
		
		final JPanel descPanel = new JPanel(new BorderLayout());
		pluginDescriptionDisplay = new JTextPane();
		pluginDescriptionDisplay.setEditable(false);
		pluginDescriptionDisplay.setContentType("text/html");
		descPanel.add(BorderLayout.CENTER, new JScrollPane(pluginDescriptionDisplay));
		descPanel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleRemotePluginDescription")));
		
		final JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, listPanel, descPanel);
		splitPane.setOneTouchExpandable(true);
		splitPane.setResizeWeight(0.5);
		splitPane.setDividerLocation(0.5);
		
		setLayout(new BorderLayout());
		add(BorderLayout.CENTER, splitPane);
		
		// Each selection change rebuilds the whole description from the current selection, with a
		// blank line between entries. Moving the caret to 0 scrolls the pane back to the first
		// entry.
		pluginsDisplay.getSelectionModel().addListSelectionListener(e -> {
			String description = getSelectedPluginLoaders().filter(plugin -> plugin != null)
					.map(this::getPluginDescriptionHTML)
					.collect(Collectors.joining("<br><br>"));
			pluginDescriptionDisplay.setText("<html>" + description + "</html>");
			pluginDescriptionDisplay.setCaretPosition(0);
		});
		
		this.setPreferredSize(new Dimension(600, 400));
	}
	
	private String getPluginDescriptionHTML(final RemotePluginLoader plugin) {
		return "<b>" + plugin.getPluginTitle() + "</b><br>" + plugin.getDescription();
	}

	@Override
	public void dialogOpens() {
		SwingSuiteUtilities.autoFitTableColumn(pluginsDisplay, 0, Integer.MAX_VALUE);
	}

	@Override
	public void saveDialogData() {
		// Each selected loader is asked for its plugin here. A loader that returns null produces
		// an error dialog naming its title and is left out, so the result can be shorter than the
		// selection or empty.
		List<RemotePluginLoader> selectedPlugins = getSelectedPluginLoaders().collect(Collectors.toList());
		result = new ArrayList<>(selectedPlugins.size());
		for (RemotePluginLoader pluginLoader : selectedPlugins) {
			EurPlugin plugin = pluginLoader.getPlugin();
			if (plugin != null) {
				result.add(plugin);
			} else {
				final String message = String.format(TextPool.getString("msgRemotePluginLoadError"), pluginLoader.getPluginTitle());
				JOptionPane.showMessageDialog(parent, message, TextPool.getString("titleErrorMessage"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	@Override
	public String getTitle() {
		return TextPool.getString("titleRemotePlugins");
	}
	
	/**
	 * Returns null if saveDialogData has not run yet.
	 */
	public List<EurPlugin> getSelectedPlugins() {
		return result;
	}
	
	/**
	 * Selected view rows are converted to model indices and then to array elements, keeping the
	 * order of the selected view rows.
	 */
	private Stream<RemotePluginLoader> getSelectedPluginLoaders() {
		return Arrays.stream(pluginsDisplay.getSelectedRows())
				.map(pluginsDisplay.getRowSorter()::convertRowIndexToModel)
				.mapToObj(i -> remotePlugins[i]);
	}
}
