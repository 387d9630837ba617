package org.obbetec.workflow.mapping;

import java.io.File;
import java.util.Iterator;
import java.util.Objects;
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
public class CommandSet extends BaseCommand implements ICommandSet {

	private static Logger logger = new Logger("org.obbetec.workflow.mapping.CommandSet");

	private String version;

	private int maxParallelCmds;

	private String fileName;

	private Config config;

	private CommandSetStatus status;

	/** the Commands and CommandSets, in file order */
	private Vector commandList = new Vector();

	/** the top set of the file of a file-based set, once loaded */
	private transient ICommandSet child;

	/** the root element of the file this set is the top set of */
	private transient CommandSetRoot root;

	private transient String qualifiedFileName;

	public CommandSet() {
	}

	public CommandSet(String name, long id) {
		super(name, id);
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
		super.initialize();
		status = new CommandSetStatus();
	}

	public boolean isCommand() {
		return false;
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
			return WorkflowConstants.COMPLETE.equals(getState()) ? 100 : 0;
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

	public Config getConfig() {
		return config;
	}

	public void setConfig(Config config) {
		this.config = config;
	}

	/** @return true if the type names an iterator (e.g. "serial iterator") */
	public boolean isIterative() {
		return getType() != null && getType().indexOf("iterat") >= 0;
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
		return getParent() != null && getParent().getChild() == this;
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
		return getParent() == null ? null : getParent().getInstanceFile();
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
		Config ownConfig = config == null ? new Config() : config;
		if (!(sameBase(set) && maxParallelCmds == set.maxParallelCmds
				&& Objects.equals(fileName, set.fileName)
				&& ownConfig.same(set.config == null ? new Config() : set.config))) {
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
		return briefHead("CommandSet") + ", type=" + getType() + ", state=" + getState()
				+ (isFileBased() ? ", fileName=" + fileName : "") + "]";
	}

	public String detailedDescription() {
		StringBuffer sbuf = describeHead("CommandSet");
		sbuf.append("  version=").append(version).append(" maxParallelCmds=").append(maxParallelCmds);
		sbuf.append(" fileName=").append(fileName).append(" config=").append(config).append("\n");
		describeTail(sbuf, "");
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
		CommandSet copy = (CommandSet) super.clone();
		Vector entries = new Vector();
		for (Iterator iter = commandList.iterator(); iter.hasNext();) {
			entries.add(((IBaseCommand) iter.next()).clone());
		}
		copy.setCommandList(entries);
		copy.config = config == null ? null : (Config) config.clone();
		copy.status = status == null ? null : (CommandSetStatus) status.clone();
		copy.child = null;
		copy.root = null;
		copy.qualifiedFileName = null;
		return copy;
	}
}
