package de.fenbebex.eur.data;

import de.fenbebex.tools.enums.EnumStringMapping;
import de.fenbebex.tools.enums.EnumStringValue;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Enum for different rounding strategies: no rounding and round down.
 * Mode to add new rounding strategies (like round up or round away from zero)
 *
 */
public enum RoundingStrategy {
    @EnumStringValue("rounding_none")
    NONE("no rounding") {
        @Override
        public BigDecimal round(BigDecimal number) {
            return number; }},
    @EnumStringValue("rounding_down")
    DOWN("round down") {
        @Override
        public BigDecimal round(BigDecimal number) {
            // Cuts toward zero to a whole number, then restores the original scale. For example,
            // 12.79 becomes 12.00 and -12.79 becomes -12.00.
            return number.setScale(0, RoundingMode.DOWN).setScale(number.scale());
        }};

    private String title;

    private static final EnumStringMapping<RoundingStrategy> mapping = new EnumStringMapping<>(RoundingStrategy.class);

    RoundingStrategy(String title) {
        this.title = title;
    }

    /**
     * rounds a given number according to this rounding strategy
     */
    public abstract BigDecimal round(BigDecimal number);

    /**
     * gets the RoundingStrategy object from an XML file's value
     *
     * @param xmlAttValue the value read from XML
     * @return the respective RoundingStrategy object
     */
    public static RoundingStrategy getFromXmlAttribute(String xmlAttValue) {
        RoundingStrategy result = mapping.enumValueOf(xmlAttValue);
        // Values that do not match the mapping are checked against the plain names "down" and
        // "none". Any other value becomes NONE.
        if(result != null)
            return result;
        switch(xmlAttValue) {
        case "down":
            return DOWN;
        case "none":
            return NONE;
        }
        return NONE; // as default
    }

    /**
     * @return value of this object to be saved to XML file
     */
    public String getXmlAttValue() {
        return mapping.getStringValue(this);
    }

    @Override
    public String toString() {
        return title;
    }

    /**
     * @param title set the displayed name of that object
     */
    @SuppressFBWarnings("ME_ENUM_FIELD_SETTER")
    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * sets titles for the items in the same order as in the RoundingStrategy declaration
     * @param titles the titles in declaration order
     */
    public static void setTitles(String[] titles) {
        // titles must have at least as many entries as there are constants, in declaration order,
        // otherwise an index exception is thrown.
        for (int i = 0; i < RoundingStrategy.values().length; i++)
            RoundingStrategy.values()[i].setTitle(titles[i]);
    }
}
