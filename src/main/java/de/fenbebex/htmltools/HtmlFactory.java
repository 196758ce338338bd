/*
 * Builds a bare HtmlText when tag, id, class and style are all null, otherwise an
 * HtmlSimpleElement whose tag defaults to span. BR holds the element HtmlLineBreak.getInstance()
 * returns.
 */
package de.fenbebex.htmltools;

public class HtmlFactory {
	public static final HtmlBodyElement BR = HtmlLineBreak.getInstance();

	private HtmlFactory() {

	}

	public static HtmlBodyElement createHtmlBodyElement(String tag, String id, String cssClass, String cssStyle,
			String text) {
		if (tag == null && id == null && cssClass == null && cssStyle == null) {
			return new HtmlText(text);
		} else {
			return new HtmlSimpleElement(tag != null ? tag : "span", id, cssClass, cssStyle, text);
		}
	}
}
