/*
 * Bounds a map to a fixed number of entries and evicts the least recently used one, optionally
 * counting hits and misses of get and logging them. The LinkedHashMap is built in access order, so
 * each get or put moves its entry to the end and the eldest entry is the least recently used;
 * after each insertion the map asks removeEldestEntry whether to drop it.
 */
package de.fenbebex.tools;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

public class LRUCache<K, V> extends LinkedHashMap<K, V> {

    private static final long serialVersionUID = 8051841815824716075L;

    private final int MAX_CACHED_ELEMENTS;
    private String cacheTitle = "";
    private final boolean logging;

    private int calls = 0;
    private int hit = 0;
    private int miss = 0;
    private int loggingGranularity = 1000;

    public LRUCache(int maxElements) {
        this(maxElements, false);
    }

    public LRUCache(int maxElements, boolean logging) {
        // The third argument selects access order: with a limit of 2, put a, put b, get a, put c
        // evicts b, not a.
        super(maxElements, 1f, true);
        this.logging = logging;
        this.MAX_CACHED_ELEMENTS = maxElements;
    }

    @Override
    protected boolean removeEldestEntry(final Map.Entry<K, V> eldest) {
        // Checked after each insertion, so the size passes the limit by at most one before the
        // eldest entry is dropped.
        if (size() > MAX_CACHED_ELEMENTS) {
            return true;
        }

        return false;
    }

    @Override
    public V get(final Object key) {
        if (logging) {
            return loggingGet(key);
        }
        return super.get(key);
    }

    private V loggingGet(final Object key) {
        final V result = super.get(key);
        // A key mapped to a null value counts as a miss too.
        if (result == null) {
            ++miss;
        } else {
            ++hit;
        }
        // Logs at FINE on every loggingGranularity-th call; the granularity must not be zero,
        // since the modulo would then throw.
        if (++calls % loggingGranularity == 0) {

            final StringBuilder s = new StringBuilder(cacheTitle);
            s.append(": ");
            s.append(calls);
            s.append(" calls to get(), ");
            s.append(hit);
            s.append(" hits, ");
            s.append(miss);
            s.append(" misses, hit/miss-ratio: ");

            s.append(((double) hit) / miss);

            final Logger logger = Logger.getLogger(LRUCache.class.getName());
            logger.fine(s.toString());
        }
        return result;
    }

    public String getCacheTitle() {
        return cacheTitle;
    }

    public void setCacheTitle(final String cacheTitle) {
        this.cacheTitle = cacheTitle;
    }

    public int getLoggingGranularity() {
        return loggingGranularity;
    }

    public void setLoggingGranularity(final int loggingGranularity) {
        this.loggingGranularity = loggingGranularity;
    }

}
