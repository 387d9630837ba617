package org.obbetec.workflow.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.obbetec.antware.shared.exceptions.FileMarshalException;
import org.obbetec.antware.shared.util.ExceptionHandler;
import org.obbetec.antware.shared.util.Logger;
import org.obbetec.workflow.common.WorkflowConstants;
import org.obbetec.workflow.common.WorkflowInstanceHelper;
import org.obbetec.workflow.mapping.Command;
import org.obbetec.workflow.mapping.CommandSet;
import org.obbetec.workflow.mapping.CommandSetRoot;
import org.obbetec.workflow.mapping.IBaseCommand;
import org.obbetec.workflow.mapping.ICommandSet;

/**
 * Edits a workflow file: the set shown in the single level display is the
 * one edited; items are added, moved and copied by drag and drop at the index
 * the display gives for the drop point, and Save writes the files back.
 */
public class WorkflowEditor {

	private static Logger logger = new Logger("org.obbetec.workflow.ui.WorkflowEditor");

	/** space between the items of the single level display */
	public static int separator = 20;

	/** the item types offered for dragging into the display */
	private static final String COMMAND = "command";
	private static final String[] ITEM_TYPES = { COMMAND, WorkflowConstants.SERIAL, WorkflowConstants.PARALLEL };

	private static final String[] ZOOMS = { "25%", "50%", "75%", "100%", "150%", "200%" };

	/** the directory of the file opened, against which relative set files are resolved */
	private static String topLevelFQDN;

	private String file;
	// the set shown and edited
	private ICommandSet curSet;
	private IBaseCommand curSelection;

	private IDisplayTemplate display;
	private MultiLevelDisplay multiDisplay;
	private CommandPanel commandPanel;

	/**
	 * An editor of the set with no window: the given display places the
	 * edits and is told of them.
	 */
	WorkflowEditor(ICommandSet set, IDisplayTemplate display) {
		this.curSet = set;
		this.display = display;
	}

	/**
	 * Reads the file and shows it in the editor's window.
	 */
	public WorkflowEditor(String file) throws FileMarshalException {
		this.file = file;
		topLevelFQDN = new File(file).getAbsoluteFile().getParent();
		curSet = CommandSet.unmarshal(file).getCommandSet();

		display = new SingleLevelDisplay(this, curSet);
		multiDisplay = new MultiLevelDisplay(this, curSet);
		commandPanel = new CommandPanel(true);
		buildFrame();
	}

	public static String getTopLevelFQDN() {
		return topLevelFQDN;
	}

	public IBaseCommand getCurSelection() {
		return curSelection;
	}

	/**
	 * Keeps the selection and shows it in the command panel.
	 *
	 * @param command the command or set selected, or null
	 * @param index its index in the shown set's command list, or -1
	 */
	public void setCurSelection(IBaseCommand command, int index) {
		if (logger.isDebugEnabled()) {
			logger.debug("Selection: " + (command == null ? "none" : command.getName()) + " at index: " + index);
		}
		curSelection = command;
		commandPanel.setCommand(command);
	}

	/**
	 * Makes the set the one shown and edited; a file-based set is shown
	 * through the set of its file.
	 *
	 * @return the set now shown
	 */
	public ICommandSet openCommandSet(ICommandSet set) {
		curSet = multiDisplay.loadChild(set);
		if (logger.isDebugEnabled()) {
			logger.debug("Opening command set: " + curSet.getName());
		}
		multiDisplay.setCommandSet(curSet);
		return curSet;
	}

	/**
	 * Adds a new item of the type dropped: a serial or parallel set holding
	 * one new command, else a command.
	 */
	public void addItem(String type, Point location) {
		String configMapID = curSet.getConfigMapID() + "." + (curSet.getCommandList().size() + 1);
		IBaseCommand item;
		if (WorkflowConstants.SERIAL.equals(type) || WorkflowConstants.PARALLEL.equals(type)) {
			CommandSet set = new CommandSet();
			set.setType(type);
			set.setName("New " + type + " set");
			set.setConfigMapID(configMapID);
			set.setState(WorkflowConstants.INCOMPLETE);
			Vector commands = new Vector();
			commands.add(newCommand(configMapID + ".1"));
			set.setCommandList(commands);
			item = set;
		} else {
			item = newCommand(configMapID);
		}
		addItem(item, location, true);
	}

	private Command newCommand(String configMapID) {
		Command cmd = new Command();
		cmd.setType("unix");
		cmd.setName("RunUnixCommand");
		cmd.setConfigMapID(configMapID);
		cmd.setState(WorkflowConstants.INCOMPLETE);
		return cmd;
	}

	/**
	 * Inserts the item into the shown set before the index the display gives
	 * for the location.
	 *
	 * @param refresh true to rebuild the displays afterwards
	 */
	public void addItem(IBaseCommand item, Point location, boolean refresh) {
		int index = display.getComponentIndex(location);
		if (logger.isDebugEnabled()) {
			logger.debug("Adding " + item.getName() + " at index: " + index);
		}
		item.setParent(curSet);
		curSet.getCommandList().add(index, item);
		if (refresh) {
			refreshDisplays();
		}
	}

