package org.obbetec.antware.shared.command.events;

import java.util.EventObject;

/**
 * Tells that a command has started, and on which machine.
 */
public class StartEvent extends EventObject {

    private long commandID;
    private String machine;

    /**
     * @param source the object that ran the command
     * @param commandID the ID of the command
     * @param machine the host the command runs on
     */
    public StartEvent(Object source, long commandID, String machine) {
        super(source);
        this.commandID = commandID;
        this.machine = machine;
    }

    public long getCommandID() {
        return commandID;
    }

    public String getMachine() {
        return machine;
    }

    public String toString() {
        return "StartEvent[commandID=" + commandID + ", machine=" + machine + "]";
    }
}
