package org.obbetec.workflow.common;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.obbetec.antware.shared.util.ExceptionHandler;
import org.obbetec.antware.shared.util.Logger;
import org.obbetec.workflow.mapping.CommandSetRoot;
import org.obbetec.workflow.mapping.CommandSetStatus;
import org.obbetec.workflow.mapping.CommandStatus;
import org.obbetec.workflow.mapping.IBaseCommand;
import org.obbetec.workflow.mapping.ICommand;
import org.obbetec.workflow.mapping.ICommandSet;

/**
 * Runs the entries of an instance: a serial set's children one after another
 * up to the first that does not complete, a parallel set's children at once
 * (at most maxParallelCmds at a time when it is set), a file-based set's
 * entries from its file (built first under --delaybuild). What the dist
 * lookup names goes to its distributed processor, a command to the processor
 * its lookup names. Entries already complete are not run again. After each
 * change the instance and the loaded subflow files are written back, and each
 * processor start is logged to "instance file".log.
 */
public class CommandDispatcher implements ICommandDispatcher {

	private static Logger logger = new Logger("org.obbetec.workflow.common.CommandDispatcher");

	/** the instance file */
	private String instanceFile;

	/** the instance, or null when nothing is written back */
	private CommandSetRoot root;

	/**
	 * @param instanceFile
	 *            the instance file; its log is this name plus ".log"
	 * @param root
	 *            the instance read from it, written back after each change;
	 *            null to write nothing
	 */
	public CommandDispatcher(String instanceFile, CommandSetRoot root) {
		this.instanceFile = instanceFile;
		this.root = root;
	}

	public String dispatch(IBaseCommand entry) {
		if (WorkflowConstants.COMPLETE.equals(entry.getState())) {
			return entry.getState();
		}
		try {
			Runnable distributed = CommandProcessorFactory.newDistributedInstance(entry, this);
			if (distributed != null) {
				log(entry);
				distributed.run();
			} else if (entry.isCommand()) {
				CommandProcessor processor = CommandProcessorFactory.newInstance((ICommand) entry, this);
				log(entry);
				processor.run();
			} else {
				runSet((ICommandSet) entry);
			}
		} catch (Exception e) {
			String message = ExceptionHandler.buildMessage(e);
			logger.warn(entry.briefDescription() + ": " + message);
			entry.setState(WorkflowConstants.ERROR);
			entry.setEndTime(new Date());
			if (entry.isCommand()) {
				CommandStatus status = new CommandStatus();
				status.setRetValue(-1);
				status.setMessage(message);
				((ICommand) entry).setStatus(status);
			} else {
				status((ICommandSet) entry).setMessage(message);
			}
		}
		marshal();
		return entry.getState();
	}

	/**
	 * Runs the children of a set, serially or in parallel as its type (a
	 * file-based set's: the type of its file's set) says, and sets its state:
	 * complete when all of them are.
	 */
	private void runSet(ICommandSet set) throws Exception {
		ICommandSet child = set.isFileBased() ? loadSubflow(set) : null;
		Vector entries = set.getExpandedCommandList();
		CommandProcessor.setRunning(set);
		if (child != null) {
			CommandProcessor.setRunning(child);
		}
		marshal();
		ICommandSet runner = child != null ? child : set;
		if (WorkflowConstants.PARALLEL.equals(runner.getType())) {
			int max = runner.getMaxParallelCmds() > 0 ? runner.getMaxParallelCmds() : Math.max(1, entries.size());
			ExecutorService pool = Executors.newFixedThreadPool(max);
			for (Iterator iter = entries.iterator(); iter.hasNext();) {
				final IBaseCommand entry = (IBaseCommand) iter.next();
				pool.execute(new Runnable() {
					public void run() {
						dispatch(entry);
					}
				});
			}
			pool.shutdown();
			pool.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
		} else {
			for (Iterator iter = entries.iterator(); iter.hasNext();) {
				if (!WorkflowConstants.COMPLETE.equals(dispatch((IBaseCommand) iter.next()))) {
					break;
				}
			}
		}
		// under the lock WorkflowEngine.restart holds to update the sets above
		// a restarted entry, so a restart ending now is not lost
		synchronized (this) {
			String state = isComplete(set) ? WorkflowConstants.COMPLETE : WorkflowConstants.FAILED;
			set.setState(state);
			set.setEndTime(new Date());
			if (child != null) {
				child.setState(state);
				child.setEndTime(set.getEndTime());
			}
		}
	}

