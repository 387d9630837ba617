package org.obbetec.workflow.mapping;

import java.util.Date;

/**
 * What a command and a command set of a workflow file have in common.
 */
public interface IBaseCommand extends Cloneable {

	/** @return true for a single command, false for a command set */
	public boolean isCommand();

	public long getID();

	public void setID(long id);

	public String getName();

	public void setName(String name);

	public String getType();

	public void setType(String type);

	public String getConfigMapID();

	public void setConfigMapID(String configMapID);

	public String getComment();

	public void setComment(String comment);

	public String getState();

	public void setState(String state);

	public Date getStartTime();

	public void setStartTime(Date startTime);

	public Date getEndTime();

	public void setEndTime(Date endTime);

	/** @return milliseconds between start and end time, or up to now while running; 0 if not started */
	public long getExecutionTime();

	/** @return a CommandStatus for a command, a CommandSetStatus for a set */
	public Object getStatus();

	public DCESpecification getDCESpecification();

	public void setDCESpecification(DCESpecification dceSpec);

	/** @return the set holding this entry, or null */
	public ICommandSet getParent();

	public void setParent(ICommandSet parent);

	/**
	 * Compares field by field (recursively for sets), leaving out what
	 * changes from run to run (ids, times, messages, grid data).
	 */
	public boolean same(IBaseCommand other);

	public String briefDescription();

	public String detailedDescription();

	public Object clone();
}
