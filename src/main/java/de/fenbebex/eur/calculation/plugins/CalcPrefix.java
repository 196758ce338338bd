/*
 * Maps the two arithmetic signs to enum constants: toString gives back the stored symbol and
 * getPrefix turns a symbol string into a constant.
 */
package de.fenbebex.eur.calculation.plugins;

public enum CalcPrefix {
    PLUS("+"), MINUS("-");
    private String calculationSymbol;
    private CalcPrefix(String calculationSymbol) {
		this.calculationSymbol = calculationSymbol;
	}
    public String toString() {
    	return calculationSymbol;
    }
    /**
     * Any input except "+", including null or an empty string, returns MINUS.
     */
    public static CalcPrefix getPrefix(String prefix) {
    	if (CalcPrefix.PLUS.toString().equals(prefix)) {
    		return CalcPrefix.PLUS;
    	} else {
    		return CalcPrefix.MINUS;
    	}
    }
};
