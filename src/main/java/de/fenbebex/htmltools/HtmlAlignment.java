package de.fenbebex.htmltools;

/**
 * toString returns the lower-case value used in HTML.
 */
public enum HtmlAlignment {
	/**
	 * Align to left
	 */
	LEFT("left"),
	/**
	 * Align to right
	 */
	RIGHT("right"),
	/**
	 * Align to center
	 */
	CENTER("center");

	private String alignment;

	private HtmlAlignment(String alignment) {
		this.alignment = alignment;
	}

	@Override
	public String toString() {
		return alignment;
	}
}
