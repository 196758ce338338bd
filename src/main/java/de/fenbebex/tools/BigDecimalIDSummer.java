/*
 * Keeps one running BigDecimal sum per key in a TreeMap, iterated in ascending key order.
 */
package de.fenbebex.tools;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Sums amounts per ID; iterates the sums in ID order.
 */
public class BigDecimalIDSummer<T> implements Iterable<Map.Entry<T, BigDecimal>> {

    private final Map<T, BigDecimal> sums = new TreeMap<> ();

    public void addTo (T id, BigDecimal amount) {
        // Adding 2.50 and then 1.25 for one id stores 3.75.
        sums.merge (id, amount, BigDecimal::add);
    }

    @Override
    public Iterator<Map.Entry<T, BigDecimal>> iterator () {
        return sums.entrySet ().iterator ();
    }

}
