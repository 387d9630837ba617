package org.obbetec.workflow.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.obbetec.antware.shared.exceptions.MissingArgumentException;
import org.obbetec.antware.shared.util.AppConfig;
import org.obbetec.antware.shared.util.ConfigReader;
import org.obbetec.antware.shared.util.Logger;
import org.obbetec.htc.request.IRequest;
import org.obbetec.htc.request.RequestFactory;
import org.obbetec.workflow.common.CommandProcessorFactory;
import org.obbetec.workflow.common.WorkflowConstants;
import org.obbetec.workflow.common.WorkflowEngine;
import org.obbetec.workflow.mapping.Command;
import org.obbetec.workflow.mapping.DCESpecification;
import org.obbetec.workflow.mapping.IBaseCommand;
import org.obbetec.workflow.mapping.ICommand;
import org.obbetec.workflow.mapping.ICommandSet;
import org.obbetec.workflow.mapping.Param;

/*
 * Collects methods useful for operations on ICommand instances.
 */
public class CommandUtils {

	private static Logger logger = new Logger("org.obbetec.workflow.util.CommandUtils");

	/*
	 * These are the strings used to match the specified redirects and build the
	 * HTCRequest object accordingly.
	 */
	public static String STDOUT = "stdout";

	public static String STDOUT_APPEND = "stdoutappend";

	public static String STDERR = "stderr";

	public static String STDERR_APPEND = "stderrappend";

	public static String STDIN = "stdin";

	public static String COMMAND_PARAM = "command";

	// The set of Strings which represent the valid redirects for the entire
	// workflow.

	private static HashSet validRedirects = new HashSet();

	static {
		// The set is filled once when the class loads, with the values the constants hold at that
		// moment.
		validRedirects.add(STDOUT);
		validRedirects.add(STDOUT_APPEND);
		validRedirects.add(STDERR);
		validRedirects.add(STDERR_APPEND);
		validRedirects.add(STDIN);
	}

	/**
	 * 
	 * Checks to see whether the command is distributable or not. This is
	 * controlled by the lookup file named by the "dist.command.lookup.file"
	 * configuration property.
	 * 
	 * This is a static method.
	 * 
	 * @param command
	 *            The command which is to be queried
	 * @return true - if it is distributable, false otherwise.
	 */
	public static boolean isDistributable(IBaseCommand command) {

		AppConfig appConfig = AppConfig.getInstance();

		String lookupFile = appConfig
				.getProperty("dist.command.lookup.file");
		if (logger.isFinestEnabled())
			logger.finest("Distributable command look up file name :"
					+ lookupFile);

		// A new reader is built on every call, so the lookup file named in the configuration is
		// used as it stands at call time.
		ConfigReader configReader = new ConfigReader();
		configReader.setConfigFile(lookupFile);

		String className = null;

		/*
		 * the mapped value for a command is the name of the class which will be
		 * used to handle the request.
		 */

		if (command.isCommand()) {

			if (logger.isDebugEnabled())
				logger.debug("This is a Command. Name is :" + command.getName());

			/*
			 * Try looking up for the command referred by name. If not found
			 * return a the class mapped to it's type.
			 */

			className = configReader.getProperty(command.getName());

			if (className == null) {
				className = configReader.getProperty(command.getType());
			}

		} else {

			if (logger.isDebugEnabled())
				logger.debug("This is a CommandSet.");

			/*
			 * command sets are looked up by their type. Once again, if there is
			 * a binding to a class that can handle the type, return it.
			 */

			className = configReader.getProperty(command.getType());

		}

		/*
		 * If the mapped value is null for the class or type that has been
		 * queried, then we know that the command is not distributable otherwise
		 * it is distributable. The mapped value of an entry is the name of the
		 * class which can handle the command that has been queried.
		 */

		if (logger.isFinerEnabled())
			logger.finer("Command processor for the command "
					+ command.getName() + " with id " + command.getID()
					+ " is " + className);

		// Only whether a class is mapped matters here; the class name itself is not returned.
		if (className == null) {

			logger.debug("Command " + command.getName()
					+ " is not distributable.");

			return false;
		} else {

			if (logger.isDebugEnabled())
				logger.debug("Command " + command.getName()
						+ " is distributable.");

			return true;
		}

	}

