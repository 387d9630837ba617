package org.obbetec.antware.shared.exceptions;

/**
 * Thrown when data does not have the expected content.
 */
public class InvalidDataException extends Exception {

    /**
     * Creates the exception with a message.
     */
    public InvalidDataException(String message) {
        super(message);
    }

    /**
     * Creates the exception with a message and the exception that caused it.
     */
    public InvalidDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
