package org.obbetec.antware.shared.exceptions;

/**
 * Thrown when data does not have the expected content.
 */
public class InvalidDataException extends Exception {
}
