/*
 * Stand-in for org.jpedal.exception.PdfException of JPedal (IDRsolutions' PDF viewer library, not
 * served by any registry): a PDF could not be opened or read. Thrown by the PdfDecoder stand-in.
 */
package org.jpedal.exception;

public class PdfException extends Exception {

    private static final long serialVersionUID = 1L;

    public PdfException(String message, Throwable cause) {
        super(message, cause);
    }
}
