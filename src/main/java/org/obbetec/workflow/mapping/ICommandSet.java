package org.obbetec.workflow.mapping;

import java.util.Vector;

import org.obbetec.antware.shared.exceptions.FileMarshalException;

/**
 * A set of commands and sets, run one after another (serial) or at once
 * (parallel). A file-based set keeps its entries in a file of its own.
 */
public interface ICommandSet extends IBaseCommand {

	/** @return the commands and sets of this set as written in its file */
	public Vector getCommandList();

	public void setCommandList(Vector commandList);

	/**
	 * @return the entries this set runs: its own list, or the loaded child's
	 *         list for a file-based set
	 */
	public Vector getExpandedCommandList();

	public CommandSetStatus getCommandSetStatus();

	public void setStatus(CommandSetStatus status);

	public void setVersion(String version);

	public int getMaxParallelCmds();

	public Config getConfig();

	public void setConfig(Config config);

	public boolean isIterative();

	/** @return the file of a file-based set as written, or null */
	public String getFileName();

	public void setFileName(String fileName);

	public boolean isFileBased();

	public String getQualifiedFileName();

	public void setQualifiedFileName(String fileName);

	/** @return the "template" param of the set's config, or null */
	public String getTemplateFile();

	public boolean canLoadCommandSet();

	/** Loads the set of the file named by the qualified (else plain) file name as the child. */
	public void loadChildCommandSet() throws FileMarshalException;

	public ICommandSet getChild();

	public void setChild(ICommandSet child);

	public boolean isChildLoaded();

	/** @return true when this set is the top set of a file loaded for a file-based parent */
	public boolean isChild();

	/** @return the root element of the file this set is the top set of, else null */
	public CommandSetRoot getRoot();

	public boolean isRootCommandSet();

	/** @return the file this set's root was read from or written to */
	public String getInstanceFile();

	public long getElapsedTime();
}
