package org.obbetec.workflow.common;

import org.obbetec.workflow.mapping.IBaseCommand;

/**
 * Sends the entries of a workflow to their processors: a set's children one
 * after another (serial) or at once (parallel), nested and file-based sets
 * included, and writes the states back to the instance file.
 */
public interface ICommandDispatcher {

	/**
	 * Runs a command or a set unless it is already complete, and waits for it.
	 * 
	 * @param entry
	 *            the command or set to run
	 * @return the state the entry ends in
	 */
	public String dispatch(IBaseCommand entry);

	/**
	 * Writes the instance, and the files of the loaded file-based sets, back
	 * to their files.
	 */
	public void marshal();
}
