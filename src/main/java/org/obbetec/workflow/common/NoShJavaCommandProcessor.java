package org.obbetec.workflow.common;

import java.util.List;

import org.obbetec.workflow.mapping.ICommand;

/**
 * Runs a command as a system process without a shell: the program gets the
 * words of the invocation string as they are, so no shell expands them.
 */
public class NoShJavaCommandProcessor extends SystemCommandProcessor {

	public NoShJavaCommandProcessor(ICommand command, ICommandDispatcher dispatcher) {
		super(command, dispatcher);
	}

	/**
	 * @return the program and its words
	 */
	protected List commandLine() {
		return words(command);
	}
}