	/**
	 * Used to read the command name from the command.
	 * 
	 * 
	 * @param command
	 * @return
	 * @throws MissingArgumentException
	 */
	public static String getCommandName(ICommand command)
			throws MissingArgumentException {

		if (logger.isFinerEnabled()) {
			logger.finer("Attempting to read command name.");
		}

		String commandName = null;

		commandName = command.getExecutable();

		// A missing executable stops the request from being built, and prepareHTCRequest passes
		// this exception on.
		if (commandName == null) {
			throw new MissingArgumentException(
					"Cannot determine system command name for" + command);
		}

		if (logger.isFinerEnabled()) {
			logger.finer("The command name is: " + commandName + ".");
		}

		return commandName;

	}

	/**
	 * Return the parameters for a command. They are represented as
	 * param.getKey()=param.getValue(). They do not include the "command",
	 * stdout, stdin, stderr, stdoutappend and stderrappend values which have
	 * special meaning.
	 * 
	 * This is a static method.
	 * 
	 * @param command
	 * @return
	 */
	public static TreeMap getParams(ICommand command) {

		TreeMap paramsMap = new TreeMap();

		Vector paramList = command.getParamList();

		Param param = null;
		// convert the case of the key so it can be tested against the redirects
		// set.
		String key = "";
		for (Iterator iter = paramList.iterator(); iter.hasNext();) {

			param = (Param) iter.next();

			//We need to lower case the keys for getting rid of possible case
			// mismatches
			key = param.getKey().toLowerCase();

			//if it is the command param or one of the parameters to be a
			// redirect, do
			// not add to map.
			if ((key.equals(COMMAND_PARAM))
					|| validRedirects.contains(key)) {

				continue;
			}

			// The lowercased key only decides the skip; the map keeps the key as written. Two
			// params with the same key keep the later value, and the TreeMap hands them on sorted
			// by key rather than in declaration order.
			paramsMap.put(param.getKey(), param.getValue());

		}

		return paramsMap;
	}

	/**
	 * 
	 * This method returns the valid redirects which have been specified for the
	 * command.
	 * 
	 * @param command
	 * @return
	 */
	public static TreeMap getValidRedirects(ICommand command) {

		TreeMap validRedirectsMap = new TreeMap();

		Vector paramList = command.getParamList();
		Param param = null;
		// convert the case of the key so it can be tested against the redirects
		// set.
		String key = "";
		for (Iterator iter = paramList.iterator(); iter.hasNext();) {

			param = (Param) iter.next();

			key = param.getKey().toLowerCase();

			// The "command" key is never a redirect, so it is skipped before the set lookup.
			if (key.equals(COMMAND_PARAM)) {
				continue;
			}

			//If the redirect is defined and valid insert it into the Map
			if (validRedirects.contains(key)) {

				if (logger.isFinestEnabled())
					logger.finest("Redirect parameter is :" + key);

				// The key is stored lowercased, so the lowercase constants find it whatever its case.
				validRedirectsMap.put(key, param.getValue());

			} else {
				continue;
			}

		}

		return validRedirectsMap;

	}

	/**
	 * Return the flags for a command, keyed by their position starting at 1.
	 * 
	 * This is a static method.
	 * 
	 * @param command
	 * @return
	 */

	public static TreeMap getFlags(ICommand command) {

		TreeMap flagsMap = new TreeMap();

		// The cast requires a Command; any other ICommand implementation throws
		// ClassCastException. Positions start at 1, so flags ["-v", "-x"] become {1="-v", 2="-x"},
		// and an empty list gives an empty map.
		Vector flagList = ((Command) command).getFlagList();

		for (int i = 0; i < flagList.size(); i++) {
			String flag = (String) flagList.elementAt(i);
			flagsMap.put(new Integer(i + 1), flag);
		}

		return flagsMap;

	}

