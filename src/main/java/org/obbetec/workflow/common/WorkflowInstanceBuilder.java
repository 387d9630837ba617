package org.obbetec.workflow.common;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import org.obbetec.antware.shared.exceptions.IDGenerationException;
import org.obbetec.antware.shared.exceptions.InvalidArgumentException;
import org.obbetec.antware.shared.exceptions.InvalidFileFormatException;
import org.obbetec.antware.shared.idgen.IDGenerator;
import org.obbetec.antware.shared.util.ExtractArguments;
import org.obbetec.antware.shared.util.IniReader;
import org.obbetec.antware.shared.util.Logger;
import org.obbetec.workflow.mapping.CommandSet;
import org.obbetec.workflow.mapping.CommandSetRoot;
import org.obbetec.workflow.mapping.Config;
import org.obbetec.workflow.mapping.DCESpecification;
import org.obbetec.workflow.mapping.ExecEnvironment;
import org.obbetec.workflow.mapping.IBaseCommand;
import org.obbetec.workflow.mapping.ICommand;
import org.obbetec.workflow.mapping.ICommandSet;
import org.obbetec.workflow.mapping.Param;
import org.obbetec.workflow.util.ConfigMap;

/**
 * Builds a workflow instance file from a template and an INI configuration
 * (the program CreateWorkflow).
 * 
 * Each command and command set of the template is filled from the INI
 * section named by its configMapID:
 * <pre>
 * param.KEY          a param of a command (a list value is joined with commas)
 * arg, flag          args and flags of a command; each item, split on commas
 * filename           the file of a file-based set
 * template, configfile  the config params a file-based set is built from
 * dce.FIELD          the DCE specification (specfile, log, mail, os, memory,
 *                    runtime, evictable, queue, hosts, duration, priority,
 *                    passthrough, workingdir, group, type, stdin, stdout,
 *                    stderr, envfile, and env: NAME=VALUE ...)
 * command.iterate    keys whose list values make one command per item
 * commandset.iterate keys whose list values make one set per item
 * </pre>
 * Every command and set gets a unique id and state incomplete, every set
 * version 3.0. When auto-build is on, the instance of a file-based set with
 * a template is built too, next to the instance.
 */
public class WorkflowInstanceBuilder {

	private static Logger logger = new Logger(
			"org.obbetec.workflow.common.WorkflowInstanceBuilder");

	private static final String USAGE = "Usage: CreateWorkflow -t <template file> "
			+ "-c <config file> -i <instance file> [-l <log file>] [-v <log level>]";

	/** the version given to every command set built */
	private static final String VERSION = "3.0";

	/** whether the instances of file-based subflows are built as well */
	private static boolean autoBuildSubflows = true;

	private String templateFile;

	private String configFile;

	private String mappingFile;

	private String instanceFile;

	/**
	 * Creates a builder with the Castor mapping of the workflow home.
	 */
	public WorkflowInstanceBuilder() {
		this(WorkflowConstants.MAPPINGS_FILE);
	}

	/**
	 * Creates a builder with the given Castor mapping and no files; subflows
	 * it builds are written relative to the working directory.
	 */
	public WorkflowInstanceBuilder(String mappingFile) {
		this.mappingFile = mappingFile;
	}

	/**
	 * Creates a builder of instanceFile from templateFile and configFile.
	 */
	public WorkflowInstanceBuilder(String templateFile, String configFile,
			String mappingFile, String instanceFile) {
		this.templateFile = templateFile;
		this.configFile = configFile;
		this.mappingFile = mappingFile;
		this.instanceFile = instanceFile;
	}

	public static void setAutoBuildSubflows(boolean autoBuild) {
		autoBuildSubflows = autoBuild;
	}

	public static boolean isAutoBuildSubflows() {
		return autoBuildSubflows;
	}

