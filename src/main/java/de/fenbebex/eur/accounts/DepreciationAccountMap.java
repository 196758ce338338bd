/*
 * Maps each depreciation class to the booking account used for it, backed by a HashMap; a later
 * putAccount for the same class replaces the earlier account.
 */
package de.fenbebex.eur.accounts;

import de.fenbebex.eur.depreciation.DepreciationStub;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class DepreciationAccountMap implements Cloneable {
	
	private final HashMap<Class<? extends DepreciationStub>, BookingAccount> map = new HashMap<>();
	
	public void putAccount(Class<? extends DepreciationStub> depreciationClass, BookingAccount account) {
		map.put(depreciationClass, account);
	}
	
	public BookingAccount getAccount(Class<? extends DepreciationStub> depreciationClass) {
		return map.get(depreciationClass);
	}

	public Set<Class<? extends DepreciationStub>> getKnownClasses() {
		// Returns the map's live key set, so removals through it change this map.
		return map.keySet();
	}

	@Override
	public DepreciationAccountMap clone() {
		DepreciationAccountMap res = new DepreciationAccountMap();
		for (Map.Entry<Class<? extends DepreciationStub>, BookingAccount> entry : map.entrySet()) {
			res.putAccount(entry.getKey(), entry.getValue());
		}
		return res;
	}		
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Lines follow HashMap iteration order, which is not guaranteed to match insertion order.
		for (Map.Entry<Class<? extends DepreciationStub>, BookingAccount> entry : map.entrySet()) {
			sb.append(entry.getKey().getName()).append(" -> ").append(entry.getValue()).append("\n");
		}
		return sb.toString();
	}

}
