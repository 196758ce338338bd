/*
 * Renders CSS text as a style element for the page head, with an optional media attribute. It
 * always reports HTML5, which HtmlContext folds with min into the page version.
 */
package de.fenbebex.htmltools;

/**
 * This class is only an HTML 5 element.
 */
public class CssStyleSheet implements HtmlHeadElement {
	private String media;
	private String contents;

	public CssStyleSheet(String media, String contents) {
		this.media = media;
		this.contents = contents;
	}

	public String getMedia() {
		return media;
	}

	public void setMedia(String media) {
		this.media = media;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	@Override
	public CharSequence toHtmlString() {
		StringBuffer s = new StringBuffer("<style type=\"text/css\"");
		// The media attribute is written only when it is non-null and non-empty.
		if (media != null && !media.isEmpty()) {
			s.append(" media=\"").append(media).append('"');
		}
		// The contents go between comment markers inside the style element, each on its own line.
		s.append(">\n<!--\n").append(contents).append("\n//-->\n</style>\n");
		return s;
	}

	@Override
	public HtmlStandardVersion getHtmlVersion() {
		return HtmlStandardVersion.HTML5;
	}
}
