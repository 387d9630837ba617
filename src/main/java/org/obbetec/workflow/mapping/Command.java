package org.obbetec.workflow.mapping;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.obbetec.antware.shared.command.events.CommandAdapter;
import org.obbetec.workflow.common.WorkflowConstants;

/**
 * A single command of a workflow file: a system command with its params,
 * flags and args, its state, times and status.
 */
public class Command implements ICommand {

	private long id;

	private String name;

	private String type;

	private String configMapID;

	private String comment;

	private String state;

	private Date startTime;

	private Date endTime;

	private int retryCount;

	private int retryAttempts;

	private boolean restarted;

	/** the Params */
	private Vector paramList = new Vector();

	/** the flags (Strings) */
	private Vector flagList = new Vector();

	/** the args (Strings) */
	private Vector argList = new Vector();

	private DCESpecification dceSpec;

	private CommandStatus status;

	private transient ICommandSet parent;

	/** the CommandAdapters told of the command's events; not written to the file */
	private transient Vector statusListeners = new Vector();

	public Command() {
	}

	public Command(String name, long id) {
		this.name = name;
		this.id = id;
	}

	/**
	 * Makes the command ready to run: state incomplete, no times, a new
	 * status, no retry attempts.
	 */
	public void initialize() {
		state = WorkflowConstants.INCOMPLETE;
		startTime = null;
		endTime = null;
		retryAttempts = 0;
		status = new CommandStatus();
	}

	public boolean isCommand() {
		return true;
	}

	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getConfigMapID() {
		return configMapID;
	}

