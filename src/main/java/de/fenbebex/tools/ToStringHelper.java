package de.fenbebex.tools;

import java.util.Collection;

/**
 * Helps to create a toString () for a collection.
 */
public class ToStringHelper {

    /**
     * Generates a String representation for a Collection.
     */
    private abstract class CollectionToString {

        protected final String  separator;

        protected final String  start;

        protected final String  end;

        /**
         * Grows to the longest result produced so far, so later builders start large enough to
         * avoid resizing.
         */
        private int             initialBufferSize = 16;

        /**
         * Constructor.
         * 
         * @param separator The text that should be added after each element in
         *            the collection unless it is the last element in the
         *            collection.
         * @param start The text that should be added before all the elements in
         *            the collection.
         * @param end The text that should be added behind all the elements in
         *            the collection.
         */
        public CollectionToString(final String separator,
                                  final String start,
                                  final String end) {
            super();
            // Null separator, start and end are treated as empty text, so the builders never
            // append "null".
            this.separator = (separator != null) ? separator : "";
            this.start = (start != null) ? start : "";
            this.end = (end != null) ? end : "";
        }

        protected void setInititalBufferSize(final int bufferSize) {
            // The buffer hint only grows; smaller sizes are ignored.
            if (bufferSize > this.initialBufferSize) {
                this.initialBufferSize = bufferSize;
            }
        }

        protected void setInitialBufferSize(final CharSequence c) {
            setInititalBufferSize(c.length());
        }

        protected int getInitialBufferSize() {
            return this.initialBufferSize;
        }

        /**
         * Generates a String-representation for a Collection.
         * 
         * @param c The Collection that should be converted into a String.
         * @return A String representation of the Collection.
         */
        public String toString(final Collection<?> c) {
            return toStringBuilder(c).toString();
        }

        /**
         * Generates a StringBuilder-representation for a Collection.
         * 
         * @param c The Collection that should be converted into a
         *            StringBuilder.
         * @return A StringBuilder representation of the Collection.
         */
        public abstract StringBuilder toStringBuilder(final Collection<?> c);

        /**
         * Generates a StringBuffer-representation for a Collection.
         * 
         * @param c The Collection that should be converted into a StringBuffer.
         * @return A StringBuffer representation of the Collection.
         */
        public StringBuffer toStringBuffer(final Collection<?> c) {
            return new StringBuffer(toStringBuilder(c));
        }

    }

    /**
     * Generates a String representation for a Collection without pre- and
     * postfix.
     */
    private class CollectionToStringPlain extends CollectionToString {

        /**
         * Constructor.
         * 
         * @param separator The text that should be added after each element in
         *            the collection unless it is the last element in the
         *            collection.
         * @param start The text that should be added before all the elements in
         *            the collection.
         * @param end The text that should be added behind all the elements in
         *            the collection.
         */
        public CollectionToStringPlain(final String separator,
                                       final String start,
                                       final String end) {
            super(separator, start, end);
        }

        @Override
        public StringBuilder toStringBuilder(final Collection<?> c) {
            final StringBuilder builder = new StringBuilder(
                    getInitialBufferSize()).append(this.start);
            if (c != null) {
                for (final Object o : c) {
                    if (o != null) {
                        builder.append(o.toString());
                        builder.append(this.separator);
                    }
                }
                // Every non-null element gets a trailing separator, so one separator is cut off at
                // the end; skipped null elements leave no gap.
                final int finalBuilderLength = builder.length()
                        - this.separator.length();
                // With no elements appended, nothing follows the start text, so the cut is skipped
                // and the start text stays whole.
                if (finalBuilderLength >= this.start.length()) {
                    builder.setLength(finalBuilderLength);
                }
            }
            builder.append(this.end);
            // Records the length of this result as the next starting capacity; instances are
            // therefore not thread-safe.
            setInitialBufferSize(builder);
            return builder;
        }

    }

    /**
     * Generates a String representation for a Collection with pre- and
     * postfixes for each object in the collection.
     */
    private class CollectionToStringPrefixPostfix extends CollectionToString {

        private final String prefix;

        private final String postfix;

        /**
         * Constructor.
         * 
         * @param separator The text that should be added after each element in
         *            the collection unless it is the last element in the
         *            collection.
         * @param start The text that should be added before all the elements in
         *            the collection.
         * @param end The text that should be added behind all the elements in
         *            the collection.
         * @param prefix The text that should be added before each object in the
         *            collection.
         * @param postfix The text that should be added after each object in the
         *            collection.
         */
        public CollectionToStringPrefixPostfix(final String separator,
                                               final String start,
                                               final String end,
                                               final String prefix,
                                               final String postfix) {
            super(separator, start, end);
            // Prefix and postfix wrap each element, inside the separators between elements.
            this.prefix = (prefix != null) ? prefix : "";
            this.postfix = (postfix != null) ? postfix : "";
        }

