package org.obbetec.workflow.ui;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import org.obbetec.antware.shared.exceptions.FileMarshalException;
import org.obbetec.antware.shared.util.ExceptionHandler;
import org.obbetec.antware.shared.util.Logger;
import org.obbetec.workflow.mapping.CommandSet;
import org.obbetec.workflow.mapping.IBaseCommand;
import org.obbetec.workflow.mapping.ICommand;
import org.obbetec.workflow.mapping.ICommandSet;
import org.obbetec.workflow.util.WorkflowUtils;

public class WorkflowTreeNode extends DefaultMutableTreeNode {
	private static Logger logger = new Logger("org.obbetec.workflow.ui.WorkflowTreeNode");
	private IBaseCommand command;
	private boolean childrenRead = false;
	private long lastModified; // to check for file changes
	private boolean fileBasedCommandSet = false;
	private String fileName = "";
	private ICommandSet rootSet;

	public WorkflowTreeNode(Object userObject, boolean allowsChildren, ICommandSet pRootSet) {
		super(userObject, allowsChildren);
		if (userObject instanceof IBaseCommand) {
			command = (IBaseCommand) userObject;
			if (command instanceof ICommand) {
				// Single commands are leaves whatever allowsChildren was passed in.
				this.allowsChildren = false;
			}
		}
		this.rootSet = pRootSet;
		if (command instanceof ICommandSet) {
			ICommandSet cset = (ICommandSet) command;
			// A root set takes its file from the instance file and becomes its own rootSet. Other
			// file-based sets use their file name and keep the rootSet passed in.
			if (cset.isRootCommandSet()) {
				this.fileName = cset.getInstanceFile();
				fileBasedCommandSet = true;
				this.rootSet = cset;
			}
			else if (cset.isFileBased()) {
				this.fileName = cset.getFileName();
				fileBasedCommandSet = true;
			}
			if (fileBasedCommandSet) {
				File file = new File(fileName);
				// A relative name is made absolute against the root set's base directory, and that
				// name is stored on the set as its qualified file name.
				if (!file.isAbsolute()) {
					String qualPath = WorkflowEngineMonitor.getQualifiedBaseDirectory(pRootSet);
					fileName = WorkflowUtils.appendFileSeparator(qualPath) + fileName;
				}
				cset.setQualifiedFileName(fileName);
				this.lastModified = new File(fileName).lastModified();
			}
		}
	}
	
	public IBaseCommand getCommand() {
		return command;
	}
	
	public void setCommand(IBaseCommand pCommand) {
		this.command = pCommand;
		this.userObject = pCommand;
	}
	
	public String toString() {
		StringBuffer sbuf = new StringBuffer();
		if (command != null) {
			if (command instanceof ICommandSet) {
				CommandSet cset = (CommandSet)command;
				int percComplete = cset.getPercentComplete();
				// A negative percentage is shown as 0. The label reads, for example,
				// "45%:name:id:file", with the file shown without its path.
				if (percComplete < 0) {
					percComplete = 0;
				}
				sbuf.append(percComplete).append("%").append(":");
				sbuf.append(command.getName()).append(":").append(command.getID()).append(":");
				if (cset.isRootCommandSet()) {
					if (logger.isFinestEnabled()) {
						logger.finest(cset.briefDescription() + " is root.");
					}
					sbuf.append(WorkflowUtils.stripPath(cset.getInstanceFile()));
				}
				else if (cset.isFileBased()) {
					if (logger.isFinestEnabled()) {
						logger.finest(cset.briefDescription() + " is file based.");
					}
					sbuf.append(WorkflowUtils.stripPath(cset.getFileName()));
				}
			}
			else {
				sbuf.append(command.getName()).append(":").append(command.getID());
			}
		}
		else
			sbuf.append(userObject);

    	return sbuf.toString();
	}
	
	public boolean isFileBasedCommandSet() {
		return fileBasedCommandSet;
	}
	
