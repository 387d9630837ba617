package org.obbetec.workflow.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreeSelectionModel;

import org.obbetec.antware.shared.exceptions.FileMarshalException;
import org.obbetec.antware.shared.util.ExceptionHandler;
import org.obbetec.antware.shared.util.Logger;
import org.obbetec.workflow.mapping.CommandSet;
import org.obbetec.workflow.mapping.IBaseCommand;
import org.obbetec.workflow.mapping.ICommandSet;

/**
 * Shows a workflow instance file as a tree that follows the file while the
 * engine rewrites it. Selecting a node shows its summary panel.
 */
public class WorkflowEngineMonitor {
	private static Logger logger = new Logger("org.obbetec.workflow.ui.WorkflowEngineMonitor");

	/** Tree nodes whose file failed to reload three times; they are not reloaded again. */
	public static Vector badNodes = new Vector();

	/** Reload failure counts (Integer) by tree node. */
	public static Hashtable reloadFailures = new Hashtable();

	/** Milliseconds between checks of the files for changes. */
	private static final int RELOAD_INTERVAL = 2000;

	WorkflowTreeNode root;
	private DefaultTreeModel treeModel;
	private JTree tree;
	private JPanel detailPanel = new JPanel(new BorderLayout());
	private CommandSetSummaryPanel setPanel = new CommandSetSummaryPanel();
	private CommandSummaryPanel commandPanel = new CommandSummaryPanel(true);
	private DCECommandPane dcePane = new DCECommandPane();
	private ICommandPanel shownPanel;

	/**
	 * Reads the instance file and builds the tree, its top set expanded.
	 * Children of a set are read when its node expands.
	 * @param fileName the instance file
	 * @throws FileMarshalException if the file cannot be read
	 */
	public WorkflowEngineMonitor(String fileName) throws FileMarshalException {
		String file = new File(fileName).getAbsolutePath();
		ICommandSet rootSet = CommandSet.unmarshal(file).getCommandSet();
		root = new WorkflowTreeNode(rootSet, true, rootSet);
		// JTree shows its root expanded without asking the listener below.
		root.readChildren();
		treeModel = new DefaultTreeModel(root, true);
		tree = new JTree(treeModel);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addTreeWillExpandListener(new TreeWillExpandListener() {
			public void treeWillExpand(TreeExpansionEvent e) {
				WorkflowTreeNode node = (WorkflowTreeNode) e.getPath().getLastPathComponent();
				// A reload pass holds the root's lock while it walks the tree.
				synchronized (root) {
					if (!node.isChildrenRead() && node.canReadChildren() && node.readChildren()) {
						treeModel.nodeStructureChanged(node);
					}
				}
			}

			public void treeWillCollapse(TreeExpansionEvent e) {
			}
		});
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				showSelected();
			}
		});
	}

	/**
	 * @param rootSet the top set of the instance file
	 * @return the absolute directory of the set's instance file, against
	 *         which relative subflow file names are read
	 */
	public static String getQualifiedBaseDirectory(ICommandSet rootSet) {
		return new File(rootSet.getInstanceFile()).getAbsoluteFile().getParent();
	}

	/**
	 * Reloads the changed files into the tree's nodes. It reads files, so the
	 * timer runs it off the Swing thread; showChanges tells the tree.
	 * @return the paths (TreeNode arrays) of the changed nodes
	 */
	Vector reload() {
		try {
			return root.reload();
		} catch (FileMarshalException e) {
			// The file may be half written; the next pass reads it again.
			logger.info("Could not reload " + root.getFileName() + ": " + e.getMessage());
			return new Vector();
		}
	}

	/**
	 * Tells the tree of the changed nodes and the sets above them, and shows
	 * the selected node again if it changed. Runs on the Swing thread.
	 * @param paths the paths reload gave
	 */
	private void showChanges(Vector paths) {
		boolean selectedChanged = false;
		Iterator iter = paths.iterator();
		while (iter.hasNext()) {
			TreeNode[] path = (TreeNode[]) iter.next();
			for (int i = 0; i < path.length; i++) {
				treeModel.nodeChanged(path[i]);
			}
			if (path[path.length - 1] == tree.getLastSelectedPathComponent()) {
				selectedChanged = true;
			}
		}
		if (selectedChanged) {
			showSelected();
		}
	}

	/**
	 * Shows the selected node in the panel for its kind: a set, a command,
	 * or a command with a DCE specification.
	 */
	private void showSelected() {
		WorkflowTreeNode node = (WorkflowTreeNode) tree.getLastSelectedPathComponent();
		ICommandPanel panel = null;
		if (node != null) {
			IBaseCommand command = node.getCommand();
			if (command instanceof ICommandSet) {
				panel = setPanel;
			} else if (command.getDCESpecification() != null) {
				panel = dcePane;
			} else {
				panel = commandPanel;
			}
			panel.setCommand(command);
		}
		if (panel != shownPanel) {
			detailPanel.removeAll();
			if (panel != null) {
				detailPanel.add((Component) panel, BorderLayout.CENTER);
			}
			detailPanel.revalidate();
			detailPanel.repaint();
			shownPanel = panel;
		}
	}

	/**
	 * Opens the window and starts reloading the files on a timer thread.
	 */
	void show() {
		JFrame frame = new JFrame("Workflow Monitor: " + root.getFileName());
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), new JScrollPane(detailPanel));
		splitPane.setDividerLocation(350);
		frame.getContentPane().add(splitPane);
		frame.setSize(1100, 750);
		frame.setVisible(true);
		new Timer("WorkflowMonitor reload", true).schedule(new TimerTask() {
			public void run() {
				// An exception would end the timer's thread and the tree would stop following.
				try {
					final Vector paths = reload();
					if (!paths.isEmpty()) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								showChanges(paths);
							}
						});
					}
				} catch (RuntimeException e) {
					ExceptionHandler.handleException("Could not reload " + root.getFileName(), e);
				}
			}
		}, RELOAD_INTERVAL, RELOAD_INTERVAL);
	}

	/**
	 * @param args the instance file
	 */
	public static void main(final String[] args) {
		Logger.initializeLogging();
		if (args.length != 1) {
			System.err.println("Usage: WorkflowMonitor <instance file>");
			System.exit(1);
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					new WorkflowEngineMonitor(args[0]).show();
				} catch (FileMarshalException e) {
					System.err.println(e.getMessage());
					JOptionPane.showMessageDialog(null, e.getMessage(), "Workflow Monitor", JOptionPane.ERROR_MESSAGE);
					System.exit(1);
				}
			}
		});
	}
}
