package org.obbetec.workflow.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.ProcessBuilder.Redirect;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.obbetec.antware.shared.util.Logger;
import org.obbetec.workflow.mapping.ICommand;
import org.obbetec.workflow.mapping.Param;
import org.obbetec.workflow.util.CommandUtils;

/**
 * Runs a command as a system process through the shell (sh -c) with its
 * invocation string. The params stdin, stdout, stderr, stdoutappend and
 * stderrappend redirect the process; stdout and stderr not redirected go to the
 * engine's; stderr not redirected is also the message of a failed command.
 */
public class SystemCommandProcessor extends CommandProcessor {

	private static Logger logger = new Logger("org.obbetec.workflow.common.SystemCommandProcessor");

	/** the running process */
	private Process process = null;

	public SystemCommandProcessor(ICommand command, ICommandDispatcher dispatcher) {
		super(command, dispatcher);
	}

	/**
	 * Builds the command line: the program, the flags (a flag written without
	 * its dash gets one), the params as "key value", then the args, one space
	 * apart. The "command" param and the redirects are not params. A word
	 * holding white space is put in single quotes.
	 */
	public static String invocationString(ICommand command) {
		StringBuffer line = new StringBuffer();
		for (Iterator iter = words(command).iterator(); iter.hasNext();) {
			String word = (String) iter.next();
			if (line.length() > 0) {
				line.append(' ');
			}
			if (word.matches(".*\\s.*")) {
				line.append('\'').append(word.replaceAll("'", "'\\\\''")).append('\'');
			} else {
				line.append(word);
			}
		}
		return line.toString();
	}

	/**
	 * @return the words of the command line, in the order of invocationString
	 */
	protected static List words(ICommand command) {
		Vector words = new Vector();
		words.add(command.getExecutable());
		if (command.getFlagList() != null) {
			for (Iterator iter = command.getFlagList().iterator(); iter.hasNext();) {
				String flag = (String) iter.next();
				words.add(flag.startsWith("-") ? flag : "-" + flag);
			}
		}
		for (Iterator iter = command.getParamList().iterator(); iter.hasNext();) {
			Param param = (Param) iter.next();
			String key = param.getKey().toLowerCase();
			if (!key.equals(CommandUtils.COMMAND_PARAM) && !key.equals(CommandUtils.STDIN)
					&& !key.equals(CommandUtils.STDOUT) && !key.equals(CommandUtils.STDERR)
					&& !key.equals(CommandUtils.STDOUT_APPEND) && !key.equals(CommandUtils.STDERR_APPEND)) {
				words.add(param.getKey());
				words.add(param.getValue());
			}
		}
		if (command.getArgList() != null) {
			words.addAll(command.getArgList());
		}
		return words;
	}

	/**
	 * @return the process's command line: sh -c with the invocation string
	 */
	protected List commandLine() {
		Vector line = new Vector();
		line.add("/bin/sh");
		line.add("-c");
		line.add(invocationString(command));
		return line;
	}

	/**
	 * Runs the process with its redirects and waits for it.
	 * 
	 * @return the exit value of the process
	 */
	public int process() throws Throwable {
		ProcessBuilder builder = new ProcessBuilder(commandLine());
		Map redirects = CommandUtils.getValidRedirects(command);
		String stdin = (String) redirects.get(CommandUtils.STDIN);
		String stdout = (String) redirects.get(CommandUtils.STDOUT);
		String stdoutAppend = (String) redirects.get(CommandUtils.STDOUT_APPEND);
		String stderr = (String) redirects.get(CommandUtils.STDERR);
		String stderrAppend = (String) redirects.get(CommandUtils.STDERR_APPEND);
		if (stdin != null) {
			builder.redirectInput(new File(stdin));
		}
		if (stdout != null) {
			builder.redirectOutput(new File(stdout));
		} else if (stdoutAppend != null) {
			builder.redirectOutput(Redirect.appendTo(new File(stdoutAppend)));
		} else {
			builder.redirectOutput(Redirect.INHERIT);
		}
		if (stderr != null) {
			builder.redirectError(new File(stderr));
		} else if (stderrAppend != null) {
			builder.redirectError(Redirect.appendTo(new File(stderrAppend)));
		}
		if (logger.isFinerEnabled()) {
			logger.finer("Starting " + builder.command());
		}
		synchronized (this) {
			if (interrupted) {
				return -1;
			}
			process = builder.start();
		}
		// a stdin not redirected gives end of file at once, not a pipe nothing writes to
		process.getOutputStream().close();
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		InputStream in = process.getErrorStream();
		try {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				errors.write(buffer, 0, n);
				System.err.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		int retValue = process.waitFor();
		if (retValue != 0 && errors.size() > 0) {
			message = errors.toString().trim();
		}
		return retValue;
	}

	/**
	 * Stops the running process.
	 */
	public synchronized void interruptProcess() {
		super.interruptProcess();
		if (process != null) {
			process.destroy();
		}
	}
}