	/**
	 * Return the arguments for a command, keyed by their position starting
	 * at 1.
	 * 
	 * This is a static method.
	 * 
	 * @param command
	 * @return
	 */
	public static TreeMap getArgs(ICommand command) {
		TreeMap argsMap = new TreeMap();

		// Same cast and 1-based numbering as getFlags; the Integer keys keep the TreeMap in
		// argument order.
		Vector argList = ((Command) command).getArgList();

		for (int i = 0; i < argList.size(); i++) {
			String arg = (String) argList.elementAt(i);
			argsMap.put(new Integer(i + 1), arg);
		}

		return argsMap;

	}

	public static IRequest prepareHTCRequest(ICommand command) throws Exception {

		IRequest htcReq = null;

		if (logger.isFinerEnabled())
			logger.finer("Beginning to prepare HTCRequest for "
					+ command.briefDescription());

		htcReq = RequestFactory.newRequest();

		//Set the command name.
		htcReq.setCommand(getCommandName(command));

		//		Add the flags (options) into the IRequest.
		htcReq.addAnonParams(getFlags(command));

		//		Add the params into the IRequest.
		htcReq.addParams(getParams(command));

		//		Add the arguments into the IRequest.
		htcReq.addAnonParams(getArgs(command));

		//Get valid redirects and set them.
		Map redirects = getValidRedirects(command);

		String stderr = null, stdout = null, stdin = null;

		if (redirects != null) {

			// A plain stderr or stdout redirect takes precedence over its append redirect.
			if (redirects.get(STDERR) != null) {
				stderr = redirects.get(STDERR).toString();
			} else if (redirects.get(STDERR_APPEND) != null) {
				htcReq.setErrorAppend(redirects.get(STDERR_APPEND).toString());
			}
			if (redirects.get(STDOUT) != null) {
				stdout = redirects.get(STDOUT).toString();
			} else if (redirects.get(STDOUT_APPEND) != null) {
				htcReq.setOutputAppend(redirects.get(STDOUT_APPEND).toString());
			}
			if (redirects.get(STDIN) != null) {
				stdin = redirects.get(STDIN).toString();
			}
		}

		// If they are not null set them.
		if (stderr != null) {

			htcReq.setError(stderr);

		}
		if (stdout != null) {

			htcReq.setOutput(stdout);

		}
		if (stdin != null) {

			htcReq.setInput(stdin);
		}

		if (logger.isFinestEnabled())
			logger.finest(" Setting DCE Specifications for HTCRequest of command "
					+ command.briefDescription());

		// Get the DCE specifications and apply them to the IRequest as required.
		DCESpecification dce = command.getDCESpecification();

		logger.debug(" dce = [" + dce + "] for command [" + command + "]");

		// An empty specification still goes through setDCEVariables, so the initial directory,
		// environment and priority defaults are always set.
		if (dce == null) {
			dce = new DCESpecification();
		}

		setDCEVariables(htcReq, dce);

		if (logger.isFinerEnabled())
			logger.finer("Finished preparing HTCRequest object for " + command);

		return htcReq;

	}

