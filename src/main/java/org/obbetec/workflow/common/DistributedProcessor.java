package org.obbetec.workflow.common;

import java.util.Date;

import org.obbetec.antware.shared.command.events.CommandAdapter;
import org.obbetec.antware.shared.command.events.FinishEvent;
import org.obbetec.antware.shared.command.events.StartEvent;
import org.obbetec.antware.shared.util.Logger;
import org.obbetec.htc.request.IRequest;
import org.obbetec.htc.request.RequestFactory;
import org.obbetec.workflow.mapping.CommandStatus;
import org.obbetec.workflow.mapping.DCESpecification;
import org.obbetec.workflow.mapping.IBaseCommand;
import org.obbetec.workflow.mapping.ICommand;
import org.obbetec.workflow.mapping.ICommandSet;
import org.obbetec.workflow.util.CommandUtils;

/**
 * Runs a command, or a file-based set (as RunWorkflow on its file), as a
 * grid request (HTC request) built by CommandUtils.prepareHTCRequest. The
 * request's start and finish events are passed on to the adapter, and the
 * job id, grid id, execution host and log are written into the entry's DCE
 * specification. The return value is the request's exit value.
 */
public class DistributedProcessor extends CommandProcessor {

	private static Logger logger = new Logger("org.obbetec.workflow.common.DistributedProcessor");

	/** the set run, when a set is distributed (command is then null) */
	private ICommandSet commandSet = null;

	/** gets the request's start and finish events, or null */
	private CommandAdapter adapter = null;

	/** the request sent to the grid */
	private IRequest htcReq = null;

	public DistributedProcessor(ICommand command, ICommandDispatcher dispatcher) {
		super(command, dispatcher);
	}

	public DistributedProcessor(ICommandSet commandSet, ICommandDispatcher dispatcher) {
		super(null, dispatcher);
		this.commandSet = commandSet;
	}

	/**
	 * @param adapter
	 *            gets the start and finish events of the request
	 */
	public void setAdapter(CommandAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Runs a command as CommandProcessor does; a set likewise: running, then
	 * complete for a return value of 0, else failed, with its times and
	 * message.
	 */
	public void run() {
		if (commandSet == null) {
			super.run();
			return;
		}
		setRunning(commandSet);
		int retValue = processAndExplain();
		CommandDispatcher.status(commandSet).setMessage(message);
		commandSet.setEndTime(new Date());
		commandSet.setState(retValue == 0 ? WorkflowConstants.COMPLETE : WorkflowConstants.FAILED);
	}

	/**
	 * Sends the request and waits for it. A complete entry is not sent again;
	 * a running one whose job the grid knows is waited for.
	 * 
	 * @return the exit value of the request
	 */
	protected int process() throws Throwable {
		IBaseCommand entry = commandSet != null ? commandSet : command;
		long type = commandSet != null ? CommandUtils.getHTCRequestType(commandSet)
				: CommandUtils.getRequestType(command);
		if (logger.isFinerEnabled())
			logger.finer("Request type of " + entry.briefDescription() + " is " + type);

		if (type == 0) {
			CommandStatus status = command != null ? command.getCommandStatus() : null;
			return status != null ? status.getRetValue() : 0;
		}
		if (type == -1) {
			throw new IllegalStateException("Invalid DCE job id "
					+ entry.getDCESpecification().getJobID() + " of " + entry.briefDescription());
		}
		if (type == 2) {
			htcReq = RequestFactory.getRequest(Long.parseLong(entry.getDCESpecification().getJobID()));
		}
		if (htcReq != null) {
			if (logger.isDebugEnabled())
				logger.debug("Waiting for the running job " + htcReq.getId() + " of " + entry.getName());
			htcReq.addListener(new RequestListener(entry));
		} else {
			htcReq = commandSet != null ? CommandUtils.prepareHTCRequest(commandSet) : CommandUtils
					.prepareHTCRequest(command);
			htcReq.addListener(new RequestListener(entry));
			htcReq.submit();
		}
		int retValue = htcReq.waitForFinish();
		if (logger.isDebugEnabled())
			logger.debug("Job " + htcReq.getId() + " of " + entry.getName() + " returned " + retValue);
		return retValue;
	}

	/**
	 * Writes the grid's data on the job into the entry's DCE specification
	 * and passes the events on to the adapter.
	 */
	private class RequestListener extends CommandAdapter {

		private IBaseCommand entry;

		RequestListener(IBaseCommand entry) {
			this.entry = entry;
		}

		public void commandStarted(StartEvent p_event) {
			DCESpecification dce = entry.getDCESpecification();
			if (dce == null) {
				dce = new DCESpecification();
				entry.setDCESpecification(dce);
			}
			dce.setJobID(String.valueOf(p_event.getCommandID()));
			dce.setGridID(p_event.getCommandID());
			dce.setExecutionHost(p_event.getMachine());
			if (htcReq.getLog() != null) {
				dce.setLog(htcReq.getLog());
			}
			if (logger.isDebugEnabled())
				logger.debug(entry.getName() + " started as job " + p_event.getCommandID() + " on "
						+ p_event.getMachine());
			if (adapter != null) {
				adapter.commandStarted(p_event);
			}
			if (dispatcher != null) {
				dispatcher.marshal();
			}
		}

		public void commandFinished(FinishEvent p_event) {
			if (adapter != null) {
				adapter.commandFinished(p_event);
			}
		}
	}
}
