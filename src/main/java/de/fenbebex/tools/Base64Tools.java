package de.fenbebex.tools;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Base64Tools {

    private Base64Tools () {
        super ();
    }

    /**
     * The contents of the URL in Base64, for data: URIs; a null URL throws IOException.
     */
    public static String getFileBytesToBase64 (URL url) throws IOException {
        if (url == null) {
            throw new IOException ("No URL given");
        }
        // The stream is closed even when reading fails; the whole content is held in memory before
        // encoding.
        try (InputStream in = url.openStream ()) {
            return java.util.Base64.getEncoder ().encodeToString (in.readAllBytes ());
        }
    }

}
