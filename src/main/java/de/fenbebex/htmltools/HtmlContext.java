package de.fenbebex.htmltools;

import java.util.ArrayList;

public class HtmlContext {
	private static final String DOCTYPE_HTML5 = "<!DOCTYPE html>";

	private static final String DOCTYPE_HTML4_TRANSITIONAL = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">";

	private static final String CHARSET_HTML5 = "<meta charset=\"UTF-8\">";

	private static final String CHARSET_HTML4_TRANSITIONAL = "<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">";
	private final HtmlJavaScriptLibs jsLibs;
	private String title;
	private final ArrayList<HtmlHeadElement> headElements;
	private final ArrayList<HtmlBodyElement> bodyElements;
	private final HtmlDataset bodyDataset;

	/**
	 * True when this {@link HtmlContext} object contains some JavaScript element.
	 * Other methods provide functionality to make this field true.
	 */
	private boolean containsJavaScript;

	public HtmlContext() {
		bodyElements = new ArrayList<HtmlBodyElement>();
		headElements = new ArrayList<HtmlHeadElement>();
		jsLibs = new HtmlJavaScriptLibs();
		bodyDataset = new HtmlDataset();
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void addStyleSheet(String media, String contents) {
		headElements.add(new CssStyleSheet(media, contents));
	}

	public void addStyleSheet(CssStyleSheet styleSheet) {
		headElements.add(styleSheet);
	}

	public void addElement(HtmlBodyElement element) {
		if (element != null) {
			bodyElements.add(element);
		}
	}

	/**
	 * Setting an {@link HtmlNoJavaScriptContainer} as body element will
	 * automatically add the NoScriptLib JavaScript library to
	 * {@link HtmlContext#jsLibs}. This is a special case.
	 * 
	 * @param element
	 *            The container to add.
	 */
	public void addElement(HtmlNoJavaScriptContainer element) {
		// Adding this container also registers the NoScriptLib library and marks the context as
		// containing JavaScript.
		if (element != null) {
			bodyElements.add(element);
			addJavaScriptLib("NoScriptLib");
		}
	}

	/**
	 * Unlike addElement(HtmlBodyElement), this overload adds without a null check.
	 */
	public void addElement(String tagName, String id, String className, String style, String textContents) {
		bodyElements.add(new HtmlSimpleElement(tagName, id, className, style, textContents));
	}

	public void addElement(String tagName, String id, String className, String style, HtmlBodyElement htmlContents) {
		// The element is rendered to a string right away, so changes made to it after this call do
		// not appear in the output.
		addElement(tagName, id, className, style, htmlContents.toHtmlString().toString());
	}

	public void addLineBreak() {
		bodyElements.add(HtmlFactory.BR);
	}

	/**
	 * Every library registration sets the JavaScript flag.
	 */
	public void addJavaScriptLib(String id, String lib) {
		jsLibs.addJavaScriptLibrary(id, lib);
		containsJavaScript = true;
	}

	public void addJavaScriptLib(String id) {
		jsLibs.addJavaScriptLibrary(id);
		containsJavaScript = true;
	}

	public void putBodyDataAttribute(String name, String value) {
		bodyDataset.putDataAttribute(name, value);
	}

	public StringBuffer getCssStylesheets() {
		StringBuffer result = new StringBuffer();
		for (HtmlHeadElement styleSheet : headElements) {
			result.append(styleSheet.toHtmlString()).append('\n');
		}
		return result;
	}

	public StringBuffer toStringBuffer() {
		// The version is the lowest one over all elements. It decides both the doctype and the
		// charset tag.
		HtmlStandardVersion htmlStandardVersion = getHtmlStandardVersion();
		StringBuffer s = new StringBuffer(getDoctype(htmlStandardVersion));
		s.append("\n<html>\n<head>\n<title>");
		if (title != null && !title.isEmpty()) {
			s.append(title);
		}
		s.append("</title>\n").append(getCharsetTag(htmlStandardVersion)).append('\n').append(getCssStylesheets())
				.append(jsLibs.toHtmlString(getHtmlStandardVersion())).append("</head>\n<body");
		String onLoadText = jsLibs.getOnLoadText();
		// The body onload attribute is written only when some library supplies onload text.
		if (!onLoadText.isEmpty()) {
			s.append(" onload=\"").append(jsLibs.getOnLoadText()).append('"');
		}
		if (!bodyDataset.isEmpty()) {
			s.append(bodyDataset.toString());
		}
		s.append('>');
		for (HtmlBodyElement element : bodyElements) {
			s.append(element.toHtmlString()).append('\n');
		}
		s.append("</body>\n</html>\n");
		// Entity conversion runs over the whole finished document, including the head and the
		// scripts.
		HtmlTools.useEntities(s);
		return s;
	}

	/**
	 * Return the appropriate doctype according to the HTML standard specified as
	 * parameter. The standard doctype is
	 * {@link HtmlContext#DOCTYPE_HTML4_TRANSITIONAL}.
	 * 
	 * @param htmlStandardVersion
	 *            The HTML standard version.
	 * @return Returns the doctype for the HTML standard specified as parameter.
	 */
	public String getDoctype(HtmlStandardVersion htmlStandardVersion) {
		switch (htmlStandardVersion) {
		case HTML4_TRANSITIONAL:
			return DOCTYPE_HTML4_TRANSITIONAL;
		case HTML5:
			return DOCTYPE_HTML5;
		}
		// A version not handled by the switch falls back to HTML 4 Transitional.
		return DOCTYPE_HTML4_TRANSITIONAL;
	}

	/**
	 * Return the appropriate charset tag according to the HTML standard specified
	 * as parameter. The standard charset tag is
	 * {@link HtmlContext#CHARSET_HTML4_TRANSITIONAL}.
	 * 
	 * @param htmlStandardVersion
	 *            The HTML standard version.
	 * @return Returns the charset tag for the HTML standard specified as
	 *         parameter.
	 */
	public String getCharsetTag(HtmlStandardVersion htmlStandardVersion) {
		switch (htmlStandardVersion) {
		case HTML4_TRANSITIONAL:
			return CHARSET_HTML4_TRANSITIONAL;
		case HTML5:
			return CHARSET_HTML5;
		}
		// Falls back to the HTML 4 charset tag for a version not handled by the switch.
		return CHARSET_HTML4_TRANSITIONAL;
	}

	public HtmlStandardVersion getHtmlStandardVersion() {
		// Starts at HTML5 and is lowered by any head or body element that reports an older
		// standard.
		HtmlStandardVersion maxVersion = HtmlStandardVersion.HTML5;
		for (HtmlHeadElement element : headElements) {
			maxVersion = HtmlStandardVersion.min(maxVersion, element.getHtmlVersion());
		}
		for (HtmlBodyElement element : bodyElements) {
			maxVersion = HtmlStandardVersion.min(maxVersion, element.getHtmlVersion());
		}
		return maxVersion;
	}

	@Override
	public String toString() {
		return toStringBuffer().toString();
	}

	public boolean containsJavaScript() {
		return containsJavaScript;
	}

	/**
	 * @param containsJavaScript
	 *            <code>true</code> if this {@link HtmlContext} object includes
	 *            Javascript
	 */
	public void setContainsJavaScript(boolean containsJavaScript) {
		this.containsJavaScript = containsJavaScript;
	}
}
