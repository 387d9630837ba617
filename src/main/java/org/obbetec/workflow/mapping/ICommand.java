package org.obbetec.workflow.mapping;

import java.util.Vector;

/**
 * A single command of a workflow: a system command with its params, flags
 * and args.
 */
public interface ICommand extends IBaseCommand {

	/** @return the value of the param "command" */
	public String getExecutable();

	/** @return the Param list */
	public Vector getParamList();

	/** @return the value of the first param with that key, or null */
	public Object getParam(String key);

	/** @return the flags (Strings) */
	public Vector getFlagList();

	/** @return the args (Strings) */
	public Vector getArgList();

	public int getRetryCount();

	public int getRetryAttempts();

	public CommandStatus getCommandStatus();

	public void setStatus(CommandStatus status);

	/** @return the CommandAdapters added */
	public Vector getStatusListeners();
}
