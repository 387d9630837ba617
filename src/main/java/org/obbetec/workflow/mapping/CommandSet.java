package org.obbetec.workflow.mapping;

import java.io.File;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import org.obbetec.antware.shared.exceptions.FileMarshalException;
import org.obbetec.antware.shared.util.Logger;
import org.obbetec.workflow.common.WorkflowConstants;
import org.obbetec.workflow.common.WorkflowInstanceHelper;

/**
 * A set of commands and sets of a workflow file, run one after another
 * (type serial) or at once (type parallel). A file-based set names a file
 * (fileName) holding its entries; once loaded, that file's top set is the
 * set's child.
 */
public class CommandSet implements ICommandSet {

	private static Logger logger = new Logger("org.obbetec.workflow.mapping.CommandSet");

	private long id;

	private String name;

	private String type;

	private String configMapID;

	private String comment;

	private String state;

	private String version;

	private int maxParallelCmds;

	private String fileName;

	private boolean restarted;

	private Date startTime;

	private Date endTime;

	private Config config;

	private DCESpecification dceSpec;

	private CommandSetStatus status;

	/** the Commands and CommandSets, in file order */
	private Vector commandList = new Vector();

	private transient ICommandSet parent;

	/** the top set of the file of a file-based set, once loaded */
	private transient ICommandSet child;

	/** the root element of the file this set is the top set of */
	private transient CommandSetRoot root;

	private transient String qualifiedFileName;

	public CommandSet() {
	}

	public CommandSet(String name, long id) {
		this.name = name;
		this.id = id;
	}

	/**
	 * Reads a workflow file with the mapping of the workflow home.
	 * 
	 * @param file the workflow file
	 * @return its root element, which knows the file
	 * @throws FileMarshalException if the file cannot be read
	 */
	public static CommandSetRoot unmarshal(String file) throws FileMarshalException {
		try {
			return WorkflowInstanceHelper.unmarshal(file, WorkflowConstants.MAPPINGS_FILE);
		} catch (Exception e) {
			throw new FileMarshalException("Could not read the workflow file '" + file + "': "
					+ e.getMessage(), e);
		}
	}

	/**
	 * Makes the set ready to run: state incomplete, no times, a new status.
	 * Its entries are left as they are.
	 */
	public void initialize() {
		state = WorkflowConstants.INCOMPLETE;
		startTime = null;
		endTime = null;
		status = new CommandSetStatus();
	}

	public boolean isCommand() {
		return false;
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
		return Command.executionTime(startTime, endTime);
	}

	/** @return the sum of the execution times of the expanded entries */
	public long getElapsedTime() {
		long elapsed = 0;
		for (Iterator iter = getExpandedCommandList().iterator(); iter.hasNext();) {
			elapsed += ((IBaseCommand) iter.next()).getExecutionTime();
		}
		return elapsed;
	}

