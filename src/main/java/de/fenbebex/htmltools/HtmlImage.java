/*
 * Renders an img tag with src first, followed by the element's attributes.
 */
package de.fenbebex.htmltools;

public class HtmlImage extends HtmlBodyElement {
	private String src = "";

	public HtmlImage(String src) {
		super();
		this.src = src;
	}

	@Override
	public CharSequence toHtmlString() {
		// Each attribute begins with a space, so output reads <img src="x"  id="a"> or <img
		// src="x" >.
		return "<img src=\"" + src + "\" " + getAttributeString() + ">";
	}

	@Override
	public HtmlStandardVersion getHtmlVersion() {
		return HtmlStandardVersion.HTML5;
	}
}
