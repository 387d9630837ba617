package org.obbetec.antware.shared.command.events;

import java.util.EventListener;

/**
 * Receives the status events of a command. The methods do nothing;
 * listeners override the ones they need.
 */
public class CommandAdapter implements EventListener {

    /**
     * Called when the command has started.
     */
    public void commandStarted(StartEvent p_event) {
    }

    /**
     * Called when the command has finished.
     */
    public void commandFinished(FinishEvent p_event) {
    }

    /**
     * Called when the command has been interrupted.
     */
    public void commandInterrupted(InterruptEvent p_event) {
    }
}
