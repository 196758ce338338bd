package org.ixletia;

/**
 * Defines all supported standards.
 */
public enum EStandard {
    /**
     * Used to select which standard is produced or checked. The enum constant names are the
     * identifiers in use, so renaming one changes any name-based lookup.
     */
    facturx,  // CII which complies to all facturx profiles
    orderx,   // CII containing a specific orderx profile
    despatchadvice, // CII Despatch Advice
    ubldespatchadvice, // UBL Despatch Advice
    zugferd,
    cii,      // CII for which compliance can not be guaranteed
    ubl    // UBL
}
