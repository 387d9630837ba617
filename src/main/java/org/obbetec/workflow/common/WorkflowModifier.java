package org.obbetec.workflow.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.obbetec.antware.shared.util.ExceptionHandler;
import org.obbetec.antware.shared.util.ExtractArguments;
import org.obbetec.antware.shared.util.Logger;
import org.obbetec.workflow.mapping.BaseCommand;
import org.obbetec.workflow.mapping.CommandSetRoot;
import org.obbetec.workflow.mapping.IBaseCommand;
import org.obbetec.workflow.mapping.ICommandSet;

/**
 * ModifyWorkflow: restarts a command or set of a running workflow.
 * 
 * <pre>
 * ModifyWorkflow -i &lt;instance.xml&gt; --restart=&lt;id&gt;
 * </pre>
 * 
 * The running engine listens on a port of this machine's loopback address
 * and writes host and port into the instance's host and port elements (see
 * listen). ModifyWorkflow reads them from the instance file and sends the line
 * "restart &lt;id&gt;"; the engine runs the entry again and answers "ok", or
 * a message when it has no entry with that id.
 */
public class WorkflowModifier implements Runnable {

	private static Logger logger = new Logger("org.obbetec.workflow.common.WorkflowModifier");

	private static final String USAGE = "Usage: ModifyWorkflow -i <instance file> --restart=<id>";

	/**
	 * milliseconds a client has to send its request line, so that a silent
	 * one does not keep close() waiting
	 */
	private static final int REQUEST_TIMEOUT = 60000;

	/** the engine whose entries are restarted */
	private WorkflowEngine engine;

	/** the instance it runs */
	private CommandSetRoot root;

	private ServerSocket server;

	/** the threads answering requests */
	private Vector handlers = new Vector();

	private boolean closed = false;

	/**
	 * Listens for restart requests to the engine on a free port of this
	 * machine's loopback address, and sets the root's host and port to it.
	 * The engine calls it once before it runs the instance.
	 */
	public static WorkflowModifier listen(WorkflowEngine engine, CommandSetRoot root) throws IOException {
		WorkflowModifier modifier = new WorkflowModifier();
		modifier.engine = engine;
		modifier.root = root;
		modifier.server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		root.setHost(modifier.server.getInetAddress().getHostName());
		root.setPort(modifier.server.getLocalPort());
		Thread thread = new Thread(modifier, "WorkflowModifier");
		thread.setDaemon(true);
		thread.start();
		if (logger.isDebugEnabled()) {
			logger.debug("Listening for restarts on " + root.getHost() + ":" + root.getPort());
		}
		return modifier;
	}

	/**
	 * Accepts requests until closed, each answered on a thread of its own.
	 */
	public void run() {
		while (true) {
			final Socket socket;
			try {
				socket = server.accept();
			} catch (IOException e) {
				return;
			}
			synchronized (this) {
				if (closed) {
					close(socket);
					return;
				}
				Thread handler = new Thread() {
					public void run() {
						answer(socket);
					}
				};
				handlers.add(handler);
				handler.start();
			}
		}
	}

	/**
	 * Reads "restart &lt;id&gt;", restarts the entry and answers "ok" or a
	 * message.
	 */
	private void answer(Socket socket) {
		try {
			socket.setSoTimeout(REQUEST_TIMEOUT);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
			String request = in.readLine();
			String id = request != null && request.startsWith("restart ") ? request.substring(8).trim() : null;
			if (logger.isDebugEnabled()) {
				logger.debug("Request: " + request);
			}
			if (id == null || !id.matches("-?\\d+")) {
				out.println("Unknown request '" + request + "'.");
			} else if (engine.restart(Long.parseLong(id))) {
				out.println("ok");
			} else {
				out.println("No command or set has the id " + id + ".");
			}
		} catch (IOException e) {
			logger.warn("Restart request failed: " + ExceptionHandler.buildMessage(e));
		} finally {
			close(socket);
		}
	}

