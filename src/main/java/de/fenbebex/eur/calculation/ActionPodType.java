package de.fenbebex.eur.calculation;

/**
 * An enum for different action pod types.
 */
public enum ActionPodType {

    /**
     * Ask for time frame action pod.
     */
    ASK_FOR_TIMEFRAME("ASK_FOR_TIMEFRAME");

    /**
     * The type string.
     */
    private String typeString;

    /**
     * Constructor.
     *
     * @param typeString the type string
     */
    ActionPodType(final String typeString) {
        // The type string is the text used in templates and may differ from the constant name.
        this.typeString = typeString;
    }

    /**
     * Get the action pod type from a string.
     *
     * @param typeString the type string
     * @return the action pod type, or {@code null} if no type matches the string
     */
    public static ActionPodType getActionPodType(String typeString) {
        // Linear search over all constants; no match, including a null argument, yields null.
        ActionPodType result = null;
        for (ActionPodType podType : values()) {
            if (podType.typeString.equals(typeString)) {
                result = podType;
                break;
            }
        }
        return result;
    }

    /**
     * Check if this is the given action pod type.
     *
     * @param podType the pod type
     * @return {@code true} if the given type equals this type, otherwise {@code false}
     */
    public boolean isActionPodType(final ActionPodType podType) {
        // Same as comparing with ==, since enum constants are singletons; a null argument gives
        // false.
        return this.equals(podType);
    }
}
