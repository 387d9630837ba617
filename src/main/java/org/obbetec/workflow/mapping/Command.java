package org.obbetec.workflow.mapping;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

import org.obbetec.antware.shared.command.events.CommandAdapter;

/**
 * A single command of a workflow file: a system command with its params,
 * flags and args, its state, times and status.
 */
public class Command extends BaseCommand implements ICommand {

	private int retryCount;

	private int retryAttempts;

	/** the Params */
	private Vector paramList = new Vector();

	/** the flags (Strings) */
	private Vector flagList = new Vector();

	/** the args (Strings) */
	private Vector argList = new Vector();

	private CommandStatus status;

	/** the CommandAdapters told of the command's events; not written to the file */
	private transient Vector statusListeners = new Vector();

	public Command() {
	}

	public Command(String name, long id) {
		super(name, id);
	}

	/**
	 * Makes the command ready to run: state incomplete, no times, a new
	 * status, no retry attempts.
	 */
	public void initialize() {
		super.initialize();
		retryAttempts = 0;
		status = new CommandStatus();
	}

	public boolean isCommand() {
		return true;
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

	public void addStatusListener(CommandAdapter listener) {
		statusListeners.add(listener);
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
		return sameBase(cmd) && retryCount == cmd.retryCount
				&& sameList(paramList, cmd.paramList) && sameList(flagList, cmd.flagList)
				&& sameList(argList, cmd.argList);
	}

	public String briefDescription() {
		return briefHead("Command") + ", state=" + getState() + "]";
	}

	public String detailedDescription() {
		StringBuffer sbuf = describeHead("Command");
		sbuf.append("  params=").append(paramList).append(" flags=").append(flagList);
		sbuf.append(" args=").append(argList).append("\n");
		describeTail(sbuf, " retryCount=" + retryCount + " retryAttempts=" + retryAttempts);
		return sbuf.toString();
	}

	/**
	 * @return a copy with its own lists, params, status and DCE
	 *         specification, no parent and no listeners
	 */
	public Object clone() {
		Command copy = (Command) super.clone();
		copy.paramList = cloneList(paramList);
		copy.flagList = new Vector(flagList);
		copy.argList = new Vector(argList);
		copy.status = status == null ? null : (CommandStatus) status.clone();
		copy.statusListeners = new Vector();
		return copy;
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
			if (Objects.equals(key, param.getKey())) {
				return param.getValue();
			}
		}
		return null;
	}
}
