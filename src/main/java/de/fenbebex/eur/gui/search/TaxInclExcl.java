/*
 * Choice between including and excluding tax, whose display text is looked up by ordinal.
 */
package de.fenbebex.eur.gui.search;

import de.fenbebex.eur.gui.TextPool;

public enum TaxInclExcl {
	INCLUDING_TAX, EXCLUDING_TAX;

	@Override
	public String toString() {
		String[] titles = TextPool.getArray("SEARCH_RELATION_AMOUNT_INCL_EXCL");
		return titles[ordinal()];
	}
}