	/**
	 * @return the share of the expanded entries in state complete, in
	 *         percent; for a set without entries 100 if it is complete, else 0
	 */
	public int getPercentComplete() {
		Vector entries = getExpandedCommandList();
		if (entries.isEmpty()) {
			return WorkflowConstants.COMPLETE.equals(state) ? 100 : 0;
		}
		int complete = 0;
		for (Iterator iter = entries.iterator(); iter.hasNext();) {
			if (WorkflowConstants.COMPLETE.equals(((IBaseCommand) iter.next()).getState())) {
				complete++;
			}
		}
		return complete * 100 / entries.size();
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getMaxParallelCmds() {
		return maxParallelCmds;
	}

	public void setMaxParallelCmds(int maxParallelCmds) {
		this.maxParallelCmds = maxParallelCmds;
	}

	/** @return true if a maximum is set (for the mapping: 0 is not written) */
	public boolean hasMaxParallelCmds() {
		return maxParallelCmds != 0;
	}

	/** @return true if the set was restarted while its workflow ran */
	public boolean isRestarted() {
		return restarted;
	}

	public void setRestarted(boolean restarted) {
		this.restarted = restarted;
	}

	public Config getConfig() {
		return config;
	}

	public void setConfig(Config config) {
		this.config = config;
	}

	/** @return true if the type names an iterator (e.g. "serial iterator") */
	public boolean isIterative() {
		return type != null && type.indexOf("iterat") >= 0;
	}

	public DCESpecification getDCESpecification() {
		return dceSpec;
	}

	public void setDCESpecification(DCESpecification dceSpec) {
		this.dceSpec = dceSpec;
	}

	/** @return the CommandSetStatus */
	public Object getStatus() {
		return status;
	}

	public CommandSetStatus getCommandSetStatus() {
		return status;
	}

	public void setStatus(CommandSetStatus status) {
		this.status = status;
	}

	public Vector getCommandList() {
		return commandList;
	}

	/** Sets the entries and makes this set their parent. */
	public void setCommandList(Vector commandList) {
		this.commandList = commandList == null ? new Vector() : commandList;
		for (Iterator iter = this.commandList.iterator(); iter.hasNext();) {
			((IBaseCommand) iter.next()).setParent(this);
		}
	}

	public Vector getExpandedCommandList() {
		if (isFileBased() && child != null) {
			return child.getCommandList();
		}
		return commandList;
	}

	public ICommandSet getParent() {
		return parent;
	}

	public void setParent(ICommandSet parent) {
		this.parent = parent;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public boolean isFileBased() {
		return fileName != null && fileName.length() > 0;
	}

	public String getQualifiedFileName() {
		return qualifiedFileName;
	}

	public void setQualifiedFileName(String fileName) {
		this.qualifiedFileName = fileName;
	}

	public String getTemplateFile() {
		return config == null ? null : config.getParam("template");
	}

	/**
	 * @return the file to load the child from: the qualified file name, else
	 *         the file name, taken relative to the directory of the instance
	 *         file when it is relative
	 */
	private String getChildFile() {
		if (qualifiedFileName != null) {
			return qualifiedFileName;
		}
		String instanceFile = getInstanceFile();
		if (fileName != null && !new File(fileName).isAbsolute() && instanceFile != null) {
			return new File(new File(instanceFile).getAbsoluteFile().getParentFile(), fileName)
					.getPath();
		}
		return fileName;
	}

	/** @return true if the set holds its entries, or names a file that can be read */
	public boolean canLoadCommandSet() {
		return !isFileBased() || new File(getChildFile()).canRead();
	}

	public void loadChildCommandSet() throws FileMarshalException {
		String file = getChildFile();
		if (logger.isFinerEnabled()) {
			logger.finer("Loading the child of " + briefDescription() + " from " + file);
		}
		child = unmarshal(file).getCommandSet();
		child.setParent(this);
	}

	public ICommandSet getChild() {
		return child;
	}

	public void setChild(ICommandSet child) {
		this.child = child;
	}

	public boolean isChildLoaded() {
		return child != null;
	}

	public boolean isChild() {
		return parent != null && parent.getChild() == this;
	}

	public CommandSetRoot getRoot() {
		return root;
	}

	/** Called by CommandSetRoot.setCommandSet. */
	public void setRoot(CommandSetRoot root) {
		this.root = root;
	}

	public boolean isRootCommandSet() {
		return root != null;
	}

	/** @return the file of this set's root, else the instance file of its parent */
	public String getInstanceFile() {
		if (root != null) {
			return root.getFileName();
		}
		return parent == null ? null : parent.getInstanceFile();
	}

	/**
	 * Compares name, type, config map id, comment, state, maximum of
	 * parallel commands, file name, config, DCE specification and the
	 * entries (in order, with their own same()); ids, times, status,
	 * version and the restarted flag are left out.
	 */
	public boolean same(IBaseCommand other) {
		if (!(other instanceof CommandSet)) {
			return false;
		}
		CommandSet set = (CommandSet) other;
		if (!(Command.equal(name, set.name) && Command.equal(type, set.type)
				&& Command.equal(configMapID, set.configMapID)
				&& Command.equal(comment, set.comment) && Command.equal(state, set.state)
				&& maxParallelCmds == set.maxParallelCmds
				&& Command.equal(fileName, set.fileName)
				&& (config == null ? set.config == null || set.config.same(new Config())
						: config.same(set.config == null ? new Config() : set.config))
				&& (dceSpec == null ? set.dceSpec == null : dceSpec.same(set.dceSpec)))) {
			return false;
		}
		if (commandList.size() != set.commandList.size()) {
			return false;
		}
		for (int i = 0; i < commandList.size(); i++) {
			if (!((IBaseCommand) commandList.get(i)).same((IBaseCommand) set.commandList.get(i))) {
				return false;
			}
		}
		return true;
	}

	public String briefDescription() {
		return "CommandSet[id=" + id + ", name=" + name + ", configMapID=" + configMapID
				+ ", type=" + type + ", state=" + state
				+ (isFileBased() ? ", fileName=" + fileName : "") + "]";
	}

	public String detailedDescription() {
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("CommandSet id=").append(id).append(" name=").append(name);
		sbuf.append(" type=").append(type).append(" configMapID=").append(configMapID);
		sbuf.append(" state=").append(state).append(" comment=").append(comment).append("\n");
		sbuf.append("  version=").append(version).append(" maxParallelCmds=").append(maxParallelCmds);
		sbuf.append(" fileName=").append(fileName).append(" config=").append(config).append("\n");
		sbuf.append("  startTime=").append(startTime).append(" endTime=").append(endTime);
		sbuf.append(" status=").append(status).append("\n");
		if (dceSpec != null) {
			sbuf.append("  ").append(dceSpec).append("\n");
		}
		for (Iterator iter = commandList.iterator(); iter.hasNext();) {
			String entry = ((IBaseCommand) iter.next()).detailedDescription();
			sbuf.append("    ").append(entry.trim().replaceAll("\n", "\n    ")).append("\n");
		}
		return sbuf.toString();
	}

	/**
	 * @return a copy with copies of the entries, config, status and DCE
	 *         specification, and no parent, child, root or qualified file name
	 */
	public Object clone() {
		try {
			CommandSet copy = (CommandSet) super.clone();
			Vector entries = new Vector();
			for (Iterator iter = commandList.iterator(); iter.hasNext();) {
				entries.add(((IBaseCommand) iter.next()).clone());
			}
			copy.setCommandList(entries);
			copy.config = config == null ? null : (Config) config.clone();
			copy.status = status == null ? null : (CommandSetStatus) status.clone();
			copy.dceSpec = dceSpec == null ? null : (DCESpecification) dceSpec.clone();
			copy.parent = null;
			copy.child = null;
			copy.root = null;
			copy.qualifiedFileName = null;
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	/**
	 * @return true if the other object is a CommandSet that is the same (see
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