	/**
	 * Moves an item of the shown set to before the index the display gives
	 * for the location.
	 */
	public void moveItem(IBaseCommand item, Point location) {
		int index = display.getComponentIndex(location);
		List commands = curSet.getCommandList();
		// Found by identity, as equal items may stand in the list more than once.
		int oldIndex = 0;
		while (commands.get(oldIndex) != item) {
			oldIndex++;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Moving " + item.getName() + " from index: " + oldIndex + " to: " + index);
		}
		commands.remove(oldIndex);
		// The index was taken with the item still in the list.
		if (oldIndex < index) {
			index--;
		}
		commands.add(index, item);
		refreshDisplays();
	}

	private void refreshDisplays() {
		display.setCommandSet(curSet);
		if (multiDisplay != null) {
			multiDisplay.setCommandSet(curSet);
		}
	}

	/**
	 * Writes back the file of the set shown and the files of the sets it was
	 * opened from, up to the file opened, as edits may have been made in each.
	 * A file that cannot be written is told in a dialog; the others are still
	 * written.
	 */
	private void save(JFrame frame) {
		for (ICommandSet set = curSet; set != null; set = set.getParent()) {
			CommandSetRoot root = set.getRoot();
			if (root != null) {
				if (logger.isDebugEnabled()) {
					logger.debug("Saving to file: " + root.getFileName());
				}
				try {
					WorkflowInstanceHelper.marshal(root, root.getFileName(), WorkflowConstants.MAPPINGS_FILE);
				} catch (Exception e) {
					ExceptionHandler.handleException(e);
					JOptionPane.showMessageDialog(frame, "Could not save " + root.getFileName() + ":\n"
							+ ExceptionHandler.buildMessage(e), "Workflow Editor", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}

	/**
	 * The window: a tool bar (save, print, zoom, depth), the item types to
	 * drag, the displays in tabs and the command panel below them.
	 */
	private void buildFrame() {
		final JFrame frame = new JFrame("Workflow Editor - " + file);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		final JTabbedPane tabs = new JTabbedPane();
		tabs.add("Single level", new JScrollPane((SingleLevelDisplay) display));
		tabs.add("Multi level", new JScrollPane(multiDisplay));

		JButton btSave = new JButton("Save");
		btSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save(frame);
			}
		});
		// Prints the display of the tab shown.
		JButton btPrint = new JButton("Print");
		btPrint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (tabs.getSelectedIndex() == 0) {
					display.print();
				} else {
					multiDisplay.print();
				}
			}
		});
		final JComboBox cbZoom = new JComboBox(ZOOMS);
		cbZoom.setSelectedItem("100%");
		cbZoom.setMaximumSize(cbZoom.getPreferredSize());
		cbZoom.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String zoom = (String) cbZoom.getSelectedItem();
				double scale = Integer.parseInt(zoom.substring(0, zoom.length() - 1)) / 100.0;
				display.setScale(scale);
				multiDisplay.setScale(scale);
			}
		});
		// SetRenderer shades each level darker and runs out of shades below 15 levels.
		final JSpinner spDepth = new JSpinner(new SpinnerNumberModel(multiDisplay.getMaxDepth(), 1, 15, 1));
		spDepth.setMaximumSize(spDepth.getPreferredSize());
		spDepth.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				multiDisplay.setMaxDepth(((Integer) spDepth.getValue()).intValue());
			}
		});
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.add(btSave);
		toolBar.add(btPrint);
		toolBar.addSeparator();
		toolBar.add(new JLabel("Zoom: "));
		toolBar.add(cbZoom);
		toolBar.addSeparator();
		toolBar.add(new JLabel("Depth: "));
		toolBar.add(spDepth);

		// A list drags its selected value as a string, which the display adds by type.
		JList types = new JList(ITEM_TYPES);
		types.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		types.setDragEnabled(true);
		JPanel typesPanel = new JPanel(new BorderLayout());
		typesPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		typesPanel.add(new JLabel("Drag to add:"), BorderLayout.NORTH);
		typesPanel.add(types, BorderLayout.CENTER);

		// The displays get most of the height; the command panel scrolls below them.
		tabs.setPreferredSize(new Dimension(800, 520));
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tabs, new JScrollPane(commandPanel));
		splitPane.setResizeWeight(0.7);

		frame.getContentPane().add(toolBar, BorderLayout.NORTH);
		frame.getContentPane().add(typesPanel, BorderLayout.WEST);
		frame.getContentPane().add(splitPane, BorderLayout.CENTER);

		frame.setSize(1034, 810);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	/**
	 * @param args the workflow file
	 */
	public static void main(final String[] args) {
		Logger.initializeLogging();
		if (args.length != 1) {
			System.err.println("Usage: WorkflowEditor <workflow file>");
			System.exit(1);
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					new WorkflowEditor(args[0]);
				} catch (FileMarshalException e) {
					System.err.println(e.getMessage());
					JOptionPane.showMessageDialog(null, e.getMessage(), "Workflow Editor", JOptionPane.ERROR_MESSAGE);
					System.exit(1);
				}
			}
		});
	}
}
