package de.fenbebex.eur.depreciation;

import de.fenbebex.eur.gui.TextPool;

/**
 * Enum that holds several possible types of depreciations.
 */
public enum DepreciationType {

	/**
	 * The linear depreciation.
	 */
	LINEAR(LinearDepreciationStrategy.class, true),

	/**
	 * The declining balance depreciation.
	 */
	DECLINING_BALANCE(DecliningBalanceDepreciationStrategy.class, true),

	/**
	 * The depreciation with defined amounts per year.
	 */
	DEFINED_AMOUNTS(DefinedAmountsDepreciationStrategy.class, true),

	/**
	 * The null depreciation.
	 */
	NULL(NullDepreciationStrategy.class, false);

	/**
	 * The presentation titles of this enum.
	 */
	private static final String[] TITLES = TextPool.getArray("DEPRECIATION_TYPES");

	/**
	 * The strategy class object
	 */
	private final Class<? extends AbstractDepreciationStrategy> classObject;

	/**
	 * Can this type of depreciation have an extra depreciation?
	 */
	private final boolean canHaveExtraDepreciation;

	/**
	 * The private constructor.
	 * @param strategyClass The associated class
	 * @param canHaveExtra Can the depreciation have an extra depreciation?
	 */
	DepreciationType(Class<? extends AbstractDepreciationStrategy> strategyClass, boolean canHaveExtra) {
		this.classObject = strategyClass;
		this.canHaveExtraDepreciation = canHaveExtra;
	}

	/**
	 * @return The class that controls the depreciation.
	 */
	public Class<? extends AbstractDepreciationStrategy> getClassObject() {
		return classObject;
	}

	@Override
	public String toString() {
		// TITLES must list one text per constant in declaration order; reordering constants shifts
		// the titles.
		return TITLES[this.ordinal()];
	}

	/**
	 * @return Can this type have an extra depreciation?
	 */
	public boolean canHaveExtraDepreciation() {
		return canHaveExtraDepreciation;
	}

	/**
	 * Exact class match only; a subclass or DefaultDepreciationStrategy, PoolDepreciationStrategy
	 * yields null.
	 */
	public static DepreciationType valueOf(Class<? extends AbstractDepreciationStrategy> clazz) {
		for (DepreciationType type : values()) {

			if (type.classObject == clazz) {
				return type;

			}
		}
		return null;

	}
}
