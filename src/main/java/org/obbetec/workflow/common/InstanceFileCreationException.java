package org.obbetec.workflow.common;

/**
 * Thrown when a workflow instance file cannot be built from its template and
 * configuration: a template or config file that is missing, unreadable or
 * invalid, or an instance file that cannot be written.
 */
public class InstanceFileCreationException extends Exception {

	/**
	 * Creates the exception with a message.
	 */
	public InstanceFileCreationException(String message) {
		super(message);
	}

	/**
	 * Creates the exception with a message and the exception that caused it.
	 */
	public InstanceFileCreationException(String message, Throwable cause) {
		super(message, cause);
	}
}
