/*
 * Builds a small instance tree in memory, writes it to a temporary directory through
 * WorkflowInstanceHelper.marshal, runs changeStatus on the top file and reads the files back to
 * check which states moved. The helpers keep each step to one line, and set puts its entries into
 * the command list in the order given, so index 0 is command a and index 1 is command b.
 */
package org.obbetec.workflow.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;
import org.obbetec.workflow.mapping.Command;
import org.obbetec.workflow.mapping.CommandSet;
import org.obbetec.workflow.mapping.CommandSetRoot;
import org.obbetec.workflow.mapping.ICommandSet;

/**
 * The file form of WorkflowInstanceHelper.changeStatus: an instance with a
 * running command and two file-based subsets, one of whose files is missing.
 */
public class WorkflowInstanceHelperFileTest {

	/** @return a serial set holding the entries */
	private static CommandSet set(String name, String fileName, Object[] entries) {
		// A null file name keeps the set inline in its parent's file; the subsets name a file that
		// the test places beside top.xml.
		CommandSet set = new CommandSet(name, 0);
		set.setType(WorkflowConstants.SERIAL);
		set.setFileName(fileName);
		Vector list = new Vector();
		for (int i = 0; i < entries.length; i++) {
			list.add(entries[i]);
		}
		set.setCommandList(list);
		return set;
	}

	private static Command command(String name, String state) {
		Command command = new Command(name, 0);
		command.setState(state);
		return command;
	}

	/**
	 * marshal takes a CommandSetRoot, so the set is wrapped here, and read unwraps it again with
	 * getCommandSet.
	 */
	private static void write(CommandSet set, File file) throws Exception {
		CommandSetRoot root = new CommandSetRoot();
		root.setCommandSet(set);
		WorkflowInstanceHelper.marshal(root, file.getPath(), WorkflowConstants.MAPPINGS_FILE);
	}

	private static ICommandSet read(File file) throws Exception {
		return WorkflowInstanceHelper.unmarshal(file.getPath(), WorkflowConstants.MAPPINGS_FILE)
				.getCommandSet();
	}

	private static String state(ICommandSet set, int i) {
		return ((Command) set.getCommandList().get(i)).getState();
	}

	@Test
	public void changesTheFileAndItsSubsetFiles() throws Exception {
		File dir = Files.createTempDirectory("helper").toFile();
		File top = new File(dir, "top.xml");
		File sub = new File(dir, "sub.xml");
		write(set("Top", null, new Object[] { command("a", WorkflowConstants.RUNNING),
				command("b", WorkflowConstants.INCOMPLETE), set("Sub", "sub.xml", new Object[0]),
				set("Missing", "missing.xml", new Object[0]) }), top);
		CommandSet subSet = set("SubTop", null, new Object[] { command("c", WorkflowConstants.RUNNING) });
		write(subSet, sub);
		// Checking the round trip first means a later failed state check points at changeStatus
		// rather than at marshal or unmarshal.
		assertTrue("marshal and unmarshal keep the tree", read(sub).same(subSet));

		// From RUNNING to INTERRUPTED: command a changes, b stays INCOMPLETE because it is not
		// RUNNING, and c in sub.xml changes too, while missing.xml must not be created.
		WorkflowInstanceHelper.changeStatus(top.getPath(), WorkflowConstants.RUNNING,
				WorkflowConstants.INTERRUPTED, WorkflowConstants.MAPPINGS_FILE);

		ICommandSet topSet = read(top);
		assertEquals(WorkflowConstants.INTERRUPTED, state(topSet, 0));
		assertEquals(WorkflowConstants.INCOMPLETE, state(topSet, 1));
		assertEquals(WorkflowConstants.INTERRUPTED, state(read(sub), 0));
		// nothing else is left in the directory: no missing.xml, no temporary file
		assertEquals(2, dir.list().length);
		// Files go first because File.delete removes a directory only when it is empty.
		top.delete();
		sub.delete();
		dir.delete();
	}
}
