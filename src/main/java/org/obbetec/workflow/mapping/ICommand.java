package org.obbetec.workflow.mapping;

import java.util.Vector;

import org.obbetec.antware.shared.command.events.CommandAdapter;

/**
 * A single command of a workflow: a system command with its params, flags
 * and args.
 */
public interface ICommand extends IBaseCommand {

	/** @return the value of the param "command" */
	public String getExecutable();

	/** @return the Param list */
	public Vector getParamList();

	public void setParamList(Vector paramList);

	/** @return the value of the first param with that key, or null */
	public Object getParam(String key);

	/** @return the flags (Strings) */
	public Vector getFlagList();

	public void setFlagList(Vector flagList);

	/** @return the args (Strings) */
	public Vector getArgList();

	public void setArgList(Vector argList);

	public int getRetryCount();

	public int getRetryAttempts();

	public CommandStatus getCommandStatus();

	public void setStatus(CommandStatus status);

	public void addStatusListener(CommandAdapter listener);

	public void removeStatusListener(CommandAdapter listener);

	/** @return the CommandAdapters added */
	public Vector getStatusListeners();
}