	public static IRequest prepareHTCRequest(ICommandSet cset) throws Exception {

		IRequest htcReq = null;

		if (logger.isFinerEnabled())
			logger.finer("Beginning to prepare HTCRequest for "
					+ cset.briefDescription());

		htcReq = RequestFactory.newRequest();

		//Set the command name.
		htcReq.setCommand("RunWorkflow");

		//==============================================================================
		//	Build RunWorkflow command's parameters.
		//==============================================================================
		/*
		 * The parameter -i supplies the workflow file that will be run.
		 */

		htcReq.addParam("-i", cset.getFileName());

		// config arguments that have been set for this phase of workflow.
		if (CommandProcessorFactory.getUserLookupFile() != null) {
			htcReq.addParam("--proc-lookup", CommandProcessorFactory
					.getUserLookupFile());
		}
		if (CommandProcessorFactory.getDistUserLookupFile() != null) {
			htcReq.addParam("--dist-lookup", CommandProcessorFactory
					.getDistUserLookupFile());
		}
		if (WorkflowEngine.logConf != null) {
			htcReq.addParam("--perl-logconf", WorkflowEngine.logConf);
		}
		// An interval of 0 means no -m option is sent.
		if (WorkflowEngine.MARSHALL_INTERVAL != 0) {
			htcReq.addParam("-m", WorkflowEngine.MARSHALL_INTERVAL + "");
		}
		if (WorkflowEngine.isDelayAutoBuild()) {
			htcReq.addParam("--delaybuild", "true");
		}
		if (WorkflowEngine.getDeleteOldInstance()) {
			// This flag is sent without a value.
			htcReq.addParam("--delete-old");
		}
		//--max-heap min-heap thread-stack
		logger.finest(" MAX HEAP is " + WorkflowEngine.getMaxHeap());
		if (WorkflowEngine.getMaxHeap() != null) {
			String maxHeap = WorkflowEngine.getMaxHeap();
			htcReq.addParam("--max-heap", maxHeap);

			// the last character of the heap size is its unit and is dropped
			if (logger.isFinerEnabled())
				logger.debug("Max Memory required is "
						+ maxHeap.substring(0, maxHeap.length() - 1));

			// The last character of the heap size is taken as its unit and dropped, so "512m"
			// gives a memory of 512. A value that is not digits plus one unit character throws
			// NumberFormatException, and an empty string throws StringIndexOutOfBoundsException.
			int memory = Integer.parseInt(maxHeap.substring(0,
					maxHeap.length() - 1));

			if (logger.isFinerEnabled())
				logger.debug("Max Memory required is " + memory);

			htcReq.setMemory(memory);
		}
		logger.finest(" MIN HEAP is " + WorkflowEngine.getMinHeap());
		if (WorkflowEngine.getMinHeap() != null) {
			htcReq.addParam("--min-heap", WorkflowEngine.getMinHeap());
		}
		logger.finest(" THREAD STACK is " + WorkflowEngine.getThreadStack());
		if (WorkflowEngine.getThreadStack() != null) {

			htcReq.addParam("--thread-stack", WorkflowEngine.getThreadStack());
		}
		//==============================================================================
		//	End of building RunWorkflow command's parameters
		//==============================================================================
		if (logger.isFinestEnabled())
			logger.finest(" Setting DCE Specifications for HTCRequest of command "
					+ cset.briefDescription());

		// Get the DCE specifications and apply them to the IRequest as required.
		DCESpecification dce = cset.getDCESpecification();

		if (dce == null) {
			dce = new DCESpecification();
		}

		// This runs after the heap-derived setMemory above, so a memory value in the DCE
		// specification replaces the one taken from the maximum heap.
		setDCEVariables(htcReq, dce);

		// These are applied after setDCEVariables, so the specification's own redirects are the
		// final output, input and error settings for a command set.
		if (dce.getStdout() != null) {
			htcReq.setOutput(dce.getStdout());
		}
		if (dce.getStdin() != null) {
			htcReq.setInput(dce.getStdin());
		}
		if (dce.getStderr() != null) {
			htcReq.setError(dce.getStderr());
		}

		if (logger.isFinerEnabled())
			logger.finer("Finished preparing HTCRequest object for " + cset);

		return htcReq;

	}

	/**
	 * Set the DCE variables on the IRequest of the commmand
	 * 
	 * @param htcReq
	 * @param dce
	 * @throws IllegalAccessException
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws NumberFormatException
	 */

