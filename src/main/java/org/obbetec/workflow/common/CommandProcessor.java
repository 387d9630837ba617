package org.obbetec.workflow.common;

import java.net.InetAddress;
import java.util.Date;
import java.util.Iterator;

import org.obbetec.antware.shared.command.events.CommandAdapter;
import org.obbetec.antware.shared.command.events.FinishEvent;
import org.obbetec.antware.shared.command.events.InterruptEvent;
import org.obbetec.antware.shared.command.events.StartEvent;
import org.obbetec.antware.shared.util.ExceptionHandler;
import org.obbetec.antware.shared.util.Logger;
import org.obbetec.workflow.mapping.CommandStatus;
import org.obbetec.workflow.mapping.IBaseCommand;
import org.obbetec.workflow.mapping.ICommand;

/**
 * Runs one command: sets it running, calls process(), then records its state,
 * end time, return value and message, and fires StartEvent, FinishEvent or
 * InterruptEvent to the listeners added with the command's
 * addStatusListener. A return value of 0 leaves the command complete, any
 * other value or an exception leaves it failed.
 * 
 * This base processor has nothing to run: its process() returns 0.
 * Subclasses override process().
 */
public class CommandProcessor implements Runnable {

	private static Logger logger = new Logger("org.obbetec.workflow.common.CommandProcessor");

	/** the command this processor runs */
	protected ICommand command;

	/** the dispatcher that started this processor, or null */
	protected ICommandDispatcher dispatcher;

	/** a message process() leaves for the command's status, or null */
	protected String message = null;

	/** set by interruptProcess() */
	protected volatile boolean interrupted = false;

	public CommandProcessor(ICommand command) {
		this(command, null);
	}

	public CommandProcessor(ICommand command, ICommandDispatcher dispatcher) {
		this.command = command;
		this.dispatcher = dispatcher;
	}

	/**
	 * Runs the command on the calling thread and records the outcome.
	 */
	public void run() {
		setRunning(command);
		if (logger.isDebugEnabled()) {
			logger.debug("Running " + command.getName() + " (" + command.getID() + ")");
		}
		StartEvent start = new StartEvent(this, command.getID(), hostName());
		for (Iterator iter = command.getStatusListeners().iterator(); iter.hasNext();) {
			((CommandAdapter) iter.next()).commandStarted(start);
		}

		int retValue = processAndExplain();
		CommandStatus status = command.getCommandStatus();
		if (status == null) {
			status = new CommandStatus();
			command.setStatus(status);
		}
		status.setRetValue(retValue);
		status.setMessage(message);
		command.setEndTime(new Date());
		if (interrupted) {
			command.setState(WorkflowConstants.INTERRUPTED);
			InterruptEvent event = new InterruptEvent(this, command.getID(), message);
			for (Iterator iter = command.getStatusListeners().iterator(); iter.hasNext();) {
				((CommandAdapter) iter.next()).commandInterrupted(event);
			}
		} else {
			command.setState(retValue == 0 ? WorkflowConstants.COMPLETE : WorkflowConstants.FAILED);
			FinishEvent event = new FinishEvent(this, command.getID(), retValue, message);
			for (Iterator iter = command.getStatusListeners().iterator(); iter.hasNext();) {
				((CommandAdapter) iter.next()).commandFinished(event);
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug(command.getName() + " (" + command.getID() + ") is " + command.getState());
		}
	}

	/**
	 * Sets the entry running from now on.
	 */
	static void setRunning(IBaseCommand entry) {
		entry.setState(WorkflowConstants.RUNNING);
		entry.setStartTime(new Date());
		entry.setEndTime(null);
	}

	/**
	 * Calls process(); when it throws or returns other than 0, the message
	 * says why.
	 * 
	 * @return the return value of process(), -1 when it threw
	 */
	int processAndExplain() {
		int retValue = -1;
		try {
			retValue = process();
		} catch (Throwable t) {
			message = ExceptionHandler.buildMessage(t);
		}
		if (message == null && retValue != 0) {
			message = "Return value " + retValue;
		}
		return retValue;
	}

	/**
	 * Does the work of the command.
	 * 
	 * @return the return value, 0 for success
	 */
	protected int process() throws Throwable {
		return 0;
	}

	/**
	 * Asks the running command to stop; it then ends interrupted.
	 */
	public void interruptProcess() {
		interrupted = true;
	}

	/**
	 * @return the name of this machine, which a start event reports
	 */
	private static String hostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			return "localhost";
		}
	}
}