	/**
	 * Determines if the marshalled file this node represents has changed.
	 * @return true if the file has changed
	 */
	private boolean hasFileChanged() {
		if (logger.isFinerEnabled()) {
			logger.finer("Checking to see if the file '" + fileName + "' has changed.");
		}
		boolean fileChanged = false;
		long currentModificationTime = new File(fileName).lastModified();
		if (logger.isFinestEnabled()) {
			logger.finest("Last mod time: " + lastModified + " current mod time: " + currentModificationTime);
		}
		// Any difference counts as a change, not only a newer time. File.lastModified returns 0
		// for a missing file, so a deleted file also reports a change.
		if (lastModified != currentModificationTime) {
			fileChanged = true;
		}
		if (logger.isFinerEnabled()) {
			logger.finer("File changed: " + fileChanged);
		}
		return fileChanged;
	}
	
	public boolean isChildrenRead() {
		return childrenRead;
	}
	
	public boolean canReadChildren() {
		boolean canReadChildren = true;
		// Commands that are not CommandSet instances can always read children.
		if (this.command instanceof CommandSet) {
			ICommandSet commandSet = (ICommandSet) this.command;
			canReadChildren = commandSet.canLoadCommandSet();
		}
		if (logger.isFinerEnabled()) {
			logger.finer("Can read children: " + canReadChildren);
		}
		return canReadChildren;
	}
	
	public boolean readChildren() {
		if (logger.isFinerEnabled()) {
			logger.finer("Reading children of command set: " + this.command.briefDescription());
		}
		if (this.command instanceof CommandSet) {
			ICommandSet commandSet = (ICommandSet) this.command;
			try {
                if (commandSet.isFileBased()) {
                    // An existing qualified name is kept. The node's qualified fileName is used
                    // only as a fallback.
                    if (commandSet.getQualifiedFileName() == null) {
                        commandSet.setQualifiedFileName(fileName);
                    }
                    commandSet.loadChildCommandSet();
                }
            } catch (FileMarshalException e) {
                ExceptionHandler.handleException(e);
                // childrenRead stays false on failure, so a later expansion can try again.
                return false;
            }
			Vector commandsList = commandSet.getExpandedCommandList();
			Iterator i = commandsList.iterator();
			while(i.hasNext()) {
				Object obj = i.next();
				boolean allowsChildren = false;
				// Entries that are not IBaseCommand are skipped. Child command sets get this set
				// as their parent and may have children of their own.
				if (obj instanceof IBaseCommand) {
                    IBaseCommand childCommand = (IBaseCommand) obj;
                    if (childCommand instanceof ICommandSet) {
                        allowsChildren = true;
						((ICommandSet)childCommand).setParent(commandSet);
                    }
					WorkflowTreeNode node = new WorkflowTreeNode(childCommand, allowsChildren, rootSet);
					this.add(node);
				}
			}
		}
		childrenRead = true;
		return true;
	}
	
