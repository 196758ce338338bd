package de.fenbebex.eur.calculation;

import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.tools.enums.EnumStringMapping;
import de.fenbebex.tools.enums.EnumStringValue;

/**
 * Output types for calculation pods.
 *
 */
public enum PodOutputType {

    /**
     * Amount output.
     */
    @EnumStringValue("AMOUNT")
    AMOUNT,

    /**
     * Incoming tax output.
     */
    @EnumStringValue("TAXINCOMING")
    TAX_INCOMING,

    /**
     * Outgoing tax output.
     */
    @EnumStringValue("TAXOUTGOING")
    TAX_OUTGOING;

    /** The displayable strings. */
    private static final String[] TEXT_READABLE =
            TextPool.getArray("PLUGIN_OUTPUT_TYPES");

    /** The mapping from and to string representation. */
    private static final EnumStringMapping<PodOutputType> mapping
            = new EnumStringMapping<>(PodOutputType.class);

    /**
     * Get the pod text for this output type.
     *
     * @return the pod text
     */
    public String getPodText() {
        // The pod text is the EnumStringValue string used in templates, for example TAXINCOMING.
        return mapping.getStringValue(this);
    }

    /**
     * Get the pod output type from its string representation.
     *
     * @param type string representation
     * @return the pod output type
     */
    public static PodOutputType fromString(String type) {
        // Returns null for an unknown string, which CalculationPod rejects.
        return mapping.enumValueOf(type);
    }

    /**
     * Get user readable string representation.
     *
     * @return user readable string representation
     */
    @Override
    public String toString() {
        // The localized array must list output types in declaration order with at least three
        // entries.
        switch (this) {
            case AMOUNT:
                return TEXT_READABLE[0];
            case TAX_INCOMING:
                return TEXT_READABLE[1];
            case TAX_OUTGOING:
                return TEXT_READABLE[2];
            default:
                return "";
        }
    }
}