	private static void setDCEVariables(IRequest htcReq, DCESpecification dce)
			throws IllegalAccessException, FileNotFoundException, IOException,
			NumberFormatException {

		//Get the working directory
		if (dce.getWorkingDir() != null)
			htcReq.setInitialDir(dce.getWorkingDir());

		//Send the working directory, or the user.dir if none is given, as the
		// initial directory of the HTCRequest.

		if (dce.getWorkingDir() != null && dce.getWorkingDir().length() > 0) {
			htcReq.setInitialDir(dce.getWorkingDir());
		} else {
			htcReq.setInitialDir(System.getProperty("user.dir"));
		}

		//Get if we want the command to be run in clients environment.
		if (dce.getExecEnv() != null) {

			if (logger.isFinestEnabled())
				logger
						.finest("Sending the environment variables specified in the DCE Spec.");
			htcReq.setEnvList(dce.getExecEnv().getEnvironment());
		} else {

			if (logger.isFinestEnabled())
				logger.finest("Sending the client environment variables.");
			htcReq.setGetEnv(true);
		}

		//Get the cmd duration
		htcReq.setLength(dce.getDuration());

		//Get the list of hosts
		if (dce.getHosts() != null)
			htcReq.setHosts(dce.getHosts());

		// set the maximum running time
		if (dce.getRuntime() != 0)
			htcReq.setRunningTime(dce.getRuntime());

		//Set evictable
		htcReq.setEvictable(dce.isEvictable());

		//Get the amount of required memory
		if (dce.getMemory() != null)
			htcReq.setMemory(new Integer(dce.getMemory()));

		//Get the operating system requirements
		if (dce.getOS() != null) {
			logger.debug(" Setting OS to " + dce.getOS() + "...");
			htcReq.setOpSys(dce.getOS());
		} else {
			logger.debug(" No OS for [" + dce + "]!!!");
		}

		//Set the group
		if (dce.getGroup() != null)
			htcReq.setGroup(dce.getGroup());

		// Set the passthrough
		if (dce.getPassthrough() != null)
			htcReq.setPassThrough(dce.getPassthrough());

		// Set the Queue
		logger.debug("Setting the Q name to the Request . " + dce.getQueue());
		if (dce.getQueue() != null) {
			logger.debug("Q name is " + dce.getQueue());
			htcReq.setCmdClass(dce.getQueue());
		}

		//Evaluate and set the priority. If it is null set it as medium.
		if (dce.getPriority() != null) {

			String pri = dce.getPriority();

			if (logger.isFinestEnabled())
				logger
						.finest(" The specified priority for this HTCRequest is "
								+ pri);

			// Only the all-lowercase and capitalized spellings match, so "HIGH" or "LOW" falls
			// through to the default of 10. The mapping is low 5, medium 10, high 15.
			if (pri.equals("low") || pri.equals("Low")) {

				htcReq.setPriority(5);

			} else if (pri.equals("medium") || pri.equals("Medium")) {

				htcReq.setPriority(10);

			} else if (pri.equals("high") || pri.equals("High")) {

				htcReq.setPriority(15);

			} else {

				//If it is something irrelevant assign it to the default value.
				htcReq.setPriority(10);

			}

		} else {

			// A missing priority gets the medium value of 10, the same as an unknown one.
			htcReq.setPriority(10);
		}
	}

	/**
	 * Returns 0 for a complete job, 2 for a running or interrupted one, 1 for a new one, and -1
	 * when a job id is given but is zero or negative. A job id that is not a number throws
	 * NumberFormatException from Long.valueOf.
	 */
	public static long getRequestType(ICommand invokedCommand) throws Exception {
		String dceJobID = null;
		long jobID = 0;
		if (logger.isFinerEnabled())
			logger.finer("Getting request type for "
					+ invokedCommand.detailedDescription());
		//Get the specified DCE specification for the command.
		DCESpecification dceObj = invokedCommand.getDCESpecification();
		if (dceObj != null) {
			dceJobID = dceObj.getJobID();
			if (logger.isFinerEnabled())
				logger.finer("The DCE job id is " + dceJobID);
			if (dceJobID != null)
				jobID = Long.valueOf(dceJobID).longValue();
		}

		/*
		 * If we can reach the job (specified by id) of our command and if it is
		 * in the Running state we can ask for the status easily. If it is in
		 * the Complete state it is better to return it's handle not to ask for
		 * the status of a Complete job every time.
		 */

		if (jobID > 0) {

			if (invokedCommand.getState().equals(WorkflowConstants.COMPLETE)) {

				if (logger.isFinerEnabled())
					logger.finer("Request type for "
							+ invokedCommand.detailedDescription() + " is "
							+ 0L);

				return 0L;

			} else if (invokedCommand.getState().equals(
					WorkflowConstants.RUNNING)
					|| invokedCommand.getState().equals(
							WorkflowConstants.INTERRUPTED)) {

				if (logger.isFinerEnabled())
					logger.finer("Request type for "
							+ invokedCommand.detailedDescription() + " is "
							+ 2L);

				return 2L;
			} else {

				if (logger.isFinerEnabled())
					logger.finer("Request type for "
							+ invokedCommand.detailedDescription() + " is "
							+ 1L);

				return 1L;

			}

		} else {

			/*
			 * If the job id is invalid and the DCE specification defines a DCE
			 * job to be assigned we return an invalid request type.
			 */
			if ((dceObj != null) && (dceJobID != null)) {

				if (logger.isFinerEnabled())
					logger.finer("Request type for "
							+ invokedCommand.detailedDescription() + " is "
							+ -1L);

				return -1L;

			} else {

				if (logger.isFinerEnabled())
					logger.finer("Request type for "
							+ invokedCommand.detailedDescription() + " is "
							+ 1L);

				return 1L;

			}

		}

	}

