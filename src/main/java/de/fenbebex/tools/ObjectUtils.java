/*
 * Delegates the null check over all arguments to Apache Commons Lang.
 */
package de.fenbebex.tools;

public class ObjectUtils {

    private ObjectUtils () {
        super ();
    }

    public static boolean anyIsNull (Object... values) {
        return org.apache.commons.lang3.ObjectUtils.anyNull (values);
    }

}
