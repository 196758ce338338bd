package de.fenbebex.eur.data;

import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.tools.enums.EnumStringMapping;
import de.fenbebex.tools.enums.EnumStringValue;

/**
 * Decides to which type of recapulative statement a receipt belongs:
 * triangular trade, intra community supply or misc service
 *
 */
public enum RecapitulativeStatementType {
    /**
     * The CSV value and the XML value are the same letter for each constant.
     */
    @EnumStringValue("D")
    TRIANGULAR_TRADE("D"),
    @EnumStringValue("L")
    INTRA_COMMUNITY_SUPPLY("L"),
    @EnumStringValue("S")
    MISC_SERVICE("S");

    private String csvValue;

    private static final EnumStringMapping<RecapitulativeStatementType> mapping = new EnumStringMapping<>(RecapitulativeStatementType.class);

    RecapitulativeStatementType(String csvValue) {
        this.csvValue = csvValue;
    }

    /**
     * Returns localized text, so it must not be used for storage. Use toCsvValue or getXmlValue
     * for that.
     */
    @Override
    public String toString() {
        switch(this) {
            case INTRA_COMMUNITY_SUPPLY: return TextPool.getString("textRecapulativeStatementTypeIntraCommunitySupply");
            case MISC_SERVICE: return TextPool.getString("textRecapulativeStatementTypeMiscService");
            case TRIANGULAR_TRADE: return TextPool.getString("textRecapulativeStatementTypeTriangularTrade");
        }
        // This line is reached only if a constant is missing from the switch.
        return "";
    }

    /**
     * @return the value to be used as character in CSV files
     */
    public String toCsvValue() {
        return csvValue;
    }

    /**
     * @return value to be written into XML files
     */
    public String getXmlValue() {
        return mapping.getStringValue(this);
    }

    /**
     * @param xmlValue the value as written to an XML file
     * @return the respective RecapitulativeStatementType object
     */
    public static RecapitulativeStatementType fromXmlValue(String xmlValue) {
        return mapping.enumValueOf(xmlValue);
    }

}
