package de.fenbebex.eur.kernels;

import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.AccountListFactory;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.data.FileContext;
import de.fenbebex.eur.data.TempZipFileMissingException;
import de.fenbebex.kernel.AbstractKernel;
import de.fenbebex.xmltools.XmlObjectBuilder;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.logging.Logger;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Importiert eine Kontenliste aus der übergebenen Datei.
 *
 * <h1>Unterstützte Formate</h1>
 * Die Datei kann in Form einer "eur"-XML-Datei (Dateiendung .eur) vorliegen oder
 * in Form eines zip-komprimierten XML-Dokuments (Dateiendung .eux).
 * Dieses Objekt registriert sich beim {@link XmlObjectBuilder} für das Element
 * <em>accounts</em>.
 *
 * @param <T> Klasse der zu importierenden Kontenliste
 */
public class KernelImportAccounts<T extends Account> extends AbstractKernel<AccountList<T>> {

	private static final Logger log = Logger.getLogger(KernelImportAccounts.class.getName());

	private final String filename;
	private AccountList<T> accountList;

	private final Class<T> accountClass;

	/**
	 * Konstruiert und initialisiert den Kernel.
	 *
	 * @param filename Dateiname der zu importierenden Kontenliste.
	 * @param accountClass Klasse der zu importierenden Kontenliste.
	 */
	public KernelImportAccounts(String filename, Class<T> accountClass) {
		this.filename = filename;
		this.accountClass = accountClass;
	}

	/**
	 * Importiert die Kontenliste aus der übergebenen Datei.
	 *
	 * @return Gelesene Kontenliste.
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws XMLStreamException
	 */
	@Override
	public AccountList<T> work() throws FileNotFoundException, IOException, XMLStreamException {
		// All three handles start as null so the finally block closes only what was actually
		// opened, in reverse order of use.
		XMLStreamReader reader = null;
		FileContext context = null;
		FileInputStream fileInputStream = null;
		try {
			// Only the ".eux" suffix selects the zip path; every other name, including ".eur", is
			// read as plain UTF-8 XML.
			if (filename.endsWith(".eux")) {
				context = new FileContext(filename);
				Reader xmlReaderFromFileContext = context.getXMLDataStream();
				XMLInputFactory inputFactory = XMLInputFactory.newInstance();
				reader = inputFactory.createXMLStreamReader(xmlReaderFromFileContext);
			} else {
				XMLInputFactory inputFactory = XMLInputFactory.newInstance();
				fileInputStream = new FileInputStream(filename);
				InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, StandardCharsets.UTF_8);
				reader = inputFactory.createXMLStreamReader(inputStreamReader);
			}
			XmlObjectBuilder<KernelImportAccounts<T>> builder = new XmlObjectBuilder<>();
			// If the accounts element matches neither the requested class nor its list type,
			// accountList stays null and work() returns null.
			builder.putProcessor("accounts", (xmlreader, kernel) -> {
				log.finer("Found account list");
				if (accountClass == BookingAccount.class && AccountListFactory.isBookingAccountList(xmlreader)) {
					log.finer("-> Found booking account list");
					kernel.accountList = (AccountList<T>) AccountListFactory.readBookingAccountListFromXML(xmlreader);
				} else if (accountClass == TaxAccount.class && AccountListFactory.isTaxAccountList(xmlreader)) {
					log.finer("-> Found booking account list");
					kernel.accountList = (AccountList<T>) AccountListFactory.readTaxAccountListFromXML(xmlreader);
				}
			});
			// The processor writes into the kernel passed here, so this instance must be the one
			// whose accountList is returned.
			builder.processReader(reader, this, "eur");
			builder.dispose();
		} catch (TempZipFileMissingException e) {
			// Callers see a missing temporary zip file as an ordinary FileNotFoundException;
			// initCause keeps the original for logs.
			FileNotFoundException exception = new FileNotFoundException(e.getMessage());
			exception.initCause(e);
			throw exception;
		} finally {
			if (reader != null) {
				try {
					// A failure while closing the XML reader is only printed, so it cannot hide an
					// exception from the try block or stop the file from closing.
					reader.close();
				} catch (XMLStreamException ex) {
					ex.printStackTrace();
				}
			}
			// XMLStreamReader.close() schließt die zugrunde liegende Datei nicht.
			if (fileInputStream != null) {
				fileInputStream.close();
			}
			if (context != null) {
				context.close();
			}
		}
		return accountList;
	}

}
