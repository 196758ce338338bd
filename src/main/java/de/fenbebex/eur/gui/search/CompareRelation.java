/*
 * Three comparison relations, each tied to a short XML token through its annotation and a shared
 * EnumStringMapping. Each also has a display title, which setTitles fills from a label array in
 * declaration order and toString returns.
 */
package de.fenbebex.eur.gui.search;

import de.fenbebex.tools.enums.EnumStringMapping;
import de.fenbebex.tools.enums.EnumStringValue;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

public enum CompareRelation {
	@EnumStringValue("lt") LESS_THAN,
	@EnumStringValue("gt") GREATER_THAN,
	@EnumStringValue("eq") EQUAL_TO;

	/**
	 * Null until a title is set, and toString then returns null.
	 */
	private String title;
	private static final EnumStringMapping<CompareRelation> mapping;
	
	static {
		mapping = new EnumStringMapping<>(CompareRelation.class);
	}
	
	@SuppressFBWarnings("ME_ENUM_FIELD_SETTER")
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String toXmlValue() {
		return mapping.getStringValue(this);
	}
	
	public static CompareRelation fromXmlValue(String xmlValue) {
		return mapping.enumValueOf(xmlValue);
	}
	
	@Override
	public String toString() {
		return title;
	}
	
	/**
	 * Sets the titles for all items of the enumeration, in declaration order.
	 */
	public static void setTitles(String[] labels) {
		// The labels array needs at least three entries, in the order less, greater, equal.
		LESS_THAN.setTitle(labels[0]);
		GREATER_THAN.setTitle(labels[1]);
		EQUAL_TO.setTitle(labels[2]);
	}
}