	private static void close(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			// nothing to do
		}
	}

	/**
	 * Stops listening, waits for the restarts that run, and clears the root's
	 * host and port. The engine calls it once its run has ended.
	 */
	public void close() throws InterruptedException {
		synchronized (this) {
			closed = true;
			try {
				server.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
		for (Iterator iter = handlers.iterator(); iter.hasNext();) {
			((Thread) iter.next()).join();
		}
		root.setHost(null);
		root.setPort(0);
	}

	/**
	 * @return the command or set with this id in the set or below it, in
	 *         the loaded subflow files too; null if none
	 */
	public static IBaseCommand find(IBaseCommand entry, long id) {
		if (entry.getID() == id) {
			return entry;
		}
		if (!entry.isCommand()) {
			for (Iterator iter = ((ICommandSet) entry).getExpandedCommandList().iterator(); iter.hasNext();) {
				IBaseCommand found = find((IBaseCommand) iter.next(), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Marks the entry restarted and sets it and the entries below it
	 * incomplete, so they run again (a distributed one as a new grid job).
	 */
	public static void reset(IBaseCommand entry) {
		if (entry instanceof BaseCommand) {
			((BaseCommand) entry).setRestarted(true);
		}
		incomplete(entry);
	}

	private static void incomplete(IBaseCommand entry) {
		entry.setState(WorkflowConstants.INCOMPLETE);
		if (entry.getDCESpecification() != null) {
			entry.getDCESpecification().setJobID(null);
		}
		if (!entry.isCommand()) {
			ICommandSet set = (ICommandSet) entry;
			if (set.isChildLoaded()) {
				set.getChild().setState(WorkflowConstants.INCOMPLETE);
			}
			for (Iterator iter = set.getExpandedCommandList().iterator(); iter.hasNext();) {
				incomplete((IBaseCommand) iter.next());
			}
		}
	}

	/**
	 * Sets each failed set above a restarted entry complete when all its
	 * entries now are (a set still running sets its state itself).
	 */
	public static void updateParents(IBaseCommand entry) {
		for (ICommandSet set = entry.getParent(); set != null; set = set.getParent()) {
			if (!WorkflowConstants.FAILED.equals(set.getState())) {
				continue;
			}
			if (!CommandDispatcher.isComplete(set)) {
				return;
			}
			set.setState(WorkflowConstants.COMPLETE);
		}
	}

	/**
	 * Asks the engine running the instance to restart the entry.
	 * 
	 * @return 0 when the engine accepted the restart, else 1
	 */
	public static int mainHelper(String[] args) {
		try {
			Map options = new HashMap();
			ExtractArguments.getOptions(args, options);
			String instanceFile = (String) options.get("i");
			String id = (String) options.get("restart");
			if (instanceFile == null || id == null) {
				System.err.println(USAGE);
				return 1;
			}
			CommandSetRoot root = WorkflowInstanceHelper.unmarshal(instanceFile, WorkflowConstants.MAPPINGS_FILE);
			if (root.getHost() == null || !root.hasPort()) {
				System.err.println("No engine is running " + instanceFile + ".");
				return 1;
			}
			String answer;
			Socket socket;
			try {
				socket = new Socket(root.getHost(), root.getPort());
			} catch (IOException e) {
				System.err.println("No engine is listening for " + instanceFile + " on " + root.getHost() + ":"
						+ root.getPort() + ".");
				return 1;
			}
			try {
				PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
				out.println("restart " + id);
				answer = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
			} finally {
				socket.close();
			}
			if (!"ok".equals(answer)) {
				System.err.println(answer == null ? "The engine gave no answer." : answer);
				return 1;
			}
			logger.info("Restarted " + id + " of " + instanceFile + ".");
			return 0;
		} catch (Exception e) {
			ExceptionHandler.handleException("ModifyWorkflow failed.\n" + USAGE, e);
			return 1;
		}
	}

	public static void main(String[] args) {
		System.exit(mainHelper(args));
	}
}