        @Override
        public StringBuilder toStringBuilder(final Collection<?> c) {
            final StringBuilder builder = new StringBuilder(
                    getInitialBufferSize()).append(this.start);
            if (c != null) {
                for (final Object o : c) {
                    if (o != null) {
                        builder.append(this.prefix);
                        builder.append(o.toString());
                        builder.append(this.postfix);
                        builder.append(this.separator);
                    }
                }
                // Same trailing-separator trim as the plain variant, with the same effect when the
                // collection is empty or holds only nulls.
                final int finalBuilderLength = builder.length()
                        - this.separator.length();
                if (finalBuilderLength >= this.start.length()) {
                    builder.setLength(finalBuilderLength);
                }
            }
            builder.append(this.end);
            setInitialBufferSize(builder);
            return builder;
        }

    }

    private final CollectionToString collectionToString;

    /**
     * Constructor.
     */
    public ToStringHelper() {
        // Default output is elements joined by ", " with no surrounding or per-element text.
        this(", ", "", "", "", "");
    }

    /**
     * Constructor.
     * 
     * @param separator The separator that should be added after each element in
     *            a collection unless it is the last element in the collection.
     */
    public ToStringHelper(final String separator) {
        this(separator, "", "", "", "");
    }

    /**
     * Constructor.
     * 
     * @param separator The separator that should be added after each element in
     *            a collection unless it is the last element in the collection.
     * @param start The String that should be prefixed before all elements in
     *            the collection.
     * @param end The String that should be postfixed behind all elements in the
     *            collection.
     */
    public ToStringHelper(final String separator,
                          final String start,
                          final String end) {
        super();
        this.collectionToString = new CollectionToStringPlain(
                separator,
                start,
                end);
    }

    /**
     * Constructor.
     * 
     * @param separator The separator that should be added after each element in
     *            a collection unless it is the last element in the collection.
     * @param start The String that should be prefixed before all elements in
     *            the collection.
     * @param end The String that should be postfixed behind all elements in the
     *            collection.
     * @param prefix The String that should be prefixed before each object in
     *            the collection.
     * @param postfix The String that should be postfixed behind each object in
     *            the collection.
     */
    public ToStringHelper(final String separator,
                          final String start,
                          final String end,
                          final String prefix,
                          final String postfix) {
        super();
        // The prefix variant is used only when a prefix or postfix is non-empty; otherwise the
        // cheaper plain variant is chosen.
        if (((prefix != null) && !prefix.isEmpty())
                || ((postfix != null) && !postfix.isEmpty())) {
            this.collectionToString = new CollectionToStringPrefixPostfix(
                    separator,
                    start,
                    end,
                    prefix,
                    postfix);
        }
        else {
            this.collectionToString = new CollectionToStringPlain(
                    separator,
                    start,
                    end);
        }
    }

    /**
     * Generates a String-representation for a Collection.
     * 
     * @param c The Collection that should be converted into a String.
     * @return A String representation of the Collection.
     */
    public String toString(final Collection<?> c) {
        return this.collectionToString.toString(c);
    }

    /**
     * Generates a StringBuilder-representation for a Collection.
     * 
     * @param c The Collection that should be converted into a StringBuilder.
     * @return A StringBuilder representation of the Collection.
     */
    public StringBuilder toStringBuilder(final Collection<?> c) {
        return this.collectionToString.toStringBuilder(c);
    }

    /**
     * Generates a StringBuffer-representation for a Collection.
     * 
     * @param c The Collection that should be converted into a StringBuffer.
     * @return A StringBuffer representation of the Collection.
     */
    public StringBuffer toStringBuffer(final Collection<?> c) {
        return this.collectionToString.toStringBuffer(c);
    }

    /**
     * Generates a String-representation for an Object. If the object is a
     * Collection, it will be converted according to the configuration of this
     * collectionToString instance.
     * 
     * @param o The object that should be converted into a String.
     * @return A String representation of the object.
     */
    public String toString(final Object o) {
        // Null yields an empty string; a collection is formatted with this helper's settings,
        // anything else uses its own toString.
        if (o == null) {
            return "";
        } else if (o instanceof Collection<?>) {
            return toString((Collection<?>) o);
        } else {
            return o.toString();
        }
    }

}
