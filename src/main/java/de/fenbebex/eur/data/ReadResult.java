package de.fenbebex.eur.data;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

/**
 * Class that handles messages printed after a successful read from file
 *
 */
public class ReadResult {
    public static enum ReadResultItem {
        DEPRECIATION_OLD_LINEAR_CONVERTED_TO_NEW_LINEAR,
        DEPRECIATION_OLD_LINEAR_CONVERTED_TO_DEFINED_AMOUNTS;
    }

    /**
     * Because this is a set, setting the same item twice has no effect.
     */
    private final EnumSet<ReadResultItem> items = EnumSet.noneOf(ReadResultItem.class);

    /**
     * set a message for the given {@link ReadResultItem}
     * @param item the item to activate
     */
    public void setItem(ReadResultItem item) {
        items.add(item);
    }

    /**
     * checks whether the given {@link ReadResultItem} is active in this list
     * @param item the item to check
     * @return true if the item is active
     */
    public boolean isItemSet(ReadResultItem item) {
        return items.contains(item);
    }

    /**
     * gets an unmodifiable collection of all active {@link ReadResultItem} in this object
     * @return the active items
     */
    public Collection<ReadResultItem> getAllItems() {
        // This is a read-only view, so it still reflects later calls to setItem and clear.
        return Collections.unmodifiableSet(items);
    }

    /**
     * clear all content
     */
    public void clear() {
        items.clear();
    }

    /**
     * checks whether this object contains nothing at all
     */
    public boolean isEmpty() {
        return items.isEmpty();
    }
}
