package de.fenbebex.eur.calculation.plugins.gui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.fenbebex.eur.calculation.plugins.XMLPlugin;
import de.fenbebex.eur.calculation.plugins.XMLPluginSnippet;
import de.fenbebex.eur.calculation.plugins.XMLPluginSnippetAsCalculationElement;

import org.junit.Test;

public class XMLPluginTreeTest {

    @Test
    public void snippetNameMustBeValidAndUnusedByOtherSnippets() {
        XMLPlugin plugin = new XMLPlugin("Test");
        XMLPluginSnippet sum = new XMLPluginSnippet("Sum");
        plugin.getSnippetsList().add(sum);
        XMLPluginSnippet newSnippet = new XMLPluginSnippet();

        assertFalse(XMLPluginTree.isSnippetNameAvailable(plugin, newSnippet, "Sum"));
        assertTrue(XMLPluginTree.isSnippetNameAvailable(plugin, sum, "Sum"));
        assertTrue(XMLPluginTree.isSnippetNameAvailable(plugin, newSnippet, "Net Sum"));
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
        total.getXMLPluginCalculationElementList().add(new XMLPluginSnippetAsCalculationElement(sum));
        assertTrue(XMLPluginTree.isSnippetReferenced(plugin, sum));
        assertFalse(XMLPluginTree.isSnippetReferenced(plugin, total));
    }
}
