package de.fenbebex.eur.gui.search;

import de.fenbebex.eur.receipt.AbstractReceipt;

import java.util.List;

/**
 * Instances of this enumeration represent the possible logical predicates that can be used
 * with the list of {@link AbstractReceiptSearcher}s: <b>AND</b> and <b>OR</b>.
 * <p>
 * An {@code AND} does select a receipt only if <b>all</b> the predicates in the list
 * (including their inversion status) do approve of it (if there are no
 * receipt searchers, this returns true).
 * <p>
 * An {@code OR} on the other hand does select any receipt that <b>at
 * least one</b> of the predicates in the list (including their inversion status)
 * does approve of it (this always returns false if there are no
 * receipt searchers).
 */
public enum LogicalOperator {
	/**
	 * Stops at the first searcher that rejects the receipt; an empty list gives true.
	 */
	AND((searchers, r) -> {
			for(AbstractReceiptSearcher s: searchers) {
				// invert applies each searcher's own inversion flag to its raw result.
				if(!s.invert(s.selectReceipt(r)))
					return false;
			}
			return true;
		}),
	/**
	 * Stops at the first searcher that accepts the receipt; an empty list gives false.
	 */
	OR((searchers, r) -> {
			for(AbstractReceiptSearcher s: searchers) {
				if(s.invert(s.selectReceipt(r)))
					return true;
			}
			return false;
		});
	
	/**
	 * The implementation that determines whether, given a list of {@link AbstractReceiptSearcher}s
	 * and their inversion status, a receipt does match this logical predicate.
	 */
	private Operator operator;

	/**
	 * Creates a new logical operator with the given method for running the search.
	 * 
	 * @param operator the operator that determines whether this operator does match 
	 * a given receipt (under a given list of receipt searchers)
	 */
	private LogicalOperator(Operator operator) {
		this.operator = operator;
	}
	
	/**
	 * Checks whether this operator approves of the given receipt.
	 * <p>
	 * The list of {@code searchers} represents the conditions for determining this.
	 * The receipt is approved by the predicate represented by the list iff this method
	 * returns true.
	 * <p>
	 * Note that whether a receipt is approved by any list of {@link AbstractReceiptSearcher}s
	 * does depend on the inversion status of those list elements, but the inversion status
	 * of this operator has no effect on the result.
	 * <p>
	 * The result is returned and the method has no side effects.
	 * 
	 * @param searchers the receipt searchers to consider when deciding which
	 * receipts are selected
	 * @param r the receipt that is to be checked for matching this operator
	 * @return true iff this operator does approve of the given receipt under the
	 * condition that the predicate is represented by the list of {@code searchers}
	 */
	public boolean select(List<AbstractReceiptSearcher> searchers, AbstractReceipt r) {
		return operator.select(searchers, r);
	}
	
	/**
	 * Functional interface that represents the logical predicate for an {@link AbstractReceiptSearcher}.
	 * Implemented using lambdas.
	 */
	interface Operator {
		boolean select(List<AbstractReceiptSearcher> searchers, AbstractReceipt r);
	}
}
