package de.fenbebex.eur.calculation;

/**
 * An inclusive range of integers, such as account numbers or months.
 */
public class Range {

    private final int min;
    private final int max;

    public Range (int min, int max) {
        this.min = min;
        this.max = max;
    }

    /**
     * Parses "a-b" or a single number "n" (the range n-n), e.g. "1-12" or "4".
     *
     * @throws NumberFormatException if the text is neither; it is unchecked, because ranges are
     *             parsed inside lambdas
     */
    public Range (String spec) {
        String text = spec.trim ();
        // The search starts at index 1 so a leading minus is not taken as the separator: "-5"
        // parses as -5 to -5, "-5-3" as -5 to 3.
        int dash = text.indexOf ('-', 1);
        if (dash < 0) {
            this.min = Integer.parseInt (text);
            this.max = this.min;
        } else {
            this.min = Integer.parseInt (text.substring (0, dash).trim ());
            this.max = Integer.parseInt (text.substring (dash + 1).trim ());
        }
    }

    public boolean contains (int value) {
        // Both ends are inclusive, so "1-12" contains 12; if min is greater than max, nothing is
        // contained.
        return min <= value && value <= max;
    }
}
