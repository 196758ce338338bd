/*
 * Imports payment templates from a file the user chooses and, after confirmation, appends them to
 * the open file's template list. actionPerformed reads the XML only up to the first
 * receipttemplates element and filters the result through accepts. It reports how many templates
 * remain and, on Yes, converts the split templates' payments against the current account lists
 * before passing them to addTemplates. accepts and addTemplates are protected hooks a subclass can
 * override; by default every template is kept and appended.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.FileContext;
import de.fenbebex.eur.data.FilenameExtensions;
import de.fenbebex.eur.gui.JesFileChooser;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.ReceiptTemplate;
import de.fenbebex.eur.receipt.ReceiptTemplateList;
import de.fenbebex.eur.receipt.SplitReceiptTemplate;
import de.fenbebex.xmltools.AutoclosingXMLStreamReader;
import de.fenbebex.xmltools.XmlTools;

import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ActionImportPaymentTemplates extends AbstractAction {

	private static final Logger log = Logger.getLogger(ActionImportPaymentTemplates.class.getName());

	/** Parent window. */
	private final JFrame parent;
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
	public ActionImportPaymentTemplates(JFrame parent, DataCenter dataCenter) {
		super(TextPool.getString("menuImportExportPaymentTemplates"));
		this.parent = parent;
		this.dataCenter = dataCenter;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JesFileChooser d = new JesFileChooser(dataCenter);
		d.setFileFilter(FilenameExtensions.FILE_FILTER_PAYMENT_TEMPLATE_FILES);
		if (d.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
			String filename = d.getSelectedFile().getAbsolutePath();
			if (filename != null) {
				List<ReceiptTemplate> importedPaymentTemplatesList = null;
				// The reader is closed before the context, since the inner try ends first.
				try (FileContext context = new FileContext(filename)) {

					try (AutoclosingXMLStreamReader reader = AutoclosingXMLStreamReader
							.createReader(context.getXMLDataStream())) {

						// Stops at the first receipttemplates start element, and later ones are
						// not read. Without one the list stays null and the user is told that no
						// templates were found.
						while (reader.hasNext()) {
							reader.next();
							if (XmlTools.isStartElement(reader, "receipttemplates")) {
								// Read payment templates
								log.finer("Found payments templates list");
								importedPaymentTemplatesList = XmlTools.readObjectListFromXML(reader,
										ReceiptTemplate::readFromXML, "receipttemplates", "paymenttemplate");
								break;
							}
						}
					}
				} catch (FileNotFoundException ex) {
					JOptionPane.showMessageDialog(parent, TextPool.getString("msgFileNotFound"),
							TextPool.getString("titleErrorMessage"), JOptionPane.ERROR_MESSAGE);
					return;
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(parent, TextPool.getString("msgGeneralDataReadError"),
							TextPool.getString("titleErrorMessage"), JOptionPane.ERROR_MESSAGE);
					return;
				}

				if (importedPaymentTemplatesList != null) {
					// Filtering runs before counting, so the confirmation shows only the templates
					// that will be added; with the default accepts the count equals the number
					// read.
					importedPaymentTemplatesList.removeIf(template -> !accepts(template));
					String message = String.format(TextPool.getString("msgPaymentTemplatesRead"),
							importedPaymentTemplatesList.size());
					int res = JOptionPane.showConfirmDialog(parent, message,
							TextPool.getString("titleAboutToImportPaymentTemplates"), JOptionPane.YES_NO_OPTION);

					if (res == JOptionPane.YES_OPTION) {
						// Split templates are read with payments that still wait for the account
						// lists; the added ones take the open file's lists, as when a whole file is read.
						SplitReceiptTemplate.convertPayments(importedPaymentTemplatesList, dataCenter.getBookingAccountList(),
								dataCenter.getTaxAccountList());
						addTemplates(importedPaymentTemplatesList);
					}
				} else {
					JOptionPane.showMessageDialog(parent, TextPool.getString("msgPaymentTemplatesNotFound"),
							TextPool.getString("titleInformation"), JOptionPane.INFORMATION_MESSAGE);
				}
			}
		}
	}

	/**
	 * Tells whether an imported template is counted and added; all are.
	 */
	protected boolean accepts(ReceiptTemplate template) {
		return true;
	}

	/**
	 * Appends the confirmed templates to the file's template list.
	 */
	protected void addTemplates(List<ReceiptTemplate> templates) {
		// Appends in the order read, after any templates already present, then signals the change
		// once for the whole batch.
		ReceiptTemplateList templateList = dataCenter.getReceiptTemplateList();
		for (ReceiptTemplate template : templates) {
			templateList.add(template);
		}
		dataCenter.dataChanged();
	}
}
