package de.fenbebex.csvtools;

import de.fenbebex.tools.enums.EnumStringMapping;
import de.fenbebex.tools.enums.EnumStringValue;

public enum CsvFieldPrefix {
	@EnumStringValue("CFP_SINGLE_QUOTES")
	SINGLE_QUOTES("'", "'"),
	@EnumStringValue("CFP_DOUBLE_QUOTES")
	DOUBLE_QUOTES("\"", "\""),
	@EnumStringValue("CFP_EMPTY")
	EMPTY("", " ");
	
	private String prefixText;
	private String presentationText;
	
	/**
	 * Creates a new Prefix.
	 * 
	 * @param separatorText The text that is put in front of the fields in the output file. 
	 * @param presentationText The text used to represent the prefix in a menu.
	 */
	private CsvFieldPrefix(String separatorText, String presentationText) {
		this.prefixText = separatorText;
		this.presentationText = presentationText;
	}

	@Override
	public String toString() {
		return presentationText;
	}

	/**
	 * Returns the text that is put in front of the fields.
	 * 
	 * @return The text that is put in front of the fields.
	 */
	public String getPrefixText() {
		return prefixText;
	}

	/**
	 * Returns the character that is put in front of the fields.
	 * 
	 * @return The prefix character, or '\0' if the prefix is empty.
	 */
	public char getPrefixChar() {
		// An empty prefix yields the NUL character, so callers can test for '\0' instead of
		// checking the string length.
		if (!prefixText.isEmpty()) return prefixText.charAt(0); else return '\0';
	}
	
	private static final EnumStringMapping<CsvFieldPrefix> mapping = new EnumStringMapping<CsvFieldPrefix>(CsvFieldPrefix.class);
	
	/**
	 * Returns the text representation of this prefix that can be used as text for an XML attribute.
	 * 
	 * @return The text representation that is used as value for the XML attribute.
	 */
	public String getSettingsText(){
		return mapping.getStringValue(this);
	}
	
	/**
	 * Returns the prefix corresponding to the given settingsText or the default value (DOUBLE_QUOTES).
	 * 
	 * @param settingsText The text representation of the prefix.
	 * @return The prefix that matches the settingsText or DOUBLE_QUOTES by default. 
	 */
	public static CsvFieldPrefix getPrefixFromSettingsText(String settingsText){
		// Unknown or missing settings text falls back to DOUBLE_QUOTES rather than failing, so old
		// or edited settings still load.
		return mapping.enumValueOf(settingsText, CsvFieldPrefix.DOUBLE_QUOTES);

	}
}