	public void setConfigMapID(String configMapID) {
		this.configMapID = configMapID;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public long getExecutionTime() {
		return executionTime(startTime, endTime);
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	/** @return true if a retry count is set (for the mapping: 0 is not written) */
	public boolean hasRetryCount() {
		return retryCount != 0;
	}

	public int getRetryAttempts() {
		return retryAttempts;
	}

	public void setRetryAttempts(int retryAttempts) {
		this.retryAttempts = retryAttempts;
	}

	/** @return true if the command was retried (for the mapping: 0 is not written) */
	public boolean hasRetryAttempts() {
		return retryAttempts != 0;
	}

	/** @return true if the command was restarted while its workflow ran */
	public boolean isRestarted() {
		return restarted;
	}

	public void setRestarted(boolean restarted) {
		this.restarted = restarted;
	}

	public String getExecutable() {
		return (String) getParam("command");
	}

	public Vector getParamList() {
		return paramList;
	}

	public void setParamList(Vector paramList) {
		this.paramList = paramList == null ? new Vector() : paramList;
	}

	public Object getParam(String key) {
		return findParam(paramList, key);
	}

	public Vector getFlagList() {
		return flagList;
	}

	public void setFlagList(Vector flagList) {
		this.flagList = flagList == null ? new Vector() : flagList;
	}

	public Vector getArgList() {
		return argList;
	}

	public void setArgList(Vector argList) {
		this.argList = argList == null ? new Vector() : argList;
	}

	public DCESpecification getDCESpecification() {
		return dceSpec;
	}

	public void setDCESpecification(DCESpecification dceSpec) {
		this.dceSpec = dceSpec;
	}

	/** @return the CommandStatus */
	public Object getStatus() {
		return status;
	}

	public CommandStatus getCommandStatus() {
		return status;
	}

	public void setStatus(CommandStatus status) {
		this.status = status;
	}

	public ICommandSet getParent() {
		return parent;
	}

	public void setParent(ICommandSet parent) {
		this.parent = parent;
	}

	public void addStatusListener(CommandAdapter listener) {
		statusListeners.add(listener);
	}

	public void removeStatusListener(CommandAdapter listener) {
		statusListeners.remove(listener);
	}

	public Vector getStatusListeners() {
		return statusListeners;
	}

	/**
	 * Compares name, type, config map id, comment, state, retry count,
	 * params, flags, args (in order) and the DCE specification; ids, times,
	 * status, retry attempts and the restarted flag are left out.
	 */
	public boolean same(IBaseCommand other) {
		if (!(other instanceof Command)) {
			return false;
		}
		Command cmd = (Command) other;
		return equal(name, cmd.name) && equal(type, cmd.type)
				&& equal(configMapID, cmd.configMapID) && equal(comment, cmd.comment)
				&& equal(state, cmd.state) && retryCount == cmd.retryCount
				&& sameList(paramList, cmd.paramList) && sameList(flagList, cmd.flagList)
				&& sameList(argList, cmd.argList)
				&& (dceSpec == null ? cmd.dceSpec == null : dceSpec.same(cmd.dceSpec));
	}

	public String briefDescription() {
		return "Command[id=" + id + ", name=" + name + ", configMapID=" + configMapID
				+ ", state=" + state + "]";
	}

	public String detailedDescription() {
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("Command id=").append(id).append(" name=").append(name);
		sbuf.append(" type=").append(type).append(" configMapID=").append(configMapID);
		sbuf.append(" state=").append(state).append(" comment=").append(comment).append("\n");
		sbuf.append("  params=").append(paramList).append(" flags=").append(flagList);
		sbuf.append(" args=").append(argList).append("\n");
		sbuf.append("  startTime=").append(startTime).append(" endTime=").append(endTime);
		sbuf.append(" retryCount=").append(retryCount).append(" retryAttempts=").append(retryAttempts);
		sbuf.append(" status=").append(status).append("\n");
		if (dceSpec != null) {
			sbuf.append("  ").append(dceSpec).append("\n");
		}
		return sbuf.toString();
	}

	/**
	 * @return a copy with its own lists, params, status and DCE
	 *         specification, no parent and no listeners
	 */
	public Object clone() {
		try {
			Command copy = (Command) super.clone();
			copy.paramList = cloneList(paramList);
			copy.flagList = new Vector(flagList);
			copy.argList = new Vector(argList);
			copy.status = status == null ? null : (CommandStatus) status.clone();
			copy.dceSpec = dceSpec == null ? null : (DCESpecification) dceSpec.clone();
			copy.parent = null;
			copy.statusListeners = new Vector();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	/**
	 * @return true if the other object is a Command that is the same (see
	 *         same()); lets tests compare lists of entries built apart
	 */
	public boolean equals(Object other) {
		return other instanceof IBaseCommand && same((IBaseCommand) other);
	}

	public int hashCode() {
		return configMapID == null ? 0 : configMapID.hashCode();
	}

	public String toString() {
		return briefDescription();
	}

	/** @return true if both are null or they are equal */
	static boolean equal(Object first, Object second) {
		return first == null ? second == null : first.equals(second);
	}

	/** @return true if the lists hold equal elements in the same order; null counts as empty */
	static boolean sameList(List first, List second) {
		if (first == null || first.isEmpty()) {
			return second == null || second.isEmpty();
		}
		return first.equals(second);
	}

	/** @return a Vector of clones of the Params in the list */
	static Vector cloneList(List params) {
		Vector copy = new Vector();
		for (Iterator iter = params.iterator(); iter.hasNext();) {
			copy.add(((Param) iter.next()).clone());
		}
		return copy;
	}

	/** @return the value of the first Param with that key in the list, or null */
	static String findParam(List params, String key) {
		for (Iterator iter = params.iterator(); iter.hasNext();) {
			Param param = (Param) iter.next();
			if (equal(key, param.getKey())) {
				return param.getValue();
			}
		}
		return null;
	}

	/**
	 * @return milliseconds from start to end, or to now if there is no end
	 *         yet; 0 if there is no start
	 */
	static long executionTime(Date start, Date end) {
		if (start == null) {
			return 0;
		}
		return (end == null ? System.currentTimeMillis() : end.getTime()) - start.getTime();
	}
}
