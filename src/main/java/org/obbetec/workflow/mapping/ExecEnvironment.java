package org.obbetec.workflow.mapping;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

/**
 * The environment a distributed command runs in: an environment file and
 * the variables (Params) to set.
 */
public class ExecEnvironment implements Cloneable {

	private String envFile;

	/** the Params */
	private List paramList = new Vector();

	public ExecEnvironment() {
	}

	public ExecEnvironment(String envFile, List paramList) {
		this.envFile = envFile;
		setParamList(paramList);
	}

	public String getEnvFile() {
		return envFile;
	}

	public void setEnvFile(String envFile) {
		this.envFile = envFile;
	}

	public List getParamList() {
		return paramList;
	}

	public void setParamList(List paramList) {
		this.paramList = paramList == null ? new Vector() : paramList;
	}

	/**
	 * @return the variables as "KEY=VALUE" Strings, in the order of the
	 *         params, for the request sent to the grid
	 */
	public Vector getEnvironment() {
		Vector env = new Vector();
		for (Iterator iter = paramList.iterator(); iter.hasNext();) {
			Param param = (Param) iter.next();
			env.add(param.getKey() + "=" + param.getValue());
		}
		return env;
	}

	/** @return true if the other environment has the same file and params in the same order */
	public boolean same(ExecEnvironment other) {
		return other != null && Objects.equals(envFile, other.envFile)
				&& Command.sameList(paramList, other.paramList);
	}

	public Object clone() {
		return new ExecEnvironment(envFile, Command.cloneList(paramList));
	}

	public String toString() {
		return "ExecEnvironment[envFile=" + envFile + ", params=" + paramList + "]";
	}
}
