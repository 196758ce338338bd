package de.fenbebex.tools;

import java.net.URL;

public class ClassUtils {

    private ClassUtils () {
        super ();
    }

    /**
     * True if the class file of the class comes from a JAR file.
     */
    public static boolean isLoadedFromJAR (Class<?> clazz) {
        // The leading slash makes the lookup start at the class path root, not at the class's
        // package.
        URL url = clazz.getResource ("/" + clazz.getName ().replace ('.', '/') + ".class");
        return url != null && "jar".equals (url.getProtocol ());
    }

}
