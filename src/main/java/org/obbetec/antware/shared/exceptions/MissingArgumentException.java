package org.obbetec.antware.shared.exceptions;

/**
 * Thrown when a required argument or value is missing.
 */
public class MissingArgumentException extends Exception {

    /**
     * Creates the exception with a message.
     */
    public MissingArgumentException(String message) {
        super(message);
    }
}