	/**
	 * Get the index of child specified by the command
	 * @param command command to find
	 * @return index of command or -1 if its not found
	 */
	public int getCommandIndex(IBaseCommand command)
	{
		int index = -1;
		for (int i = 0; i < this.children.size(); i++) {
			WorkflowTreeNode treeNode = (WorkflowTreeNode)this.children.elementAt(i);
			IBaseCommand comm = treeNode.getCommand();
			// Children are matched by ID. The first match is returned.
			if (comm.getID() == command.getID()) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * 
	 * @return a Vector of TreePaths in the tree.
	 * @throws FileMarshalException when the root command set file fails to
	 *                              properly load.
	 */
	public synchronized Vector reload() throws FileMarshalException {
		IBaseCommand newCommand = this.command;
		// The file is unmarshalled only when its modification time has changed. If unmarshal
		// throws, lastModified stays as it was, so the next call tries again.
		if (hasFileChanged()) {
			newCommand = CommandSet.unmarshal(this.fileName).getCommandSet();
			this.lastModified = new File(fileName).lastModified();
		}
		// Even when the file is unchanged, the subtree is still walked so file-based child sets
		// can be checked.
		return reload(newCommand);
	}
	
	/**
	 * Searches for a command that matches the ID of the IBaseCommand you pass into
	 * this method.  If it doesn't find one; it returns null.
	 * @param p_parent command set whose expanded commands are searched
	 * @param p_query IBaseCommand to search for
	 * @return IBaseCommand that has the same ID as p_query or null if not found
	 */
	private IBaseCommand findMatchingCommand(ICommandSet p_parent, IBaseCommand p_query) {
		IBaseCommand similarCommand = null;
		if (logger.isFinerEnabled()) {
			logger.finer("Searching for command similar to: " + p_query.briefDescription());
		}
		Iterator iter = p_parent.getExpandedCommandList().iterator();
		// The scan does not stop at the first match, so when IDs repeat the last matching command
		// wins.
		while (iter.hasNext()) {
			IBaseCommand element = (IBaseCommand) iter.next();
			if (element.getID() == p_query.getID()) {
				similarCommand = element;
			}
		}
		if (logger.isFinerEnabled()) {
			if (similarCommand != null) {
				logger.finer("Returning similar command: " + similarCommand.briefDescription());
			}
			else {
				logger.finer("No matching command found.");
			}
		}
		return similarCommand;
	}
	
	/**
	 * 
	 * @param p_command new command for this node.
	 * @return a Vector of TreePaths in the tree.  These TreePaths must
	 * be fired as node changed events, so the tree UI can be updated.
	 */
	public synchronized Vector reload(IBaseCommand p_command) {
		if (logger.isFinestEnabled()) {
			logger.finest("Reloading node representing command: " + command.briefDescription() + " state: " + command.getState());
		}
		boolean nodeChanged = false;
		Vector changedNodePaths = new Vector();
		
		// Check if the commands are the same
		if (!command.same(p_command)) {
            nodeChanged = true;
            changedNodePaths.add(this.getPath());
		}
		
		if (command instanceof ICommandSet) {
			// Children that were never expanded are not visited, so only expanded parts of the
			// tree are refreshed.
			if (childrenRead) {			
				Iterator iter = children.iterator();
				while(iter.hasNext()) {
					WorkflowTreeNode childNode = (WorkflowTreeNode)iter.next();
					// Nodes in badNodes stay in the tree but are never reloaded again.
					if (WorkflowEngineMonitor.badNodes.contains(childNode)) {
						if (logger.isFinestEnabled()) {
							logger.finest("Encountered bad node " + childNode + " Skipping");
						}
						continue;
					}
					IBaseCommand oldChildCmd = childNode.getCommand();
					Vector changedChildNodePaths = new Vector();
					
					// Recurse into command sets
					if (oldChildCmd instanceof ICommandSet) {
						if (logger.isFinestEnabled()) {
							logger.finest("Processing command set: " + oldChildCmd.briefDescription());
						}
						ICommandSet oldChildCset = (ICommandSet) oldChildCmd;
						// Reload any changed file based sets
                        if (oldChildCset.isFileBased()) {
							if (logger.isFinestEnabled()) {
								logger.finest("File based child command set: " + oldChildCset.briefDescription());
							}
							if (childNode.isChildrenRead() && childNode.hasFileChanged()) {
								if (logger.isFinestEnabled()) {
									logger.finest("Children read, reloading file.");
								}
								// The cached child set is dropped before loading again from the
								// file.
								oldChildCset.setChild(null);
								try {
                                    oldChildCset.loadChildCommandSet();
								} catch (FileMarshalException e) {
									ExceptionHandler.handleException(e);
									// Store nodes that fail and if they keep failing, remove them from
									// consideration in future passes.
									if (WorkflowEngineMonitor.reloadFailures.containsKey(childNode)) {
										// It has failed repeatedly, remove it.
										int count = ((Integer)WorkflowEngineMonitor.reloadFailures.get(childNode)).intValue();
										// A child that fails a third time moves to badNodes and is
										// skipped on every later pass: the first failure stores 1,
										// the second stores 2, and the third finds 2 here.
										if (count == 2) {
											if (logger.isFinestEnabled()) {
												logger.finest("Moving treeNode to bad nodes: " + childNode);
											}
											WorkflowEngineMonitor.badNodes.add(childNode);
											WorkflowEngineMonitor.reloadFailures.remove(childNode);
											// Each failure path continues, so this child's command
											// is not replaced and none of its paths are reported
											// on this pass.
											continue;
										}
										// Increment count and resave
										else {
											if (logger.isFinestEnabled()) {
												logger.finest("Incrementing the failure count for node: " + childNode);
											}
											WorkflowEngineMonitor.reloadFailures.put(childNode, new Integer(++count));
											continue;
										}
									}
									// First time it's failed... store it.
									else {
										WorkflowEngineMonitor.reloadFailures.put(childNode, new Integer(1));
										if (logger.isFinestEnabled()) {
											logger.finest("Adding to failed nodes: " + childNode);
										}
										continue;
									} 
								}
								// We re-read the file, update the lastModified time
								// for rereading.  Otherwise it will constantly be 
								// picked up as having changed.
								childNode.lastModified = new File(oldChildCset.getQualifiedFileName()).lastModified();
							}
						}
						// The matching set from p_command takes over the old set's child, parent
						// and qualified file name, so the loaded subtree stays attached to the new
						// command.
						IBaseCommand newChildCmd = findMatchingCommand((ICommandSet)p_command, oldChildCmd);
						if (newChildCmd == null) {
							logger.warn("Could not find the matching command for: " + oldChildCmd.briefDescription());
							continue;
						}
						ICommandSet newChildCset = (ICommandSet) newChildCmd;
						newChildCset.setChild(oldChildCset.getChild());
						newChildCset.setParent(oldChildCset.getParent());
                        newChildCset.setQualifiedFileName(oldChildCset.getQualifiedFileName());

                        if (oldChildCset.isFileBased() && !oldChildCmd.same(newChildCmd)) {
							changedChildNodePaths.add(childNode.getPath());
						}
						changedChildNodePaths.addAll(childNode.reload(newChildCset));
					// Find the matching command and update it
					} else {
						IBaseCommand newChildCmd = findMatchingCommand((ICommandSet)p_command, oldChildCmd);
						if (newChildCmd != null) {
							changedChildNodePaths = childNode.reload(newChildCmd);
						}
						else {
							logger.warn("Could not find the matching command for: " + oldChildCmd.briefDescription());
						}
					}
					changedNodePaths.addAll(changedChildNodePaths); 
				}
			} else {
				if (logger.isFinestEnabled()) {
					logger.finest("No children have been read, they will not be loaded.");
				}
			}
		}
		// Now that any nodes have been taken care of; replace
		// this command with the new one.
		if (nodeChanged) {
			if (logger.isFinestEnabled()) {
				logger.finest("Node changed, so changing the command of tree node: " + p_command.detailedDescription());
			}
			this.command = p_command;
			// userObject is kept in step with command, as setCommand does.
			this.userObject = p_command;
		}
		if (logger.isFinestEnabled()) {
			logger.finest("Changed paths: " + changedNodePaths);
		}
		return changedNodePaths; 
	}
    
    /**
     * Get the rootSet attribute of the WorkflowTreeNode object
     *
     * @return   The rootSet value
     */
    public ICommandSet getRootSet() {
		return this.rootSet;
	}
    
    /**
     * Sets the rootSet attribute of the WorkflowTreeNode object
     *
     * @param pSet  The new rootSet value
     */
    public void setRootSet(ICommandSet pSet) {
		this.rootSet = pSet;
	}
    
    /**
     * Get the fileName attribute of the WorkflowTreeNode object
     *
     * @return   The fileName value
     */
    public String getFileName() {
		return fileName;
	}
    
    /**
     * Sets the fileName attribute of the WorkflowTreeNode object
     *
     * @param fileName  The new fileName value
     */
    public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
