package org.obbetec.antware.shared.exceptions;

/**
 * Thrown when a command-line argument is malformed or lacks its value.
 */
public class InvalidArgumentException extends Exception {

    /**
     * Creates the exception with a message.
     */
    public InvalidArgumentException(String message) {
        super(message);
    }
}