	/**
	 * @return true when every entry of the set is complete
	 */
	static boolean isComplete(ICommandSet set) {
		for (Iterator iter = set.getExpandedCommandList().iterator(); iter.hasNext();) {
			if (!WorkflowConstants.COMPLETE.equals(((IBaseCommand) iter.next()).getState())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Loads the set of a file-based set's file, a file name relative to the
	 * directory of the instance holding the set. Under --delaybuild the file
	 * is built first from the set's config params template and configfile if
	 * it is missing, or always with --delete-old.
	 * 
	 * @return the set loaded
	 */
	private ICommandSet loadSubflow(ICommandSet set) throws Exception {
		if (set.getQualifiedFileName() == null) {
			File file = new File(set.getFileName());
			String parentFile = set.getInstanceFile() != null ? set.getInstanceFile() : instanceFile;
			if (!file.isAbsolute() && new File(parentFile).getParent() != null) {
				file = new File(new File(parentFile).getParent(), set.getFileName());
			}
			set.setQualifiedFileName(file.getPath());
		}
		File file = new File(set.getQualifiedFileName());
		if (WorkflowEngine.isDelayAutoBuild() && (WorkflowEngine.getDeleteOldInstance() || !file.exists())) {
			file.delete();
			new WorkflowInstanceBuilder(set.getTemplateFile(), set.getConfig().getParam("configfile"),
					WorkflowConstants.MAPPINGS_FILE, file.getPath()).buildWorkflowInstance();
		}
		if (!set.isChildLoaded()) {
			set.loadChildCommandSet();
		}
		return set.getChild();
	}

	/**
	 * Writes "Starting command processor <name>" to the log.
	 */
	private synchronized void log(IBaseCommand entry) throws IOException {
		FileWriter writer = new FileWriter(instanceFile + ".log", true);
		try {
			writer.write(new Date() + " Starting command processor " + entry.getName() + "\n");
		} finally {
			writer.close();
		}
	}

	public synchronized void marshal() {
		if (root == null) {
			return;
		}
		try {
			update(root.getCommandSet());
			save(root, instanceFile);
		} catch (Exception e) {
			logger.warn("Cannot write " + instanceFile + ": " + ExceptionHandler.buildMessage(e));
		}
	}

	/**
	 * Sets the status counts of a set and of the sets below it, and writes the
	 * files of the loaded file-based sets.
	 */
	private void update(ICommandSet set) throws Exception {
		Vector entries = set.getExpandedCommandList();
		for (Iterator iter = entries.iterator(); iter.hasNext();) {
			IBaseCommand entry = (IBaseCommand) iter.next();
			if (!entry.isCommand()) {
				update((ICommandSet) entry);
			}
		}
		count(status(set), entries);
		if (set.isFileBased() && set.isChildLoaded()) {
			count(status(set.getChild()), entries);
			save(set.getChild().getRoot(), set.getQualifiedFileName());
		}
	}

	/**
	 * Sets the counts of the entries in each state.
	 */
	private static void count(CommandSetStatus status, Vector entries) {
		int complete = 0, errors = 0, failed = 0, incomplete = 0, interrupted = 0, pending = 0, running = 0, waiting = 0;
		for (Iterator iter = entries.iterator(); iter.hasNext();) {
			String state = ((IBaseCommand) iter.next()).getState();
			if (WorkflowConstants.COMPLETE.equals(state)) {
				complete++;
			} else if (WorkflowConstants.ERROR.equals(state)) {
				errors++;
			} else if (WorkflowConstants.FAILED.equals(state)) {
				failed++;
			} else if (WorkflowConstants.INTERRUPTED.equals(state)) {
				interrupted++;
			} else if (WorkflowConstants.PENDING.equals(state)) {
				pending++;
			} else if (WorkflowConstants.RUNNING.equals(state)) {
				running++;
			} else if (WorkflowConstants.WAITING.equals(state)) {
				waiting++;
			} else {
				incomplete++;
			}
		}
		status.setComplete(complete);
		status.setErrors(errors);
		status.setFailed(failed);
		status.setIncomplete(incomplete);
		status.setInterrupted(interrupted);
		status.setPending(pending);
		status.setRunning(running);
		status.setWaiting(waiting);
	}

	/**
	 * @return the status of the set, a new one if it had none
	 */
	static CommandSetStatus status(ICommandSet set) {
		if (set.getCommandSetStatus() == null) {
			set.setStatus(new CommandSetStatus());
		}
		return set.getCommandSetStatus();
	}

	private static void save(CommandSetRoot root, String file) throws Exception {
		root.setLastMarshalTime(new Date());
		WorkflowInstanceHelper.marshal(root, file, WorkflowConstants.MAPPINGS_FILE);
	}
}
