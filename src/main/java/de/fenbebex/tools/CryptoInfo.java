package de.fenbebex.tools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptoInfo {

    /**
     * Ordered strongest first; the loop returns the first one the platform provides.
     */
    private static final String[] DIGEST_ALGORITHMS = { "SHA-512", "SHA-384", "SHA-256", "SHA-1", "MD5" };

    private CryptoInfo () {
        super ();
    }

    /**
     * The strongest MessageDigest algorithm available here, or null if there is none.
     */
    public static String getBestMessageDigestAlgorithm () {
        for (String algorithm : DIGEST_ALGORITHMS) {
            try {
                // The instance is discarded; the call only tests availability.
                MessageDigest.getInstance (algorithm);
                return algorithm;
            } catch (NoSuchAlgorithmException e) {
                // try the next one
            }
        }
        return null;
    }

}
