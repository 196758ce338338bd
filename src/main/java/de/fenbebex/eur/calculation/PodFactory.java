package de.fenbebex.eur.calculation;

import de.fenbebex.eur.data.DataCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Pod factory class.
 */
public class PodFactory {

    /**
     * Logger.
     */
    private static final Logger log = Logger.getLogger(PodFactory.class.getName());

    /**
     * Private constructor (no instantiation).
     */
    private PodFactory() {
    }

    /**
     * Create a pod for a specific tag.
     *
     * @param dataCenter the data center
     * @param tag        the tag for construction
     * @return pod instance
     * @throws PodTagFormatException if the tag does not have a valid syntax
     */
    public static Pod createPod(final DataCenter dataCenter, final String tag) throws PodTagFormatException {
        // A colon marks a parameterized tag; a tag containing IGNORE anywhere becomes an ignore
        // pod, so a calculation value must never contain that word.
        if (tag.indexOf(":") >= 0) {
            if (tag.contains("IGNORE")) {
                return new IgnoreAccountsPod(tag);
            } else {
                return new CalculationPod(tag);
            }
        } else {
            return new SimplePod(dataCenter, tag);
        }
    }

    /**
     * Create a list of pods from a template.
     *
     * @param dataCenter the data center
     * @param template   the template
     * @return the list of pods
     * @throws PodTagFormatException if at least one tag does not have a valid syntax
     */
    public static List<Pod> createPods(final DataCenter dataCenter, final StringBuffer template) throws PodTagFormatException {
        log.fine("Creating pods");
        List<Pod> pods = new ArrayList<>();
        int i = 0;
        // A start without a matching end is skipped; searching goes on one character after each
        // start, so nested or overlapping markers yield further tags.
        while (template.indexOf("<@", i) >= 0) {
            int start = template.indexOf("<@", i);
            int end = template.indexOf("@>", start);
            if (start >= 0 && end >= 0) {
                String tag = template.substring(start, end + 2);
                if (log.isLoggable(Level.FINER)) {
                    log.finer("Tag found: " + tag);
                }
                // The first invalid tag aborts the whole list with PodTagFormatException.
                pods.add(PodFactory.createPod(dataCenter, tag));
            }
            i = start + 1;
        }
        return pods;
    }
}
