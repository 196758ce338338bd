package de.fenbebex.tools;

import java.util.Collection;
import java.util.Optional;

public class CollectionUtils {

    private CollectionUtils () {
        super ();
    }

    /**
     * Any one element of the collection (the first in iteration order), or empty.
     */
    public static <T> Optional<T> anyOf (Collection<T> collection) {
        // If the first element is null, findFirst throws a NullPointerException.
        return collection.stream ().findFirst ();
    }

}
