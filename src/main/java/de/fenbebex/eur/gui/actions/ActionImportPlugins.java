/*
 * Imports plugin definitions from a file the user chooses. After confirmation it either passes
 * them to a PluginsReceiver or appends them to the data center's plugin list. The plugins are
 * parsed with the open data center's booking and tax account lists, so they refer to its accounts.
 * The two-argument constructor delegates with a null receiver, which selects the data center path.
 * Read failures show an error dialog and leave both targets untouched.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.calculation.plugins.AbstractEurPlugin;
import de.fenbebex.eur.calculation.plugins.EurPlugin;
import de.fenbebex.eur.calculation.plugins.PluginsReceiver;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.FileContext;
import de.fenbebex.eur.data.FilenameExtensions;
import de.fenbebex.eur.gui.JesFileChooser;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.xmltools.AutoclosingXMLStreamReader;
import de.fenbebex.xmltools.XmlTools;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class ActionImportPlugins extends AbstractAction {

	private static final Logger log = Logger.getLogger(ActionImportPlugins.class.getName());

	/** Parent window. */
	private final Window parent;
	/** Receiver of plugins. */
	private final PluginsReceiver receiver;
	/** Underlying data storage. */
	private final DataCenter dataCenter;

	/**
	 * Creates an instance of this class.
	 * 
	 * @param parent
	 *            Parent window
	 * @param dataCenter
	 *            Underlying data storage
	 */
	public ActionImportPlugins(Window parent, DataCenter dataCenter) {
		this(parent, dataCenter, null);
	}

	/**
	 * Creates an instance of this class.
	 * 
	 * @param parent
	 *            Parent window
	 * @param dataCenter
	 *            Data center
	 * @param receiver
	 *            Receiver of plugins; may be <code>null</code>. Null means: add
	 *            plugins directly to data center.
	 */
	public ActionImportPlugins(Window parent, DataCenter dataCenter, PluginsReceiver receiver) {
		super(TextPool.getString("buttonImport"));
		this.parent = parent;
		this.dataCenter = dataCenter;
		this.receiver = receiver;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JesFileChooser d = new JesFileChooser(dataCenter);
		d.setFileFilter(FilenameExtensions.FILE_FILTER_PLUGIN_FILES);
		if (d.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
			String filename = d.getSelectedFile().getAbsolutePath();
			if (filename != null) {
				List<EurPlugin> newPluginsList = null;

				// Both resources share one try and are closed in reverse order: the reader first,
				// then the context.
				try (FileContext context = new FileContext(filename);
						AutoclosingXMLStreamReader reader = AutoclosingXMLStreamReader
								.createReader(context.getXMLDataStream())) {
					// Scan the whole document for the plugins list
					boolean hasNext;
					// The do-while tests the reader's current event before first advancing it,
					// then steps one event per round until the stream ends.
					do {
						if (reader.hasName() && reader.isStartElement() && XmlTools.isStartElement(reader, "plugins")) { //$NON-NLS-1$
							log.finer("Found plugins list");
							// Read plugin list
							newPluginsList = new ArrayList<>();
							// Reads until the matching end tag or the end of the stream; events
							// other than a plugin start are passed over here, and each plugin's
							// content is read by readFromXML.
							while (reader.hasNext()) {
								reader.next();
								if (XmlTools.isEndElement(reader, "plugins")) {
									break;
								} else if (XmlTools.isStartElement(reader, "plugin")) {
									log.finer("Plugin...");
									AbstractEurPlugin plugin = AbstractEurPlugin.readFromXML(reader,
											dataCenter.getBookingAccountList(), dataCenter.getTaxAccountList());
									// A plugin that readFromXML returns as null is left out, so
									// the count shown can be lower than the number of plugin
									// elements.
									if (null != plugin) {
										newPluginsList.add(plugin);
									}
								}
							}
						}
						// After the list, the outer loop keeps scanning to the end of the
						// document.
						hasNext = reader.hasNext();
						if (hasNext) {
							reader.next();
						}
					} while (hasNext);
				} catch (FileNotFoundException ex) {
					JOptionPane.showMessageDialog(parent, TextPool.getString("msgFileNotFound"),
							TextPool.getString("titleErrorMessage"), JOptionPane.ERROR_MESSAGE);
					return;
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(parent, TextPool.getString("msgReadError"),
							TextPool.getString("titleErrorMessage"), JOptionPane.ERROR_MESSAGE);
					return;
				}

				// A null list means no plugins element was found; an empty plugins element still
				// gives a list, so the user is asked to import 0 plugins.
				if (newPluginsList != null) {
					String message = String.format(TextPool.getString("msgPluginsRead"), newPluginsList.size());
					int res = JOptionPane.showConfirmDialog(parent, message,
							TextPool.getString("titleAboutToImportPlugins"), JOptionPane.YES_NO_OPTION);

					if (res == JOptionPane.YES_OPTION) {
						// With a receiver the data center is not touched here; otherwise the new
						// plugins follow the existing ones in file order and the combined list is
						// set back on the data center.
						if (receiver != null) {
							// Pass plugins
							receiver.handleNewPlugins(newPluginsList);
						} else {
							// Add to global plugins list
							// Get current plugins list
							List<EurPlugin> currentPluginsList = dataCenter.getPluginList();
							// Append new plugins
							currentPluginsList.addAll(newPluginsList);
							// Update data center
							dataCenter.setPluginList(currentPluginsList);
						}
					}
				} else {
					JOptionPane.showMessageDialog(parent, TextPool.getString("msgPluginsNotFound"),
							TextPool.getString("titleInformation"), JOptionPane.INFORMATION_MESSAGE);
				}
			}
		}
	}
}
