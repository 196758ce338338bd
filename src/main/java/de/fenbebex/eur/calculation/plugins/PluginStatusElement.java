/*
 * Holds the non-null kind of a plugin analysis status message; subclasses format that kind's
 * localized template with their own details in toString.
 */
package de.fenbebex.eur.calculation.plugins;

import de.fenbebex.eur.gui.TextPool;

import java.util.Objects;

/**
 * 
 * 
 * Base class for the status messages of a plugin analysis.
 * 
 *
 */
public class PluginStatusElement {
	public enum StatusElementType {
		UNUSED_AMOUNT, UNUSED_TAX, RECURSION;

		/**
		 * Looks up the localized template for each kind; the final return is needed because the
		 * compiler does not treat the switch as covering every case.
		 */
		String getMessageTemplate() {
			switch (this) {
				case UNUSED_AMOUNT:
					return TextPool.getString("msgXMLPluginAmountNotUsed"); //$NON-NLS-1$
				case UNUSED_TAX:
					return TextPool.getString("msgXMLPluginTaxNotUsed"); //$NON-NLS-1$
				case RECURSION:
					return TextPool.getString("msgXMLPluginRecursion"); //$NON-NLS-1$
			}

			return ""; //$NON-NLS-1$
		}
	}

	private final StatusElementType statusElementType;

	public PluginStatusElement(StatusElementType errorType) {
		this.statusElementType = Objects.requireNonNull(errorType);
	}

	public StatusElementType getErrorType() {
		return statusElementType;
	}

}
