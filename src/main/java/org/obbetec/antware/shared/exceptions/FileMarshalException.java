package org.obbetec.antware.shared.exceptions;

/**
 * Thrown when an object cannot be written to or read from a file.
 */
public class FileMarshalException extends Exception {

    /**
     * Creates the exception with a message and the exception that caused it.
     */
    public FileMarshalException(String message, Throwable cause) {
        super(message, cause);
    }
}
