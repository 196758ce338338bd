/*
 * Round-trips plugins through XML in three ways. The bundled standard plugins are loaded and
 * checked for structure. A hand-built XMLPlugin is written to a temporary file inside the same eur
 * and plugins elements an export uses, then read back through PluginLoader. A large
 * PlainHTMLPlugin is written to memory and read back whole. A last test ties output type names to
 * the text pool.
 */
package de.fenbebex.eur.calculation.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.fenbebex.eur.calculation.PodOutputType;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.xmltools.AutoclosingXMLStreamReader;
import de.fenbebex.xmltools.AutoclosingXMLStreamWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Plugin files as PluginLoader reads them: the standard plugins the program ships, and a file as
 * the plugin export writes it.
 */
public class XMLPluginFileTest {

	/**
	 * JUnit creates a fresh folder before each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder ();

	@Test
	public void everyStandardPluginLoadsIntoAnXmlPluginWithItsSums () {
		List<PluginLoader> loaders = StandardPluginsProvider.getStandardPlugins ();
		// The number of bundled plugins is pinned, so adding or removing one means changing this
		// count.
		assertEquals (16, loaders.size ());
		for (PluginLoader loader : loaders) {
			EurPlugin plugin = loader.getPlugin ();
			assertTrue (loader.getPluginTitle (), plugin instanceof XMLPlugin);
			assertEquals (loader.getPluginTitle (), plugin.getPluginTitle ());
			List<XMLPluginSnippet> sums = ((XMLPlugin) plugin).getSnippetsList ();
			// The last sum of every standard plugin must be the one named Ergebnis.
			assertEquals ("Ergebnis", sums.get (sums.size () - 1).getDisplayVariableName ());
			for (XMLPluginSnippet sum : sums) {
				assertTrue (sum.getDisplayVariableName (), !sum.getXMLPluginCalculationElementList ().isEmpty ());
				for (AbstractXMLPluginCalculationElement element : sum.getXMLPluginCalculationElementList ()) {
					if (element instanceof XMLPluginSnippetAsCalculationElement) {
						// A snippet used as an element must be resolved to its sum, not left null.
						assertNotNull (sum.getDisplayVariableName (), ((XMLPluginSnippetAsCalculationElement) element).getSnippet ());
					}
				}
			}
		}
	}

	@Test
	public void elementOverIncomingAccountsStaysSoInTheFile () throws Exception {
		XMLPluginCalculationElement element = new XMLPluginCalculationElement ();
		element.setOutputType (PodOutputType.AMOUNT);
		element.setBookingAccountSelectionType (AccountSelectionType.INCOMING, false);
		element.setTaxAccountSelectionType (AccountSelectionType.OUTGOING);
		XMLPluginSnippet sum = new XMLPluginSnippet ("Einnahmen");
		sum.getXMLPluginCalculationElementList ().add (element);
		XMLPlugin plugin = new XMLPlugin ("Einnahmen");
		plugin.getSnippetsList ().add (sum);

		// as the plugin export writes it
		File file = tmp.newFile ("plugins.eup");
		// The writer is declared after the stream, so try-with-resources closes the writer first
		// and flushes it while the stream is still open.
		try (FileOutputStream out = new FileOutputStream (file);
				AutoclosingXMLStreamWriter writer = AutoclosingXMLStreamWriter.createWriter (out)) {
			writer.writeStartDocument ("UTF-8", "1.0");
			writer.writeStartElement ("eur");
			writer.writeStartElement ("plugins");
			plugin.writeToXML (writer);
			writer.writeEndElement ();
			writer.writeEndElement ();
			writer.writeEndDocument ();
		}
		XMLPlugin read = (XMLPlugin) new PluginLoader ("", file.toURI ().toURL ()).getPlugin ();

		AbstractXMLPluginCalculationElement readElement = read.getSnippetsList ().get (0).getXMLPluginCalculationElementList ().get (0);
		// Pins the pod string of the built element before comparing it with the one read back, so
		// both a changed format and a lost account selection fail.
		assertEquals ("+(<@ ACCOUNT:INCOMING TAXACCOUNT:OUTGOING RESULT:AMOUNT @>)", element.getCalculationPodString ());
		assertEquals (element.getCalculationPodString (), readElement.getCalculationPodString ());
	}

	@Test
	public void aLargeHtmlPluginReadsBackWhole () throws Exception {
		// 2000 repeated paragraphs make a text large enough for a reader to split; the coalescing
		// factory used by createReader hands it over as one event.
		String contents = "<html><body>" + "<p>Umsatz: <@ ACCOUNT:ALL TAXACCOUNT:ALL RESULT:AMOUNT @></p>\n".repeat (2000) + "</body></html>";
		ByteArrayOutputStream out = new ByteArrayOutputStream ();
		try (AutoclosingXMLStreamWriter writer = AutoclosingXMLStreamWriter.createWriter (out)) {
			new PlainHTMLPlugin ("Groß", new StringBuilder (contents)).writeToXML (writer);
		}
		try (AutoclosingXMLStreamReader reader = AutoclosingXMLStreamReader.createReader (new ByteArrayInputStream (out.toByteArray ()))) {
			// nextTag skips to the first start element, which is the plugin element written above.
			reader.nextTag ();
			assertEquals (contents, AbstractEurPlugin.readFromXML (reader, null, null).getPluginContents (null, null).toString ());
		}
	}

	@Test
	public void outputTypesAreNamedAfterTheirTaxSide () {
		// the names offered in the element editor; incoming tax accounts hold the output tax
		assertEquals (TextPool.getString ("accountTypeTaxIncoming"), PodOutputType.TAX_INCOMING.toString ());
		assertEquals (TextPool.getString ("accountTypeTaxOutgoing"), PodOutputType.TAX_OUTGOING.toString ());
	}
}
