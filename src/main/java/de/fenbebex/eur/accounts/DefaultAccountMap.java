/*
 * Keeps one default Account per depreciation stub class, keyed by the class object itself. A later
 * put for the same class replaces the earlier account, and clone gives an independent map that
 * holds the same Account objects.
 */
package de.fenbebex.eur.accounts;

import de.fenbebex.eur.depreciation.DepreciationStub;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** Storage for default accounts
 * 
 *
 */

public final class DefaultAccountMap implements Cloneable {
	
	private HashMap<Class<? extends DepreciationStub>, Account> map = new HashMap<Class<? extends DepreciationStub>, Account>();
	
	public void putDefaultAccount(Class<? extends DepreciationStub> c, Account a) {
		
		map.put(c, a);
		
	}
	
	public Account getDefaultAccount(Class<? extends DepreciationStub> c) {
		
		return map.get(c);
		
	}
	
	public Set<Class<? extends DepreciationStub>> getKnownClasses() {
		
		// Returns the map's live key view, so removals through it change this map.
		return map.keySet();
		
	}
	
	public DefaultAccountMap clone() {
		
		DefaultAccountMap res = new DefaultAccountMap();
		
		for(Map.Entry<Class<? extends DepreciationStub>, Account> entry : map.entrySet()) {
			
			res.putDefaultAccount(entry.getKey(), entry.getValue());
			
		}
		
		return res;
		
	}

}
