/*
 * Callback that receives a new variable name-to-value map whenever the values change.
 */
package de.fenbebex.eur.gui.metadata;

import java.util.Map;

public interface VariableValuesChangedListener {

	public void valuesChanged(Map<String, String> variables);

}
