/*
 * Holds one receipt's contribution to a calculation result, namely receipt number, summed amount
 * and output type, and renders it as a JSON-like text line. Instances are only created through the
 * nested builder, whose fields start as 0 and null until set.
 */
package de.fenbebex.eur.calculation;

import de.fenbebex.eur.gui.TextPool;

import java.math.BigDecimal;

public class ExplanationRecord {

    private int receiptNumber;
    private BigDecimal amount;
    private PodOutputType valueType;

    /**
     * Each with-method returns the same builder, so calls can be chained before build copies all
     * three values.
     */
    public static class Builder {

        private int receiptNumber;
        private BigDecimal amount;
        private PodOutputType valueType;

        public Builder withReceiptNumber(int receiptNumber) {
            this.receiptNumber = receiptNumber;
            return this;
        }

        public Builder withAmount(BigDecimal amount) {
            this.amount = amount;
            return this;
        }

        public Builder ofValueType(PodOutputType type) {
            this.valueType = type;
            return this;
        }

        public ExplanationRecord build() {
            ExplanationRecord result = new ExplanationRecord();
            result.receiptNumber = receiptNumber;
            result.amount = amount;
            result.valueType = valueType;
            return result;
        }

    }

    private ExplanationRecord() {
    }

    /**
     * @return explanation record as JSON string
     */
    public String toJSONString() {
        // Keys are written without quotes, the amount uses BigDecimal's toString, and the type
        // uses the localized readable name from PodOutputType.
        return "{ amount:" + amount + ", source: \"" + TextPool.getString("htmlTextExplanationReceiptSource") + " "
                + receiptNumber + "\", valuetype:\"" + valueType.toString() + "\"}";
    }
}
