/*
 * Keeps an element's CSS class names in a sorted set, so a name added twice is stored once and
 * names come out in alphabetical order. Null names are never stored, and rendering passes the set
 * with a single-space separator to ToStringHelper.
 */
package de.fenbebex.htmltools;

import de.fenbebex.tools.ToStringHelper;

import java.util.SortedSet;
import java.util.TreeSet;

public class CssClass {
	private final SortedSet<String> classes = new TreeSet<String>();

	public void clearCssClass() {
		classes.clear();
	}

	/**
	 * Replaces every existing class, so a null argument leaves the set empty.
	 */
	public void setClass(String cssClass) {
		clearCssClass();
		if (cssClass != null)
			classes.add(cssClass);
	}

	public void addClass(String cssClass) {
		if (cssClass != null)
			classes.add(cssClass);
	}

	public void removeClass(String cssClass) {
		classes.remove(cssClass);
	}

	public int length() {
		int result = 0;
		for (String s : classes)
			result += s.length();
		// Adds the length of each name, one per name and one more; for example, classes "a" and
		// "bc" give 1 + 2 + 2 + 1 = 6.
		return result + classes.size() + 1;
	}

	/**
	 * @return <code>true</code> when no classes have been added.
	 */
	public boolean isEmpty() {
		return classes.isEmpty();
	}

	@Override
	public String toString() {
		return new ToStringHelper(" ").toString(classes);
	}

	public StringBuffer toStringBuffer() {
		return new ToStringHelper(" ").toStringBuffer(classes);
	}

	public StringBuilder toStringBuilder() {
		return new ToStringHelper(" ").toStringBuilder(classes);
	}
}