	/**
	 * Reads the template and the config, builds every command and set and
	 * writes the instance file.
	 * 
	 * @throws InstanceFileCreationException if the template or config is
	 *             missing, unreadable or invalid, or the instance cannot be
	 *             written
	 */
	public void buildWorkflowInstance() throws InstanceFileCreationException {
		if (templateFile == null) {
			throw new InstanceFileCreationException("No template file given.");
		}
		if (!new File(templateFile).canRead()) {
			throw new InstanceFileCreationException("Cannot read the template file '"
					+ templateFile + "'.");
		}
		if (configFile == null) {
			throw new InstanceFileCreationException("No config file given.");
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Building '" + instanceFile + "' from template '" + templateFile
					+ "' and config '" + configFile + "'.");
		}

		ConfigMap configMap = null;
		try {
			configMap = new ConfigMap(new IniReader(configFile));
			configMap.validateConfig();
		} catch (IOException e) {
			throw new InstanceFileCreationException("Cannot read the config file '"
					+ configFile + "': " + e.getMessage(), e);
		} catch (InvalidFileFormatException e) {
			throw new InstanceFileCreationException("Invalid config file '" + configFile
					+ "': " + e.getMessage(), e);
		}

		CommandSetRoot root = null;
		try {
			root = WorkflowInstanceHelper.unmarshal(templateFile, mappingFile);
		} catch (Exception e) {
			throw new InstanceFileCreationException("Cannot read the template file '"
					+ templateFile + "': " + e.getMessage(), e);
		}

		Vector sets = buildCommand(root.getCommandSet(), configMap, 0);
		if (sets.size() != 1) {
			throw new InstanceFileCreationException("The top set of '" + templateFile
					+ "' must not iterate.");
		}
		root.setCommandSet((CommandSet) sets.elementAt(0));

