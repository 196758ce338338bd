/*
 * Status message reporting a recursion, naming the snippet's display variable name in the
 * RECURSION template; the snippet must be non-null.
 */
package de.fenbebex.eur.calculation.plugins;

import java.util.Objects;

public class PluginRecursion extends PluginStatusElement {

	private final XMLPluginSnippet snippet;

	public PluginRecursion(XMLPluginSnippet snippet) {
		super(PluginStatusElement.StatusElementType.RECURSION);
		this.snippet=Objects.requireNonNull(snippet);
	}

	@Override
	public String toString() {
		return String.format(getErrorType().getMessageTemplate(), snippet.getDisplayVariableName());
	}
}
