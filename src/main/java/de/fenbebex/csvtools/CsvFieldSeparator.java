package de.fenbebex.csvtools;

import de.fenbebex.tools.enums.EnumStringMapping;
import de.fenbebex.tools.enums.EnumStringValue;

public enum CsvFieldSeparator {
	@EnumStringValue("CSEP_COMMA")
	COMMA(",", ","),
	@EnumStringValue("CSEP_SEMICOLON")
	SEMICOLON(";", ";"),
	@EnumStringValue("CSEP_TAB")
	TAB("\t", "TAB");
	
	private String separatorText;
	private String presentationText;
	
	/**
	 * Creates a new Separator.
	 * 
	 * @param separatorText The text that is used to separate the fields in the output file. 
	 * @param presentationText The text used to represent the separator in a menu.
	 */
	private CsvFieldSeparator(String separatorText, String presentationText) {
		this.separatorText = separatorText;
		this.presentationText = presentationText;
	}

	@Override
	public String toString() {
		return presentationText;
	}

	/**
	 * Returns the text that is used to separate the fields.
	 * 
	 * @return The text that is used to separate the fields.
	 */
	public String getSeparatorText() {
		return separatorText;
	}

	/**
	 * Returns the character that is used to separate the fields.
	 * 
	 * @return The character that is used to separate the fields.
	 */
	public char getSeparatorChar() {
		// Every constant has a one-character separator text, so charAt(0) never fails; a new
		// constant with empty text would throw here.
		return separatorText.charAt(0);
	}
	
	private static final EnumStringMapping<CsvFieldSeparator> mapping = new EnumStringMapping<CsvFieldSeparator>(CsvFieldSeparator.class);
	
	/**
	 * Returns the text representation of this separator that can be used as text for an XML attribute.
	 * 
	 * @return The text representation that is used as value for the XML attribute.
	 */
	public String getSettingsText(){
		return mapping.getStringValue(this);
	}
	
	/**
	 * Returns the separator corresponding to the given settingsText or the default value (SEMICOLON).
	 * 
	 * @param settingsText The text representation of the separator.
	 * @return The separator that matches the settingsText or SEMICOLON by default. 
	 */
	public static CsvFieldSeparator getSeparatorFromSettingsText(String settingsText){
		// Unknown or missing settings text falls back to SEMICOLON rather than failing.
		return mapping.enumValueOf(settingsText, CsvFieldSeparator.SEMICOLON);

	}
}
