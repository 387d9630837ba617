package org.obbetec.workflow.common;

import org.obbetec.workflow.mapping.CommandSetRoot;

/**
 * Creates the dispatchers that run the entries of an instance.
 */
public class CommandDispatcherFactory {

	/**
	 * @param instanceFile
	 *            the instance file; its log is this name plus ".log"
	 * @param root
	 *            the instance read from it, written back after each change;
	 *            null to write nothing
	 * @return a dispatcher for serial and parallel sets
	 */
	public static ICommandDispatcher newInstance(String instanceFile, CommandSetRoot root) {
		return new CommandDispatcher(instanceFile, root);
	}
}
