package org.obbetec.workflow.mapping;

import java.util.Objects;
import java.util.Vector;

/**
 * The config of a command set: params such as "template" and "configfile"
 * of a file-based set.
 */
public class Config implements Cloneable {

	private String name;

	/** the Params */
	private Vector paramList = new Vector();

	public Config() {
	}

	public Config(String name, Vector paramList) {
		this.name = name;
		setParamList(paramList);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Vector getParamList() {
		return paramList;
	}

	public void setParamList(Vector paramList) {
		this.paramList = paramList == null ? new Vector() : paramList;
	}

	/** @return the value of the first param with that key, or null */
	public String getParam(String key) {
		return Command.findParam(paramList, key);
	}

	/** @return true if the other config has the same name and params in the same order */
	public boolean same(Config other) {
		return other != null && Objects.equals(name, other.name)
				&& Command.sameList(paramList, other.paramList);
	}

	public Object clone() {
		return new Config(name, Command.cloneList(paramList));
	}

	public String toString() {
		return "Config[name=" + name + ", params=" + paramList + "]";
	}
}
