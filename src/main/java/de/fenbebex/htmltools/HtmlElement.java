package de.fenbebex.htmltools;

/**
 * A common interface for head and body elements, each of which can render itself and report its
 * HTML standard.
 */
public interface HtmlElement {
	/**
	 * Receive the standard version of this {@link HtmlElement}.
	 * 
	 * @return the standard version from which this element is defined.
	 */
	HtmlStandardVersion getHtmlVersion();

	CharSequence toHtmlString();
}
