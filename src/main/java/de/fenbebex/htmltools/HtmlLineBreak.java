/*
 * Supplies one shared, lazily created element that always renders as a self-closing line break.
 */
package de.fenbebex.htmltools;

public class HtmlLineBreak extends HtmlBodyElement
{
	private static HtmlLineBreak instance;
	
	private HtmlLineBreak()
	{
		// Singleton implementation
	}
	
	public static HtmlLineBreak getInstance()
	{
		// The instance is created on the first call; later calls return the same object.
		if (instance == null)
			instance = new HtmlLineBreak();
		return instance;
	}
	
	@Override
	public CharSequence toHtmlString()
	{
		return "<br />";
	}

	/**
	 * @see HtmlBodyElement#getHtmlVersion()
	 */
	@Override
	public HtmlStandardVersion getHtmlVersion()
	{
		return HtmlStandardVersion.HTML5;
	}
}
