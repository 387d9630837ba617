package org.obbetec.workflow.common;

import java.lang.reflect.Constructor;

import org.obbetec.antware.shared.exceptions.ProcessorNotFoundException;
import org.obbetec.antware.shared.util.AppConfig;
import org.obbetec.antware.shared.util.ConfigReader;
import org.obbetec.antware.shared.util.Logger;
import org.obbetec.workflow.mapping.IBaseCommand;
import org.obbetec.workflow.mapping.ICommand;
import org.obbetec.workflow.mapping.ICommandSet;
import org.obbetec.workflow.util.CommandUtils;

/**
 * Picks the processor of a command from the processor lookup files: the
 * user's (--proc-lookup) first, then the default one named by
 * "proc.command.lookup.file" in the workflow configuration. A lookup maps a
 * command's name, else its type, to a class name. The dist lookup files
 * (--dist-lookup, then "dist.command.lookup.file") name the processor of the
 * commands and file-based sets (by type) that are distributed.
 */
public class CommandProcessorFactory {

	private static Logger logger = new Logger("org.obbetec.workflow.common.CommandProcessorFactory");

	/** the user's processor lookup file, or null */
	private static String userLookupFile = null;

	/** the user's dist lookup file, or null */
	private static String distUserLookupFile = null;

	public static String getUserLookupFile() {
		return userLookupFile;
	}

	public static void setUserLookupFile(String file) {
		userLookupFile = file;
	}

	public static String getDistUserLookupFile() {
		return distUserLookupFile;
	}

	public static void setDistUserLookupFile(String file) {
		distUserLookupFile = file;
	}

	public static CommandProcessor newInstance(ICommand command) throws ProcessorNotFoundException {
		return newInstance(command, null);
	}

	/**
	 * @return a new processor of the class mapped to the command
	 * @throws ProcessorNotFoundException
	 *             when none is mapped or it cannot be created
	 */
	public static CommandProcessor newInstance(ICommand command, ICommandDispatcher dispatcher)
			throws ProcessorNotFoundException {
		return (CommandProcessor) create(processorClass(command), command, dispatcher);
	}

	/**
	 * @return the invocation string of a command run by a
	 *         SystemCommandProcessor, else the name of its processor class
	 */
	public static String getInvocationString(ICommand command) throws ProcessorNotFoundException {
		Class processor = processorClass(command);
		if (SystemCommandProcessor.class.isAssignableFrom(processor)) {
			return SystemCommandProcessor.invocationString(command);
		}
		return processor.getName();
	}

	/**
	 * Creates the processor that distributes a command or a file-based set,
	 * if the dist lookup maps it: a Runnable whose run() runs the entry and
	 * leaves its state, times and status set. The class (DistributedProcessor)
	 * is loaded by name and needs a constructor taking the entry and an
	 * ICommandDispatcher.
	 * 
	 * @return the processor, or null when the entry is not distributed
	 */
	public static Runnable newDistributedInstance(IBaseCommand entry, ICommandDispatcher dispatcher)
			throws ProcessorNotFoundException {
		if (!entry.isCommand() && !((ICommandSet) entry).isFileBased()) {
			return null;
		}
		String name = entry.isCommand() ? entry.getName() : null;
		String className = lookup(distUserLookupFile, name, entry.getType());
		if (className == null && CommandUtils.isDistributable(entry)) {
			className = lookup(AppConfig.getInstance().getProperty("dist.command.lookup.file"), name,
					entry.getType());
		}
		if (className == null) {
			return null;
		}
		return (Runnable) create(load(className), entry, dispatcher);
	}

	/**
	 * @return the processor class mapped to the command's name, else its type
	 */
	private static Class processorClass(ICommand command) throws ProcessorNotFoundException {
		String className = lookup(userLookupFile, command.getName(), command.getType());
		if (className == null) {
			className = lookup(AppConfig.getInstance(WorkflowConstants.WORKFLOW_CONFIG_FILE).getProperty(
					"proc.command.lookup.file"), command.getName(), command.getType());
		}
		if (className == null) {
			throw new ProcessorNotFoundException("No command processor is mapped to the name '"
					+ command.getName() + "' or the type '" + command.getType() + "'.");
		}
		return load(className);
	}

	/**
	 * @return the class mapped to the name, else to the type, in the lookup
	 *         file; null if none or no file
	 */
	private static String lookup(String file, String name, String type) {
		if (file == null) {
			return null;
		}
		ConfigReader reader = new ConfigReader();
		reader.setConfigFile(file);
		String className = reader.getProperty(name);
		if (className == null) {
			className = reader.getProperty(type);
		}
		if (logger.isFinerEnabled()) {
			logger.finer("Lookup " + file + ": " + name + "/" + type + " -> " + className);
		}
		return className == null ? null : className.trim();
	}

	private static Class load(String className) throws ProcessorNotFoundException {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new ProcessorNotFoundException("The command processor " + className + " is not found.", e);
		}
	}

	/**
	 * Calls the constructor of the class whose parameters take the entry and
	 * the dispatcher.
	 */
	private static Object create(Class processor, IBaseCommand entry, ICommandDispatcher dispatcher)
			throws ProcessorNotFoundException {
		Constructor[] constructors = processor.getConstructors();
		for (int i = 0; i < constructors.length; i++) {
			Class[] types = constructors[i].getParameterTypes();
			if (types.length == 2 && types[0].isInstance(entry)
					&& types[1].isAssignableFrom(ICommandDispatcher.class)) {
				try {
					return constructors[i].newInstance(new Object[] { entry, dispatcher });
				} catch (Exception e) {
					throw new ProcessorNotFoundException("Cannot create the command processor "
							+ processor.getName() + " for " + entry.getName() + ".", e);
				}
			}
		}
		throw new ProcessorNotFoundException(processor.getName() + " has no constructor taking "
				+ entry.getName() + " and a dispatcher.");
	}
}
