/*
 * Produces the editor for one receipt's depreciation strategy, given the data center and
 * localization.
 */
package de.fenbebex.eur.depreciation.gui;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.depreciation.DepreciationStrategy;
import de.fenbebex.eur.receipt.AbstractReceipt;

public interface DepreciationEditorFactory
{
	public AbstractDepreciationEditor getDepreciationEditor(DataCenter dataCenter, DepreciationStrategy strategy, AbstractReceipt receipt, LocalizationManager localizationManager);
}
