package de.fenbebex.eur.data;

import java.util.Objects;

/**
 * A VAT identification number together with the name of the company it belongs to.
 */
public class VatId {

    private final String companyName;
    private final String idNumber;

    public VatId (String companyName, String idNumber) {
        this.companyName = companyName;
        this.idNumber = idNumber;
    }

    public String getCompanyName () {
        return companyName;
    }

    public String getIdNumber () {
        return idNumber;
    }

    /**
     * The country prefix of the id, e.g. "DE" for "DE123456789"; an id shorter than two
     * characters is returned whole.
     */
    public String getCountryCode () {
        // An id of length 0 or 1 is returned as is, so substring never throws; a null id throws
        // NullPointerException.
        if (idNumber.length () < 2) {
            return idNumber;
        }
        return idNumber.substring (0, 2);
    }

    @Override
    public boolean equals (Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VatId)) {
            return false;
        }
        VatId other = (VatId) o;
        // Both fields take part, so the same id under two company names gives two unequal values.
        // Null fields equal only null.
        return Objects.equals (companyName, other.companyName) && Objects.equals (idNumber, other.idNumber);
    }

    @Override
    public int hashCode () {
        // Hashes the same two fields equals compares, keeping hashCode consistent with equals.
        return Objects.hash (companyName, idNumber);
    }

    /**
     * The id number alone, because editable combo boxes read their editor text back as the id.
     */
    @Override
    public String toString () {
        return idNumber;
    }
}
