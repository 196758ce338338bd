package de.fenbebex.guitools;

/**
 * The texts of the standard dialog buttons. The program sets the localised texts once at start;
 * until then the English defaults are used.
 */
public enum StandardButtonLabel {
	OK ("OK"),
	CANCEL ("Cancel"),
	YES ("Yes"),
	NO ("No");

	private String label;

	StandardButtonLabel (String label) {
		this.label = label;
	}

	/**
	 * Enum constants are shared, so this changes the text for every use of the constant across the
	 * program.
	 */
	public void setLabel (String label) {
		this.label = label;
	}

	/**
	 * Returns the button text.
	 */
	@Override
	public String toString () {
		return label;
	}
}
