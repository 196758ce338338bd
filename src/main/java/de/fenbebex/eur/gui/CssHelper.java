package de.fenbebex.eur.gui;

/**
 * The constants in this class can be used to identify special cases
 * in various of the program's panels and dialogs, and do special
 * display formatting for these cases, by styling with CSS.
 */
public class CssHelper
{
	/**
	 * These are class names that the HTML output and stylesheets must match exactly; renaming one
	 * breaks the styling.
	 */
	public static final String CSS_CLASS_AMOUNT = "amount";
	public static final String CSS_CLASS_TOTAL = "total";
	public static final String CSS_CLASS_PAID = "paid";
	public static final String CSS_CLASS_UNPAID = "unpaid";
	public static final String CSS_CLASS_DELETED = "deleted";
	
	/**
	 * Only holds constants, so it is never instantiated.
	 */
	private CssHelper()
	{
		// don't instantiate
	}

}
