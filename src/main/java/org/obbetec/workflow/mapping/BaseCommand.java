package org.obbetec.workflow.mapping;

import java.util.Date;
import java.util.Objects;

import org.obbetec.workflow.common.WorkflowConstants;

/**
 * What a command and a command set of a workflow file have in common: id,
 * name, type, config map id, comment, state, times, restarted flag, DCE
 * specification and parent, with their accessors and the parts of same(),
 * the descriptions and clone() that go with them.
 */
public abstract class BaseCommand implements IBaseCommand {

	private long id;

	private String name;

	private String type;

	private String configMapID;

	private String comment;

	private String state;

	private Date startTime;

	private Date endTime;

	private boolean restarted;

	private DCESpecification dceSpec;

	private transient ICommandSet parent;

	protected BaseCommand() {
	}

	protected BaseCommand(String name, long id) {
		this.name = name;
		this.id = id;
	}

	/**
	 * Makes the entry ready to run: state incomplete, no times. Subclasses
	 * add a new status.
	 */
	public void initialize() {
		state = WorkflowConstants.INCOMPLETE;
		startTime = null;
		endTime = null;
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

	/**
	 * @return milliseconds from start to end, or to now if there is no end
	 *         yet; 0 if there is no start
	 */
	public long getExecutionTime() {
		if (startTime == null) {
			return 0;
		}
		return (endTime == null ? System.currentTimeMillis() : endTime.getTime())
				- startTime.getTime();
	}

	/** @return true if the entry was restarted while its workflow ran */
	public boolean isRestarted() {
		return restarted;
	}

	public void setRestarted(boolean restarted) {
		this.restarted = restarted;
	}

	public DCESpecification getDCESpecification() {
		return dceSpec;
	}

	public void setDCESpecification(DCESpecification dceSpec) {
		this.dceSpec = dceSpec;
	}

	public ICommandSet getParent() {
		return parent;
	}

	public void setParent(ICommandSet parent) {
		this.parent = parent;
	}

	/**
	 * The part of same() both kinds share: compares name, type, config map
	 * id, comment, state and the DCE specification.
	 * 
	 * @param other an entry of the same kind
	 * @return true if those fields are the same
	 */
	protected boolean sameBase(BaseCommand other) {
		return Objects.equals(name, other.name) && Objects.equals(type, other.type)
				&& Objects.equals(configMapID, other.configMapID)
				&& Objects.equals(comment, other.comment) && Objects.equals(state, other.state)
				&& (dceSpec == null ? other.dceSpec == null : dceSpec.same(other.dceSpec));
	}

	/**
	 * @param kind the class name to start with
	 * @return the start of the brief description: kind, id, name and config
	 *         map id, without the closing bracket
	 */
	protected String briefHead(String kind) {
		return kind + "[id=" + id + ", name=" + name + ", configMapID=" + configMapID;
	}

	/**
	 * @param kind the class name to start with
	 * @return the first line of the detailed description: id, name, type,
	 *         config map id, state and comment
	 */
	protected StringBuffer describeHead(String kind) {
		StringBuffer sbuf = new StringBuffer();
		sbuf.append(kind).append(" id=").append(id).append(" name=").append(name);
		sbuf.append(" type=").append(type).append(" configMapID=").append(configMapID);
		sbuf.append(" state=").append(state).append(" comment=").append(comment).append("\n");
		return sbuf;
	}

	/**
	 * Appends the times line of the detailed description (times, what the
	 * subclass adds, status) and the DCE specification, if any.
	 * 
	 * @param sbuf the description so far
	 * @param between what to write between the end time and the status
	 */
	protected void describeTail(StringBuffer sbuf, String between) {
		sbuf.append("  startTime=").append(startTime).append(" endTime=").append(endTime);
		sbuf.append(between).append(" status=").append(getStatus()).append("\n");
		if (dceSpec != null) {
			sbuf.append("  ").append(dceSpec).append("\n");
		}
	}

	/**
	 * @return a copy with its own DCE specification and no parent;
	 *         subclasses copy what they add
	 */
	public Object clone() {
		try {
			BaseCommand copy = (BaseCommand) super.clone();
			copy.dceSpec = dceSpec == null ? null : (DCESpecification) dceSpec.clone();
			copy.parent = null;
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	/**
	 * @return true if the other object is an entry that is the same (see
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
}
