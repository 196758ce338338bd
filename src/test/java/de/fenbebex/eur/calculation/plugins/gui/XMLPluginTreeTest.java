/*
 * Tests the static checks of XMLPluginTree and the XML round trip of a calculation element. The
 * first two tests build a plugin in memory and ask whether a snippet name is available and whether
 * a snippet is referenced. The third builds a calculation element in the editor on the Swing event
 * thread, saved straight after opening with nothing chosen. It then writes that element to XML and
 * reads it back. The test passes when the original and the read copy give the same text and the
 * same count of unused accounts.
 */
package de.fenbebex.eur.calculation.plugins.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.fenbebex.eur.TestData;
import de.fenbebex.eur.calculation.plugins.XMLPlugin;
import de.fenbebex.eur.calculation.plugins.XMLPluginCalculationElement;
import de.fenbebex.eur.calculation.plugins.XMLPluginSnippet;
import de.fenbebex.eur.calculation.plugins.XMLPluginSnippetAsCalculationElement;
import de.fenbebex.eur.calculation.plugins.XMLPluginStatusUtil;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.LocalizationManagerFactory;
import de.fenbebex.xmltools.AutoclosingXMLStreamReader;
import de.fenbebex.xmltools.AutoclosingXMLStreamWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.NumberFormat;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class XMLPluginTreeTest {

    @Test
    public void snippetNameMustBeValidAndUnusedByOtherSnippets() {
        XMLPlugin plugin = new XMLPlugin("Test");
        XMLPluginSnippet sum = new XMLPluginSnippet("Sum");
        plugin.getSnippetsList().add(sum);
        XMLPluginSnippet newSnippet = new XMLPluginSnippet();

        // A new snippet may not take a name that another snippet of the plugin already holds.
        assertFalse(XMLPluginTree.isSnippetNameAvailable(plugin, newSnippet, "Sum"));
        // The check leaves out the snippet being named, so a snippet may keep its own name.
        assertTrue(XMLPluginTree.isSnippetNameAvailable(plugin, sum, "Sum"));
        assertTrue(XMLPluginTree.isSnippetNameAvailable(plugin, newSnippet, "Net Sum"));
        // An unused name can still be refused: per this test, one starting with a digit is not a
        // valid name.
        assertFalse(XMLPluginTree.isSnippetNameAvailable(plugin, newSnippet, "1Sum"));
    }

    @Test
    public void snippetUsedAsElementIsReferenced() {
        XMLPlugin plugin = new XMLPlugin("Test");
        XMLPluginSnippet sum = new XMLPluginSnippet("Sum");
        XMLPluginSnippet total = new XMLPluginSnippet("Total");
        plugin.getSnippetsList().add(sum);
        plugin.getSnippetsList().add(total);

        assertFalse(XMLPluginTree.isSnippetReferenced(plugin, sum));
        // Wrapping sum as an element of total makes sum referenced.
        total.getXMLPluginCalculationElementList().add(new XMLPluginSnippetAsCalculationElement(sum));
        assertTrue(XMLPluginTree.isSnippetReferenced(plugin, sum));
        // The reference points only one way, so total, which nothing uses, stays unreferenced.
        assertFalse(XMLPluginTree.isSnippetReferenced(plugin, total));
    }

    @Test
    public void anElementLeftOnNoSelectedAccountsReadsInTheEditorAsReadBack() throws Exception {
        DataCenter dc = TestData.newYear(2023);
        XMLPluginCalculationElement[] made = new XMLPluginCalculationElement[1];
        // The editor is a Swing component and is built on the event thread. invokeAndWait blocks
        // until the lambda ends, so made[0] is set before it is written. The one-element array
        // lets the lambda hand back its result, since a lambda can only capture effectively final
        // locals.
        SwingUtilities.invokeAndWait(() -> {
            XMLPluginCalculationElementEditor editor = new XMLPluginCalculationElementEditor(
                    LocalizationManagerFactory.getScreenLocalization(dc), dc.getBookingAccountList(), dc.getTaxAccountList());
            editor.dialogOpens();
            editor.saveDialogData();
            made[0] = (XMLPluginCalculationElement) editor.getCalculationElement();
        });
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (AutoclosingXMLStreamWriter writer = AutoclosingXMLStreamWriter.createWriter(out)) {
            made[0].writeToXML(writer);
            writer.writeEndDocument();
        }
        XMLPluginCalculationElement readBack;
        try (AutoclosingXMLStreamReader reader = AutoclosingXMLStreamReader.createReader(new ByteArrayInputStream(out.toByteArray()))) {
            // Moves the reader onto the start tag written above, where readFromXML begins.
            reader.nextTag();
            readBack = (XMLPluginCalculationElement) XMLPluginCalculationElement.readFromXML(reader);
        }
        // The read copy gets the same booking and tax account lists that the editor was given, so
        // both elements are compared against the same accounts.
        readBack.setAccountList(dc.getBookingAccountList(), dc.getTaxAccountList());

        NumberFormat format = NumberFormat.getInstance();
        assertEquals(readBack.toString(format), made[0].toString(format));
        assertEquals(unusedAccounts(readBack, dc), unusedAccounts(made[0], dc));
        dc.dispose();
    }

    /**
     * Wraps the element in a one-snippet plugin, because checkForUnusedAccounts works on a whole
     * plugin. It returns how many accounts that check reports.
     */
    private static int unusedAccounts(XMLPluginCalculationElement element, DataCenter dc) {
        XMLPlugin plugin = new XMLPlugin("Test");
        plugin.getSnippetsList().add(new XMLPluginSnippet("Sum"));
        plugin.getSnippetsList().get(0).getXMLPluginCalculationElementList().add(element);
        return XMLPluginStatusUtil.checkForUnusedAccounts(plugin, dc.getBookingAccountList(), dc.getTaxAccountList()).size();
    }
}
