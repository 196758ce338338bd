/*
 * Creates a div with the noscript CSS class and registers NoScriptLib with the given context.
 */
package de.fenbebex.htmltools;

public class HtmlNoJavaScriptContainer extends HtmlContainer
{
	public final static String NOSCRIPT_CLASS = "noscript";
	
	public HtmlNoJavaScriptContainer(HtmlContext context)
	{
		super("div");
		
		addCssClass(NOSCRIPT_CLASS);
		context.addJavaScriptLib(HtmlJavaScriptLibs.LIB_NOSCRIPT);
	}

}
