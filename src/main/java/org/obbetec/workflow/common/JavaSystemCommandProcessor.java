package org.obbetec.workflow.common;

import org.obbetec.workflow.mapping.ICommand;

/**
 * Runs a command as a system process from Java through the shell, as
 * SystemCommandProcessor does; a name for processor lookup files.
 */
public class JavaSystemCommandProcessor extends SystemCommandProcessor {

	public JavaSystemCommandProcessor(ICommand command, ICommandDispatcher dispatcher) {
		super(command, dispatcher);
	}
}
