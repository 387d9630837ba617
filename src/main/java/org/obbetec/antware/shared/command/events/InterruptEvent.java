package org.obbetec.antware.shared.command.events;

import java.util.EventObject;

/**
 * Tells that a command has been interrupted.
 */
public class InterruptEvent extends EventObject {

    private long commandID;
    private String message;

    /**
     * @param source the object that ran the command
     * @param commandID the ID of the command
     * @param message the reason for the interruption, or null
     */
    public InterruptEvent(Object source, long commandID, String message) {
        super(source);
        this.commandID = commandID;
        this.message = message;
    }

    public String toString() {
        return "InterruptEvent[commandID=" + commandID + ", message=" + message + "]";
    }
}
