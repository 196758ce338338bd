/*
 * Builds an anchor element: child elements are managed by the container, and the stored href is
 * spliced into the container's start tag when it is rendered.
 */
package de.fenbebex.htmltools;

public class HtmlLink extends HtmlContainer
{
	private final static String TAGNAME = "a";
	
	private final String href;
	
	public HtmlLink(String href)
	{
		super(TAGNAME);
		this.href = href;
	}
	
	public HtmlLink(String id, String cssClass, String href)
	{
		super(TAGNAME);
		setId(id);
		setCssClass(cssClass);
		this.href = href;
	}
	
	/**
	 * @see HtmlContainer#addHtmlElement(HtmlBodyElement)
	 */
	@Override
	public HtmlLink addHtmlElement(HtmlBodyElement newElement)
	{
		// Returns this instead of the parent's result, so chained calls keep the HtmlLink type.
		super.addHtmlElement(newElement);
		return this;
	}

	/**
	 * @see HtmlContainer#addHtmlElement(HtmlBodyElement...)
	 */
	@Override
	public HtmlLink addHtmlElement(HtmlBodyElement... newElements)
	{
		super.addHtmlElement(newElements);
		return this;
	}

	/**
	 * @see HtmlContainer#getStartTag(String)
	 */
	@Override
	public StringBuilder getStartTag(String tagname)
	{
		StringBuilder result = super.getStartTag(tagname);
		String attrubute = " href=\"" + href + "\"";
		// Inserts before the start tag's last character, assuming that character is '>'; e.g. <a
		// id="x"> becomes <a id="x" href="...">.
		result.insert(result.length() - 1, attrubute);
		return result;
	}
}
