package de.fenbebex.htmltools;

import java.util.regex.Pattern;

public class HtmlSimpleElement extends HtmlBodyElement {

	private static final Pattern colon = Pattern.compile(":");
	private static final Pattern semicolon = Pattern.compile(";");

	private String tagName;
	private String text;

	/**
	 * @param tagName the name of the tag
	 * @param id
	 * @param cssClass
	 * @param style CSS styles in the form {@code name: value; name: value}
	 * @param text the content of the element, may be null
	 */
	public HtmlSimpleElement(String tagName, String id, String cssClass, String style, String text) {
		super(id, cssClass);
		this.tagName = tagName;
		this.text = text;
		if (style != null)
			splitStyles(style);
	}

	private void splitStyles(String style) {
		// Empty parts from a trailing or doubled ';' are skipped, e.g. "color: red;" yields one
		// style.
		String[] styles = semicolon.split(style);
		for (String s : styles)
			if (!s.isEmpty()) {
				String[] parts = colon.split(s);
				if (parts.length == 2)
					addCssStyle(parts[0].trim(), parts[1].trim());
			}
	}

	/**
	 * @return the tagName
	 */
	public String getTagName() {
		return tagName;
	}

	/**
	 * @param tagName the tagName to set
	 */
	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * @param text the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return toHtmlString().toString();
	}

	/**
	 * @see HtmlBodyElement#toHtmlString()
	 */
	@Override
	public CharSequence toHtmlString() {
		StringBuilder s = getStartTag(tagName);
		// A null text still writes the start and end tag with nothing between them.
		if (text != null)
			s.append(text);
		s.append(getEndTag());
		return s;
	}

	/**
	 * @see HtmlBodyElement#getHtmlVersion()
	 */
	@Override
	public HtmlStandardVersion getHtmlVersion() {
		return HtmlStandardVersion.HTML5;
	}

}
