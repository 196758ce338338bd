/*
 * Draws a horizontal line as an empty div with a bottom border size pixels wide in the given
 * color, 1px black by default.
 */
package de.fenbebex.htmltools;

public class HtmlHorizontalRule extends HtmlBodyElement {
	private static final String BLACK = "black";
	private final int size;
	private final String color;

	public HtmlHorizontalRule() {
		this(1, BLACK);
	}

	public HtmlHorizontalRule(int size) {
		this(size, BLACK);
	}

	public HtmlHorizontalRule(int size, String color) {
		super();
		this.size = size;
		this.color = color;
	}

	@Override
	public CharSequence toHtmlString() {
		// The markup is fixed, so id, class, style and event handlers set on this element are not
		// written; size 3 and "red" give border-bottom:3px solid red.
		return String.format(
				"<div style=\"border-bottom:%dpx solid %s;margin-top:2px;margin-bottom:2px;height:0px;\"></div>", size,
				color);
	}

	@Override
	public HtmlStandardVersion getHtmlVersion() {
		return HtmlStandardVersion.HTML5;
	}
}
