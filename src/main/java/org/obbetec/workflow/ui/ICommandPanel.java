package org.obbetec.workflow.ui;

import org.obbetec.workflow.mapping.IBaseCommand;

/**
 * A panel that shows one command or command set.
 */
public interface ICommandPanel {

	/**
	 * Shows the given command in the panel; null clears it.
	 * @param command the command or command set to show
	 */
	public void setCommand(IBaseCommand command);
}
