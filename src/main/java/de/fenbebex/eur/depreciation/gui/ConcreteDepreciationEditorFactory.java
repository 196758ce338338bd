package de.fenbebex.eur.depreciation.gui;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.depreciation.DecliningBalanceDepreciationStrategy;
import de.fenbebex.eur.depreciation.DefinedAmountsDepreciationStrategy;
import de.fenbebex.eur.depreciation.DepreciationStrategy;
import de.fenbebex.eur.depreciation.LinearDepreciationStrategy;
import de.fenbebex.eur.depreciation.NullDepreciationStrategy;
import de.fenbebex.eur.receipt.AbstractReceipt;

/**
 * Class to create an editor {@link javax.swing.JPanel} for the different kinds of
 * {@link de.fenbebex.eur.depreciation.DepreciationStrategy}.
 */
public class ConcreteDepreciationEditorFactory implements
		DepreciationEditorFactory {

	/**
	 * Creates an editor panel for a given depreciation strategy, master receipt and the current
	 * {@link de.fenbebex.datetools.BusinessYear}.
	 * @param dataCenter DataCenter storing data from all businessYears
	 * @param strategy the strategy to work on
	 * @param masterReceipt the AbstractReceipt the strategy is depreciating
	 * @param localization LocalizationManager used by the editors
	 * @return the editor matching the strategy's class, or null if there is none
	 */
	@Override
	public AbstractDepreciationEditor getDepreciationEditor(DataCenter dataCenter, DepreciationStrategy strategy,
			AbstractReceipt masterReceipt, LocalizationManager localization) {
		// Exact class comparison, not instanceof, so a subclass of any listed strategy gets no
		// editor and falls through to null.
		if (strategy.getClass() == LinearDepreciationStrategy.class) {
			return new LinearDepreciationEditPanel(dataCenter.getBusinessYear(), strategy,
					masterReceipt);
		} else if (strategy.getClass() == DecliningBalanceDepreciationStrategy.class) {
			// This editor alone receives the whole DataCenter, because it reads the depreciation
			// settings to limit the percent.
			return new DecliningBalanceDepreciationEditPanel(dataCenter, strategy,
					masterReceipt);
		} else if (strategy.getClass() == DefinedAmountsDepreciationStrategy.class) {
			return new DefinedAmountsDepreciationEditPanel(dataCenter.getBusinessYear(), strategy,
					masterReceipt, localization);
		} else if (strategy.getClass() == NullDepreciationStrategy.class) {
			return new NullDepreciationEditor(strategy);
		} else {
			// Callers must handle null for strategy types without an editor.
			return null;
		}

	}

}
