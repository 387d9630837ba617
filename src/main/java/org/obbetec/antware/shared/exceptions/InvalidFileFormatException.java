package org.obbetec.antware.shared.exceptions;

/**
 * Thrown when a file does not follow the format expected of it.
 */
public class InvalidFileFormatException extends Exception {

    /**
     * Creates the exception with a message.
     */
    public InvalidFileFormatException(String message) {
        super(message);
    }
}
