/*
 * Keeps a count per distinct object in a HashMap of mutable Count holders. inc creates a holder on
 * first sight, and dec removes it once its count reaches zero. getObjects copies the holders and
 * sorts them by count.
 */
package de.fenbebex.tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Counts how often each object occurs (for example tags, for auto-completion).
 */
public class ObjectCounter<T> {

    public enum SortOrder { ASCENDING, DESCENDING }

    /**
     * An object with its count.
     */
    public static class Count<T> {
        public final T object;
        public int count;

        Count (T object) {
            this.object = object;
        }
    }

    private final Map<T, Count<T>> counts;

    public ObjectCounter () {
        counts = new HashMap<> ();
    }

    public ObjectCounter (int initialCapacity) {
        counts = new HashMap<> (initialCapacity);
    }

    public void inc (T object) {
        // computeIfAbsent makes a holder at 0 for a new object, so a single call leaves it at 1.
        counts.computeIfAbsent (object, Count::new).count++;
    }

    /**
     * An object whose count drops to zero is removed.
     */
    public void dec (T object) {
        Count<T> c = counts.get (object);
        // Unknown objects are ignored, and no holder stays in the map at zero or below.
        if (c != null && --c.count <= 0) {
            counts.remove (object);
        }
    }

    /**
     * The number of different objects.
     */
    public int size () {
        return counts.size ();
    }

    public Collection<Count<T>> getCounts () {
        // A live view of the map's values, not a copy.
        return counts.values ();
    }

    public List<T> getObjects (SortOrder order) {
        List<Count<T>> sorted = new ArrayList<> (counts.values ());
        Comparator<Count<T>> byCount = Comparator.comparingInt (c -> c.count);
        // Ties keep their HashMap order, since List.sort is stable.
        sorted.sort (order == SortOrder.DESCENDING ? byCount.reversed () : byCount);
        List<T> result = new ArrayList<> (sorted.size ());
        for (Count<T> c : sorted) {
            result.add (c.object);
        }
        return result;
    }

}
