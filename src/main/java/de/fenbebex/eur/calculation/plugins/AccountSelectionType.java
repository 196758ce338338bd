/*
 * Maps each way of selecting accounts to the value of its XML attribute and back.
 */
package de.fenbebex.eur.calculation.plugins;

public enum AccountSelectionType {
	ALL("all"), //$NON-NLS-1$
	INCOMING("incoming"), //$NON-NLS-1$
	OUTGOING("outgoing"), //$NON-NLS-1$
	SELECTED("");; //$NON-NLS-1$
	
	private final String xmlAttribute;
	
	private AccountSelectionType(String xmlAttribute) {
		this.xmlAttribute=xmlAttribute;
	} 
	
	public String getXmlAtttributeValue() {
		return xmlAttribute;
	}
	
	/**
	 * Returns the constant whose attribute equals the argument, or null if none does; an empty
	 * string gives SELECTED and a null argument gives null.
	 */
	public static AccountSelectionType fromXmlAttributeValue(String xmlAttributeValue) {
		for (AccountSelectionType type : values()) {
			if(type.xmlAttribute.equals(xmlAttributeValue)) {
				return type;
			}
		}
		return null;
	}

}
