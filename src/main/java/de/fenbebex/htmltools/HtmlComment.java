package de.fenbebex.htmltools;

/**
 * This class represent an HTML comment like <code>&lt;!-- comment --&gt;</code>.
 */
public class HtmlComment extends HtmlBodyElement {
	private final String contents;

	public HtmlComment(String contents) {
		super();
		this.contents = contents;
	}

	@Override
	public HtmlStandardVersion getHtmlVersion() {
		return HtmlStandardVersion.HTML5;
	}

	@Override
	public CharSequence toHtmlString() {
		// The text is inserted as given, so a "--" in the contents is not escaped.
		return "<!-- " + contents + " -->";
	}
}