	/**
	 * This method queries the Request Type of the command set invoked. It uses
	 * the DCE Job id registered in the DCE specification of the command set to
	 * determine the type: 0 for a complete command, 2 for a running or
	 * interrupted one, 1 for a new one and -1 for an invalid job id. If there
	 * is no DCE Job id, 1 is returned.
	 * 
	 * @param invokedCommand
	 * @return
	 * @throws Exception
	 */
	public static long getHTCRequestType(ICommandSet invokedCommand)
			throws Exception {

		String dceJobID = null;

		long jobID = 0;

		if (logger.isFinerEnabled())
			logger.finer("Getting request type for "
					+ invokedCommand.detailedDescription());

		//Get the specified DCE specification for the command.
		DCESpecification dceObj = invokedCommand.getDCESpecification();

		if (dceObj != null) {

			dceJobID = dceObj.getJobID();

			if (logger.isFinerEnabled())
				logger.finer("The DCE job id is " + dceJobID);

			if (dceJobID != null) {
				jobID = Long.valueOf(dceJobID).longValue();
			}
		}

		/*
		 * If we can reach the job (specified by id) of our command and if it is
		 * in the Running state we can ask for the status easily. If it is in
		 * the Complete state it is better to return it's handle not to ask for
		 * the status of a Complete job every time.
		 */

		if (dceObj != null && dceJobID != null) {

			if (jobID > 0) {

				logger.debug("State of invoked command = "
						+ invokedCommand.getState() + "!");

				if (invokedCommand.getState()
						.equals(WorkflowConstants.COMPLETE)) {

					if (logger.isFinerEnabled())
						logger.finer("Request type for "
								+ invokedCommand.detailedDescription() + " is "
								+ 0L);

					return 0L;

				} else if (invokedCommand.getState().equals(
						WorkflowConstants.RUNNING)
						|| invokedCommand.getState().equals(
								WorkflowConstants.INTERRUPTED)) {

					if (logger.isFinerEnabled())
						logger.finer("Request type for "
								+ invokedCommand.detailedDescription() + " is "
								+ 2L);

					return 2L;
				} else {

					if (logger.isFinerEnabled())
						logger.finer("Request type for "
								+ invokedCommand.detailedDescription() + " is "
								+ 1L);

					return 1L;

				}

			} else {

				/*
				 * If the job id is invalid and the DCE specification defines a
				 * DCE job to be assigned we return an invalid request type.
				 */
				if (logger.isFinerEnabled())
					logger.finer("Request type for "
							+ invokedCommand.detailedDescription() + " is "
							+ -1L);

				return -1L;

			}

		} else {

			//else here is a new workflow

			if (logger.isFinerEnabled())
				logger.finer("Request type for "
						+ invokedCommand.detailedDescription() + " is "
						+ 1L);

			return 1L;

		}

	}

}
