/*
 * Draws each node of the plugin tree as a label whose icon and font are chosen by the node's exact
 * runtime class. For calculation elements the label text is their toString with the given
 * NumberFormat. The lookup tables are filled once in the constructor. getTreeCellRendererComponent
 * lets DefaultTreeCellRenderer prepare colors, selection and default text, then overwrites icon,
 * font and, where applicable, text.
 */
package de.fenbebex.eur.calculation.plugins.gui;

import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.calculation.plugins.XMLPlugin;
import de.fenbebex.eur.calculation.plugins.XMLPluginCalculationElement;
import de.fenbebex.eur.calculation.plugins.XMLPluginSnippet;
import de.fenbebex.eur.calculation.plugins.XMLPluginSnippetAsCalculationElement;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.guitools.IconProvider;

import java.awt.Component;
import java.awt.Font;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class XMLPluginTreeCellRenderer extends DefaultTreeCellRenderer {
	/**
	 * Fallback icon for node classes missing from iconMap, such as Integer account numbers;
	 * because setIcon runs for every node, it replaces the default leaf or folder icon.
	 */
	private final Icon EMPTY_ICON = JesIcons.getIcon("empty.png", IconProvider.Size.SMALL);
	/**
	 * Handed to the calculation elements' toString to format their label text.
	 */
	private final NumberFormat numberFormat;
	/**
	 * Keyed by exact class, not by type hierarchy: a getClass() lookup misses subclasses of a
	 * mapped class, which then get the fallback.
	 */
	private final Map<Class<?>, Icon> iconMap = new HashMap<Class<?>, Icon>();
	private final Map<Class<?>, Font> fontMap = new HashMap<Class<?>, Font>();
	/**
	 * Default label font of the current look and feel, captured once; node classes not in fontMap
	 * use it unchanged.
	 */
	private final Font baseFont;

	public XMLPluginTreeCellRenderer(NumberFormat numberFormat) {
		this.numberFormat = numberFormat;
		this.baseFont = new JLabel().getFont();
		populateMaps();
	}

	private void populateMaps() {
        Icon imagePlugin = JesIcons.getIcon("plugin.png", IconProvider.Size.SMALL);
        Icon imageSnippet = JesIcons.getIcon("calc.png", IconProvider.Size.SMALL);
        Icon imageCalcElement = JesIcons.getIcon("calcelement.png", IconProvider.Size.SMALL);
        Icon imageSnippetAsCalcElement = JesIcons.getIcon("calcascalcelement.png", IconProvider.Size.SMALL);
		Icon imageTaxAccount = JesIcons.getIcon("tax.png", IconProvider.Size.SMALL);
		Icon imageBookingAccount = JesIcons.getIcon("account.png", IconProvider.Size.SMALL);

		iconMap.put(XMLPlugin.class, imagePlugin);
		iconMap.put(XMLPluginSnippet.class, imageSnippet);
		iconMap.put(XMLPluginSnippetAsCalculationElement.class, imageSnippetAsCalcElement);
		iconMap.put(XMLPluginCalculationElement.class, imageCalcElement);
		iconMap.put(BookingAccount.class, imageBookingAccount);
		iconMap.put(TaxAccount.class, imageTaxAccount);

		// Style is derived first, then size: plugin root bold 14pt, snippets bold 12pt, tax
		// accounts italic 12pt.
		fontMap.put(XMLPlugin.class, baseFont.deriveFont(Font.BOLD).deriveFont(14.0f));
		fontMap.put(XMLPluginSnippet.class, baseFont.deriveFont(Font.BOLD).deriveFont(12.0f));
		fontMap.put(TaxAccount.class, baseFont.deriveFont(Font.ITALIC).deriveFont(12.0f));
	}

	private Icon getIcon(Object value) {
		return iconMap.getOrDefault(value.getClass(), EMPTY_ICON);
	}

	private Font getFont(Object value) {
		return fontMap.getOrDefault(value.getClass(), baseFont);
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// The superclass returns this renderer itself, a JLabel prepared for the cell; since one
		// label is reused for all rows, setting icon and font on every call keeps one row's
		// settings from showing on the next.
		JLabel label = (JLabel) super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		label.setIcon(getIcon(value));
		label.setFont(getFont(value));

		// For the two calculation element types, the default text from toString() is replaced with
		// the formatted form; other nodes keep the default text.
		if (value instanceof XMLPluginSnippetAsCalculationElement) {
			XMLPluginSnippetAsCalculationElement snippet = (XMLPluginSnippetAsCalculationElement) value;
			label.setText(snippet.toString(numberFormat));
		}
		if (value instanceof XMLPluginCalculationElement) {
			XMLPluginCalculationElement snippet = (XMLPluginCalculationElement) value;
			label.setText(snippet.toString(numberFormat));
		}
		return label;
	}
}
