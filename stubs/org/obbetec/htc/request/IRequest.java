package org.obbetec.htc.request;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.obbetec.antware.shared.command.events.CommandAdapter;

/**
 * Stand-in for the compute grid's request (HTC request). There is no grid
 * here: a request runs on this machine as a child process built from the
 * command, the flags and params in the order added, the initial directory,
 * the environment and the redirects. Listeners get a start event (this
 * machine's host name and the job id) and a finish event (the exit value).
 * Settings the stand-in cannot honour (memory, hosts, priority, queue, OS
 * and the like) are kept and ignored. Requests come from RequestFactory.
 */
public interface IRequest {

	/**
	 * Sets the program. "RunWorkflow", when it is not an existing path, is
	 * the workflow home's bin/RunWorkflow.
	 */
	public void setCommand(String command);

	/** Adds a param that has no value. */
	public void addParam(String key);

	/** Adds a param as key then value. */
	public void addParam(String key, String value);

	/** Adds each entry as key then value, in the map's order. */
	public void addParams(Map params);

	/** Adds each value (flags or args), in the map's order. */
	public void addAnonParams(Map params);

	/** Standard input file, relative to the initial directory. */
	public void setInput(String file);

	/** Standard output file, relative to the initial directory. */
	public void setOutput(String file);

	/** Standard error file, relative to the initial directory. */
	public void setError(String file);

	/** Standard output file appended to, relative to the initial directory. */
	public void setOutputAppend(String file);

	/** Standard error file appended to, relative to the initial directory. */
	public void setErrorAppend(String file);

	public void setInitialDir(String dir);

	/** The whole environment of the process, as NAME=VALUE entries. */
	public void setEnvList(List envList);

	/** true: the process gets the caller's environment. */
	public void setGetEnv(boolean getEnv);

	public void setLength(String length);

	public void setHosts(String hosts);

	public void setRunningTime(long runningTime);

	public void setEvictable(boolean evictable);

	public void setMemory(int memory);

	public void setOpSys(String opSys);

	public void setGroup(String group);

	public void setPassThrough(String passThrough);

	public void setCmdClass(String cmdClass);

	public void setPriority(int priority);

	/** The listener gets this request's start and finish events. */
	public void addListener(CommandAdapter listener);

	/**
	 * Starts the process and reports its start to the listeners.
	 * 
	 * @throws IOException
	 *             if the process cannot be started
	 */
	public void submit() throws IOException;

	/**
	 * Waits until the process of a submitted request ends.
	 * 
	 * @return its exit value
	 */
	public int waitForFinish() throws InterruptedException;

	/** @return the job id, known once the request is submitted; 0 before */
	public long getId();

	/** @return the file kept as the request's log (its error file), or null */
	public String getLog();
}
