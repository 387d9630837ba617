package org.obbetec.htc.request;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.obbetec.antware.shared.command.events.CommandAdapter;
import org.obbetec.antware.shared.command.events.FinishEvent;
import org.obbetec.antware.shared.command.events.StartEvent;
import org.obbetec.antware.shared.util.Logger;
import org.obbetec.antware.shared.util.SGEStatusUtils;

/**
 * Stand-in for a compute grid job: the IRequest that RequestFactory makes.
 * It runs the request on this machine as a child process; the job id is the
 * process id. Start and finish are reported to the listeners, the finish
 * from a thread that waits for the process.
 */
class LocalRequest implements IRequest {

	private static Logger logger = new Logger("org.obbetec.htc.request.LocalRequest");

	private String command;
	/** The words after the command, in the order added. */
	private List words = new Vector();
	private String input, output, error;
	private boolean appendOutput, appendError;
	private String initialDir;
	private List envList;
	private boolean getEnv;
	private List listeners = new Vector();
	private long id;
	private Process process;
	private Integer exitValue;

	// Kept and ignored: there is one machine and no scheduler.
	private String length, hosts, opSys, group, passThrough, cmdClass;
	private long runningTime;
	private boolean evictable;
	private int memory, priority;

	public void setCommand(String command) {
		this.command = command;
	}

	public void addParam(String key) {
		words.add(key);
	}

	public void addParam(String key, String value) {
		words.add(key);
		words.add(value);
	}

	public void addParams(Map params) {
		for (Iterator iter = params.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			addParam(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
		}
	}

	public void addAnonParams(Map params) {
		for (Iterator iter = params.values().iterator(); iter.hasNext();) {
			words.add(String.valueOf(iter.next()));
		}
	}

	public void setInput(String file) {
		this.input = file;
	}

	public void setOutput(String file) {
		this.output = file;
		this.appendOutput = false;
	}

	public void setError(String file) {
		this.error = file;
		this.appendError = false;
	}

	public void setOutputAppend(String file) {
		this.output = file;
		this.appendOutput = true;
	}

	public void setErrorAppend(String file) {
		this.error = file;
		this.appendError = true;
	}

	public void setInitialDir(String dir) {
		this.initialDir = dir;
	}

	public void setEnvList(List envList) {
		this.envList = envList;
	}

	public void setGetEnv(boolean getEnv) {
		this.getEnv = getEnv;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public void setHosts(String hosts) {
		this.hosts = hosts;
	}

	public void setRunningTime(long runningTime) {
		this.runningTime = runningTime;
	}

	public void setEvictable(boolean evictable) {
		this.evictable = evictable;
	}

	public void setMemory(int memory) {
		this.memory = memory;
	}

	public void setOpSys(String opSys) {
		this.opSys = opSys;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setPassThrough(String passThrough) {
		this.passThrough = passThrough;
	}

	public void setCmdClass(String cmdClass) {
		this.cmdClass = cmdClass;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void addListener(CommandAdapter listener) {
		listeners.add(listener);
	}

	public void submit() throws IOException {
		File dir = new File(initialDir != null ? initialDir : System.getProperty("user.dir"));
		String program = command;
		if ("RunWorkflow".equals(program) && !new File(dir, program).exists()) {
			program = System.getProperty("workflow.home") + "/bin/RunWorkflow";
		}
		List cmd = new Vector();
		cmd.add(program);
		cmd.addAll(words);

		ProcessBuilder builder = new ProcessBuilder(cmd);
		builder.directory(dir);
		if (envList != null) {
			Map env = builder.environment();
			env.clear();
			for (Iterator iter = envList.iterator(); iter.hasNext();) {
				String entry = (String) iter.next();
				int eq = entry.indexOf('=');
				if (eq > 0)
					env.put(entry.substring(0, eq), entry.substring(eq + 1));
			}
		}
		builder.redirectInput(input != null ? ProcessBuilder.Redirect.from(file(dir, input))
				: ProcessBuilder.Redirect.from(new File("/dev/null")));
		builder.redirectOutput(redirect(dir, output, appendOutput));
		builder.redirectError(redirect(dir, error, appendError));

		if (logger.isDebugEnabled())
			logger.debug("Running " + cmd + " in " + dir);
		process = builder.start();
		id = process.pid();
		RequestFactory.register(this);

		StartEvent start = new StartEvent(this, id, SGEStatusUtils.localHostName());
		for (Iterator iter = new Vector(listeners).iterator(); iter.hasNext();) {
			((CommandAdapter) iter.next()).commandStarted(start);
		}

		Thread waiter = new Thread("request " + id) {
			public void run() {
				int value;
				try {
					value = process.waitFor();
				} catch (InterruptedException e) {
					return;
				}
				finished(value);
			}
		};
		waiter.setDaemon(true);
		waiter.start();
	}

	/** Records the exit value, tells the listeners, then wakes waitForFinish. */
	private void finished(int value) {
		if (logger.isDebugEnabled())
			logger.debug("Request " + id + " finished with " + value);
		try {
			FinishEvent finish = new FinishEvent(this, id, value, null);
			for (Iterator iter = new Vector(listeners).iterator(); iter.hasNext();) {
				((CommandAdapter) iter.next()).commandFinished(finish);
			}
		} finally {
			synchronized (this) {
				exitValue = Integer.valueOf(value);
				notifyAll();
			}
		}
	}

	public synchronized int waitForFinish() throws InterruptedException {
		while (exitValue == null) {
			wait();
		}
		return exitValue.intValue();
	}

	public long getId() {
		return id;
	}

	public String getLog() {
		return error;
	}

	/** @return the redirect to the file, appending or not; none without a file */
	private static ProcessBuilder.Redirect redirect(File dir, String name, boolean append) {
		if (name == null)
			return ProcessBuilder.Redirect.DISCARD;
		return append ? ProcessBuilder.Redirect.appendTo(file(dir, name)) : ProcessBuilder.Redirect.to(file(dir, name));
	}

	private static File file(File dir, String name) {
		File f = new File(name);
		return f.isAbsolute() ? f : new File(dir, name);
	}
}
