package org.obbetec.antware.shared.exceptions;

/**
 * Thrown when a unique ID cannot be generated.
 */
public class IDGenerationException extends Exception {

    /**
     * Creates the exception with a message and the exception that caused it.
     */
    public IDGenerationException(String message, Throwable cause) {
        super(message, cause);
    }
}
