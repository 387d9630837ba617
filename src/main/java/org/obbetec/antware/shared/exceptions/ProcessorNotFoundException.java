package org.obbetec.antware.shared.exceptions;

/**
 * Thrown when no processor is mapped to a command.
 */
public class ProcessorNotFoundException extends Exception {

    /**
     * Creates the exception with a message.
     */
    public ProcessorNotFoundException(String message) {
        super(message);
    }

    /**
     * Creates the exception with a message and the exception that caused it.
     */
    public ProcessorNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