		try {
			WorkflowInstanceHelper.marshal(root, instanceFile, mappingFile);
		} catch (Exception e) {
			throw new InstanceFileCreationException("Cannot write the instance file '"
					+ instanceFile + "': " + e.getMessage(), e);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Wrote the instance file '" + instanceFile + "'.");
		}
	}

	/**
	 * Builds a command or set of the template and, for a set, its entries.
	 * 
	 * @param level the depth of the entry in the template, for the log
	 * @return the commands or sets built: several if its section iterates
	 */
	private Vector buildCommand(IBaseCommand command, ConfigMap configMap, int level)
			throws InstanceFileCreationException {
		if (logger.isFinerEnabled()) {
			logger.finer("Building at level " + level + ": " + command.briefDescription());
		}
		Vector commands = buildIteratorCommands(command, configMap, level);

		if (!command.isCommand()) {
			for (Iterator iter = commands.iterator(); iter.hasNext();) {
				ICommandSet set = (ICommandSet) iter.next();
				Vector entries = new Vector();
				for (Iterator entryIter = set.getCommandList().iterator(); entryIter.hasNext();) {
					entries.addAll(buildCommand((IBaseCommand) entryIter.next(), configMap,
							level + 1));
				}
				set.setCommandList(entries);
			}
		}
		return commands;
	}

	/**
	 * Fills a command or set from its section: once, or once per item of the
	 * command.iterate (commandset.iterate for a set) keys, each time on a
	 * copy.
	 * 
	 * @param level the depth of the entry in the template, for the log
	 * @return the commands or sets filled
	 */
	private Vector buildIteratorCommands(IBaseCommand command, ConfigMap configMap, int level)
			throws InstanceFileCreationException {
		String iterType = command.isCommand() ? ConfigMap.COMMAND_ITERATOR
				: ConfigMap.COMMANDSET_ITERATOR;
		String id = command.getConfigMapID();
		Vector commands = new Vector();

		if (id != null && configMap.hasIterators(id, iterType)) {
			int count = configMap.getIterateCount(id, iterType);
			if (logger.isFinerEnabled()) {
				logger.finer("Level " + level + ": section " + id + " makes " + count + " entries.");
			}
			for (int i = 0; i < count; i++) {
				IBaseCommand copy = (IBaseCommand) command.clone();
				populateCommand(copy, configMap, true, i, iterType);
				commands.add(copy);
			}
		} else {
			populateCommand(command, configMap, false, 0, iterType);
			commands.add(command);
		}
		return commands;
	}

	/**
	 * Fills a command or set from its section, with the values of the
	 * iteration iterateIndex for the keys that iterate; gives it a new id and
	 * state incomplete (and a set version 3.0), and builds a file-based set's
	 * subflow when auto-build is on.
	 */
	private void populateCommand(IBaseCommand command, ConfigMap configMap,
			boolean iteratorCommand, int iterateIndex, String iterType)
			throws InstanceFileCreationException {
		String id = command.getConfigMapID();
		try {
			command.setID(IDGenerator.generateUniqueID());
		} catch (IDGenerationException e) {
			throw new InstanceFileCreationException("Cannot make an id for "
					+ command.briefDescription() + ": " + e.getMessage(), e);
		}
		command.setState(WorkflowConstants.INCOMPLETE);
		if (!command.isCommand()) {
			((ICommandSet) command).setVersion(VERSION);
		}

		if (id != null && configMap.containsConfigMapID(id)) {
			HashSet iterParams = iteratorCommand ? (HashSet) configMap.getIterateParamsSet(id,
					iterType) : null;
			if (command.isCommand()) {
				ICommand cmd = (ICommand) command;
				Iterator keys = new TreeSet(configMap.getComplexParamList(id, "param")).iterator();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					putParam(cmd.getParamList(), key, configMap.getStringValueForParam(id,
							iteratorCommand, iterateIndex, iterParams, "param." + key));
				}
				cmd.getArgList().addAll(splitValues(configMap.getListValueForParam(id,
						iteratorCommand, iterateIndex, iterParams, "arg")));
				cmd.getFlagList().addAll(splitValues(configMap.getListValueForParam(id,
						iteratorCommand, iterateIndex, iterParams, "flag")));
			} else {
				ICommandSet set = (ICommandSet) command;
				String fileName = configMap.getStringValueForParam(id, iteratorCommand,
						iterateIndex, iterParams, "filename");
				String template = configMap.getStringValueForParam(id, iteratorCommand,
						iterateIndex, iterParams, "template");
				String config = configMap.getStringValueForParam(id, iteratorCommand,
						iterateIndex, iterParams, "configfile");
				if (fileName != null) {
					set.setFileName(fileName);
				}
				if (template != null || config != null) {
					Config setConfig = set.getConfig() == null ? new Config() : set.getConfig();
					if (template != null) {
						putParam(setConfig.getParamList(), "template", template);
					}
					if (config != null) {
						putParam(setConfig.getParamList(), "configfile", config);
					}
					set.setConfig(setConfig);
				}
			}
			if (configMap.isComplexParameter(id, "dce")) {
				populateDCESpecification(command, configMap, iteratorCommand, iterateIndex,
						iterParams);
			}
		} else if (logger.isDebugEnabled()) {
			logger.debug("The config has no section for " + command.briefDescription() + ".");
		}

		if (!command.isCommand() && autoBuildSubflows) {
			ICommandSet set = (ICommandSet) command;
			if (set.isFileBased() && set.getTemplateFile() != null) {
				buildSubflow(set);
			}
		}
	}

	/**
	 * Sets the DCE specification of a command or set from the dce.* keys of
	 * its section, onto the template's specification if it has one.
	 */
	private void populateDCESpecification(IBaseCommand command, ConfigMap configMap,
			boolean iteratorCommand, int iterateIndex, HashSet iterParams) {
		String id = command.getConfigMapID();
		DCESpecification dce = command.getDCESpecification();
		if (dce == null) {
			dce = new DCESpecification();
		}
		String value = null;
		if ((value = configMap.getStringValueForParam(id, iteratorCommand, iterateIndex, iterParams, "dce.specfile")) != null)
			dce.setSpecFile(value);
		if ((value = configMap.getStringValueForParam(id, iteratorCommand, iterateIndex, iterParams, "dce.log")) != null)
			dce.setLog(value);
		if ((value = configMap.getStringValueForParam(id, iteratorCommand, iterateIndex, iterParams, "dce.mail")) != null)
			dce.setMail(value);
		if ((value = configMap.getStringValueForParam(id, iteratorCommand, iterateIndex, iterParams, "dce.os")) != null)
			dce.setOS(value);
		if ((value = configMap.getStringValueForParam(id, iteratorCommand, iterateIndex, iterParams, "dce.memory")) != null)
			dce.setMemory(value);
		if ((value = configMap.getStringValueForParam(id, iteratorCommand, iterateIndex, iterParams, "dce.runtime")) != null)
			dce.setRuntime(Long.parseLong(value));
		if ((value = configMap.getStringValueForParam(id, iteratorCommand, iterateIndex, iterParams, "dce.evictable")) != null)
			dce.setEvictable(value.equalsIgnoreCase("true"));
		if ((value = configMap.getStringValueForParam(id, iteratorCommand, iterateIndex, iterParams, "dce.queue")) != null)
			dce.setQueue(value);
		if ((value = configMap.getStringValueForParam(id, iteratorCommand, iterateIndex, iterParams, "dce.hosts")) != null)
			dce.setHosts(value);
		if ((value = configMap.getStringValueForParam(id, iteratorCommand, iterateIndex, iterParams, "dce.duration")) != null)
			dce.setDuration(value);
		if ((value = configMap.getStringValueForParam(id, iteratorCommand, iterateIndex, iterParams, "dce.priority")) != null)
			dce.setPriority(value);
		if ((value = configMap.getStringValueForParam(id, iteratorCommand, iterateIndex, iterParams, "dce.passthrough")) != null)
			dce.setPassthrough(value);
		if ((value = configMap.getStringValueForParam(id, iteratorCommand, iterateIndex, iterParams, "dce.workingdir")) != null)
			dce.setWorkingDir(value);
		if ((value = configMap.getStringValueForParam(id, iteratorCommand, iterateIndex, iterParams, "dce.group")) != null)
			dce.setGroup(value);
		if ((value = configMap.getStringValueForParam(id, iteratorCommand, iterateIndex, iterParams, "dce.type")) != null)
			dce.setType(value);
		if ((value = configMap.getStringValueForParam(id, iteratorCommand, iterateIndex, iterParams, "dce.stdin")) != null)
			dce.setStdin(value);
		if ((value = configMap.getStringValueForParam(id, iteratorCommand, iterateIndex, iterParams, "dce.stdout")) != null)
			dce.setStdout(value);
		if ((value = configMap.getStringValueForParam(id, iteratorCommand, iterateIndex, iterParams, "dce.stderr")) != null)
			dce.setStderr(value);

		String envFile = configMap.getStringValueForParam(id, iteratorCommand, iterateIndex, iterParams,
				"dce.envfile");
		List env = configMap.getListValueForParam(id, iteratorCommand, iterateIndex, iterParams, "dce.env");
		if (envFile != null || !env.isEmpty()) {
			Vector envParams = new Vector();
			for (Iterator envIter = env.iterator(); envIter.hasNext();) {
				String variable = (String) envIter.next();
				int equals = variable.indexOf('=');
				envParams.add(equals < 0 ? new Param(variable, "") : new Param(variable
						.substring(0, equals), variable.substring(equals + 1)));
			}
			dce.setExecEnv(new ExecEnvironment(envFile, envParams));
		}
		command.setDCESpecification(dce);
	}

	/**
	 * Builds the instance file of a file-based set from its config params
	 * template and configfile; relative names are taken from the directory
	 * of this builder's instance file.
	 */
	private void buildSubflow(ICommandSet set) throws InstanceFileCreationException {
		String subInstance = resolve(set.getFileName());
		if (logger.isDebugEnabled()) {
			logger.debug("Building the subflow '" + subInstance + "' of " + set.briefDescription());
		}
		WorkflowInstanceBuilder builder = new WorkflowInstanceBuilder(resolve(set
				.getTemplateFile()), resolve(set.getConfig().getParam("configfile")),
				mappingFile, subInstance);
		try {
			builder.buildWorkflowInstance();
		} catch (InstanceFileCreationException e) {
			throw new InstanceFileCreationException("Cannot build the subflow '" + subInstance
					+ "' of " + set.briefDescription() + ": " + e.getMessage(), e);
		}
	}

	/**
	 * @return the file taken relative to the directory of the instance file,
	 *         or as given if it is absolute or there is no such directory
	 */
	private String resolve(String file) {
		if (file == null || instanceFile == null || new File(file).isAbsolute()) {
			return file;
		}
		File dir = new File(instanceFile).getParentFile();
		return dir == null ? file : new File(dir, file).getPath();
	}

	/**
	 * Sets the value of the param with that key, or adds the param.
	 */
	private static void putParam(List params, String key, String value) {
		for (Iterator iter = params.iterator(); iter.hasNext();) {
			Param param = (Param) iter.next();
			if (key.equals(param.getKey())) {
				param.setValue(value);
				return;
			}
		}
		params.add(new Param(key, value));
	}

	/**
	 * @return the items of the values, each split on commas
	 */
	private static Vector splitValues(List values) {
		Vector items = new Vector();
		for (Iterator iter = values.iterator(); iter.hasNext();) {
			String[] parts = ((String) iter.next()).split(",");
			for (int i = 0; i < parts.length; i++) {
				if (parts[i].length() > 0) {
					items.add(parts[i]);
				}
			}
		}
		return items;
	}

	/**
	 * Checks the options of CreateWorkflow: -i (instance file) is required;
	 * -t, -c, -l and -v must have values when given.
	 * 
	 * @throws IllegalArgumentException if they are not valid
	 */
	public static void validateOptions(Map options) throws IllegalArgumentException {
		if (options.get("i") == null) {
			throw new IllegalArgumentException("The instance file (-i) is required.");
		}
		String[] names = new String[] { "t", "c", "i", "l", "v" };
		for (int i = 0; i < names.length; i++) {
			if (options.containsKey(names[i])
					&& (options.get(names[i]) == null || ((String) options.get(names[i]))
							.length() == 0)) {
				throw new IllegalArgumentException("The option -" + names[i] + " needs a value.");
			}
		}
	}

	/**
	 * CreateWorkflow: -t template -c config -i instance [-l log file] [-v log
	 * level]. Exits with 1 and a message on standard error if the options are
	 * wrong or the instance cannot be built.
	 */
	public static void main(String[] args) {
		Map options = new HashMap();
		try {
			ExtractArguments.getOptions(args, options);
			validateOptions(options);
		} catch (InvalidArgumentException | IllegalArgumentException e) {
			System.err.println(e.getMessage() + "\n" + USAGE);
			System.exit(1);
		}
		if (options.containsKey("l")) {
			System.setProperty("workflow.log.file", (String) options.get("l"));
		}
		if (options.containsKey("v")) {
			System.setProperty("workflow.log.level", (String) options.get("v"));
		}
		Logger.initializeLogging();

		WorkflowInstanceBuilder builder = new WorkflowInstanceBuilder((String) options.get("t"),
				(String) options.get("c"), WorkflowConstants.MAPPINGS_FILE, (String) options
						.get("i"));
		try {
			builder.buildWorkflowInstance();
		} catch (InstanceFileCreationException e) {
			System.err.println("CreateWorkflow: " + e.getMessage());
			System.exit(1);
		}
	}
}
