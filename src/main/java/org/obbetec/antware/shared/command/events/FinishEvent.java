package org.obbetec.antware.shared.command.events;

import java.util.EventObject;

/**
 * Tells that a command has finished, with its return value and a message.
 */
public class FinishEvent extends EventObject {

    private long commandID;
    private int returnValue;
    private String message;

    /**
     * @param source the object that ran the command
     * @param commandID the ID of the command
     * @param returnValue the exit value of the command
     * @param message a message about the outcome, or null
     */
    public FinishEvent(Object source, long commandID, int returnValue, String message) {
        super(source);
        this.commandID = commandID;
        this.returnValue = returnValue;
        this.message = message;
    }

    public String toString() {
        return "FinishEvent[commandID=" + commandID + ", returnValue=" + returnValue
        + ", message=" + message + "]";
    }
}
