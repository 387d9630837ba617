package org.obbetec.workflow.mapping;

import java.util.Date;

/**
 * The root element of a workflow file: its top command set, the host and
 * port the running engine listens on, and when it was last written.
 */
public class CommandSetRoot {

	private CommandSet commandSet;

	private String type;

	private String host;

	private int port;

	private Date lastMarshalTime;

	/** the file this root was read from or written to; not written to the file */
	private transient String fileName;

	public ICommandSet getCommandSet() {
		return commandSet;
	}

	/** Sets the top set and makes this its root. */
	public void setCommandSet(CommandSet commandSet) {
		this.commandSet = commandSet;
		if (commandSet != null) {
			commandSet.setRoot(this);
		}
	}

	/** @return the kind of file, if set */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/** @return true if a port is set (for the mapping: 0 is not written) */
	public boolean hasPort() {
		return port != 0;
	}

	public Date getLastMarshalTime() {
		return lastMarshalTime;
	}

	public void setLastMarshalTime(Date lastMarshalTime) {
		this.lastMarshalTime = lastMarshalTime;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
