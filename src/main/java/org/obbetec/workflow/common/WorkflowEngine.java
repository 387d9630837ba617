package org.obbetec.workflow.common;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.obbetec.antware.shared.util.ExceptionHandler;
import org.obbetec.antware.shared.util.ExtractArguments;
import org.obbetec.antware.shared.util.Logger;
import org.obbetec.workflow.mapping.CommandSetRoot;
import org.obbetec.workflow.mapping.IBaseCommand;

/**
 * RunWorkflow: runs a workflow instance file and writes the states, times,
 * return values and status counts back into it as they change, every -m
 * seconds and at the end.
 * 
 * <pre>
 * RunWorkflow -i &lt;instance.xml&gt; [-m &lt;seconds&gt;] [--proc-lookup &lt;file&gt;] [--dist-lookup &lt;file&gt;]
 *             [--delaybuild true] [--delete-old] [--perl-logconf &lt;file&gt;]
 *             [--max-heap &lt;size&gt;] [--min-heap &lt;size&gt;] [--thread-stack &lt;size&gt;]
 * </pre>
 * 
 * The heap and stack sizes are applied by the bin/RunWorkflow launcher; the
 * engine keeps them, with the other options, for the distributed subflows it
 * starts.
 */
public class WorkflowEngine {

	private static Logger logger = new Logger("org.obbetec.workflow.common.WorkflowEngine");

	/** --perl-logconf: the log configuration of the perl commands */
	public static String logConf = null;

	/** -m: seconds between writes of the instance file, 0 for none */
	public static int MARSHALL_INTERVAL = 0;

	/** --delaybuild: build a file-based subflow just before it runs */
	private static boolean delayAutoBuild = false;

	/** --delete-old: rebuild a subflow whose file exists under --delaybuild */
	private static boolean deleteOldInstance = false;

	private static String maxHeap = null;

	private static String minHeap = null;

	private static String threadStack = null;

	/** the instance run */
	private CommandSetRoot root = null;

	/** the dispatcher running it */
	private ICommandDispatcher dispatcher = null;

	public static boolean isDelayAutoBuild() {
		return delayAutoBuild;
	}

	public static boolean getDeleteOldInstance() {
		return deleteOldInstance;
	}

	public static String getMaxHeap() {
		return maxHeap;
	}

	public static String getMinHeap() {
		return minHeap;
	}

	public static String getThreadStack() {
		return threadStack;
	}

	/**
	 * Reads the options and runs the instance file they name.
	 * 
	 * @return true when the workflow completed
	 */
	public static boolean mainHelper(String[] args) {
		try {
			Map options = new HashMap();
			ExtractArguments.getOptions(args, options);
			String instanceFile = (String) options.get("i");
			if (instanceFile == null) {
				throw new IllegalArgumentException("Usage: RunWorkflow -i <instance file> [-m <seconds>] "
						+ "[--proc-lookup <file>] [--dist-lookup <file>] [--delaybuild true] [--delete-old] "
						+ "[--perl-logconf <file>] [--max-heap <size>] [--min-heap <size>] [--thread-stack <size>]");
			}
			CommandProcessorFactory.setUserLookupFile((String) options.get("proc-lookup"));
			CommandProcessorFactory.setDistUserLookupFile((String) options.get("dist-lookup"));
			logConf = (String) options.get("perl-logconf");
			MARSHALL_INTERVAL = options.containsKey("m") ? Integer.parseInt((String) options.get("m")) : 0;
			delayAutoBuild = options.containsKey("delaybuild") && !"false".equals(options.get("delaybuild"));
			deleteOldInstance = options.containsKey("delete-old");
			maxHeap = (String) options.get("max-heap");
			minHeap = (String) options.get("min-heap");
			threadStack = (String) options.get("thread-stack");
			return new WorkflowEngine().run(instanceFile);
		} catch (Exception e) {
			ExceptionHandler.handleException("RunWorkflow failed.", e);
			return false;
		}
	}

	/**
	 * Runs the instance file and writes it back.
	 * 
	 * @return true when the workflow completed
	 */
	public boolean run(String instanceFile) throws Exception {
		root = WorkflowInstanceHelper.unmarshal(instanceFile, WorkflowConstants.MAPPINGS_FILE);
		dispatcher = CommandDispatcherFactory.newInstance(instanceFile, root);
		WorkflowModifier modifier = WorkflowModifier.listen(this, root);
		Timer timer = null;
		if (MARSHALL_INTERVAL > 0) {
			timer = new Timer(true);
			timer.schedule(new TimerTask() {
				public void run() {
					dispatcher.marshal();
				}
			}, MARSHALL_INTERVAL * 1000L, MARSHALL_INTERVAL * 1000L);
		}
		try {
			dispatcher.dispatch(root.getCommandSet());
		} finally {
			// waits for the restarts that run, which may change the state
			modifier.close();
			if (timer != null) {
				timer.cancel();
			}
		}
		String state = root.getCommandSet().getState();
		dispatcher.marshal();
		logger.info("Workflow " + instanceFile + " is " + state + ".");
		return WorkflowConstants.COMPLETE.equals(state);
	}

	/**
	 * Runs the command or set with this id again, on the calling thread
	 * (ModifyWorkflow --restart, through WorkflowModifier): it and the entries
	 * below it are set incomplete and dispatched; then each failed set above
	 * it is complete if all its entries now are.
	 * 
	 * @return false when the instance has no entry with this id
	 */
	public boolean restart(long id) {
		IBaseCommand entry = WorkflowModifier.find(root.getCommandSet(), id);
		if (entry == null) {
			return false;
		}
		logger.info("Restarting " + entry.getName() + " (" + id + ").");
		WorkflowModifier.reset(entry);
		dispatcher.dispatch(entry);
		// the dispatcher sets the end state of a set under its lock
		synchronized (dispatcher) {
			WorkflowModifier.updateParents(entry);
		}
		dispatcher.marshal();
		return true;
	}

	public static void main(String[] args) {
		System.exit(mainHelper(args) ? 0 : 1);
	}
}
