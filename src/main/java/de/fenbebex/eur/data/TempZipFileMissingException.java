/*
 * Checked I/O exception type with no state of its own, built with or without a message.
 */
package de.fenbebex.eur.data;

import java.io.IOException;

public class TempZipFileMissingException extends IOException {

    public TempZipFileMissingException() {
        super();
    }
    
    public TempZipFileMissingException(String message) {
        super(message);
    }
    
}
