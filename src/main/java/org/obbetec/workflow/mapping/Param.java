package org.obbetec.workflow.mapping;

import java.util.Objects;

/**
 * A key and value pair: a param of a command, of a set's config or of an
 * execution environment.
 */
public class Param implements Cloneable {

	private String key;

	private String value;

	public Param() {
	}

	public Param(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * @return true if the other object is a Param with the same key and value
	 */
	public boolean equals(Object other) {
		if (!(other instanceof Param)) {
			return false;
		}
		Param param = (Param) other;
		return Objects.equals(key, param.key) && Objects.equals(value, param.value);
	}

	public int hashCode() {
		return Objects.hashCode(key) ^ Objects.hashCode(value);
	}

	public Object clone() {
		return new Param(key, value);
	}

	public String toString() {
		return key + "=" + value;
	}
}
