package de.fenbebex.htmltools;

/**
 * Defines the HTML standard version to write the output to.
 */
public enum HtmlStandardVersion
{
	HTML4_TRANSITIONAL, HTML5;
	
	public boolean isHTML5()
	{
		return this == HTML5;
	}
	
	public static HtmlStandardVersion min(HtmlStandardVersion version1, HtmlStandardVersion version2)
	{
		// Lower ordinal means the older standard, so the result is the older version; this relies
		// on the declaration order of the constants.
		if (version1.ordinal() < version2.ordinal())
			return version1;
		return version2;
	}
}
