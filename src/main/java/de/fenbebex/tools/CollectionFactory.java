/*
 * Builds mutable lists and sets by copying the varargs into an ArrayList, HashSet or TreeSet, so
 * duplicate elements collapse in the sets.
 */
package de.fenbebex.tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Small mutable collections from their elements; duplicates are allowed for the sets.
 */
public class CollectionFactory {

    private CollectionFactory () {
        super ();
    }

    @SafeVarargs
    public static <T> List<T> listOf (T... elements) {
        // Copied into an ArrayList because Arrays.asList alone has a fixed size and is backed by
        // the array; this list can grow.
        return new ArrayList<> (Arrays.asList (elements));
    }

    @SafeVarargs
    public static <T> Set<T> setOf (T... elements) {
        return new HashSet<> (Arrays.asList (elements));
    }

    @SafeVarargs
    public static <T> SortedSet<T> sortedSetOf (T... elements) {
        return new TreeSet<> (Arrays.asList (elements));
    }

}
