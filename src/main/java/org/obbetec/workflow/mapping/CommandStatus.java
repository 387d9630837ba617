/*
 * Holds an int return value, 0 until set, and a message, null until set; clone copies both fields,
 * and since the String is immutable the copy shares nothing mutable with the original.
 */
package org.obbetec.workflow.mapping;

/**
 * The result of a command's last run: its return value and a message.
 */
public class CommandStatus implements Cloneable {

	private int retValue;

	private String message;

	public int getRetValue() {
		return retValue;
	}

	public void setRetValue(int retValue) {
		this.retValue = retValue;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	public String toString() {
		return "CommandStatus[retValue=" + retValue + ", message=" + message + "]";
	}
}
