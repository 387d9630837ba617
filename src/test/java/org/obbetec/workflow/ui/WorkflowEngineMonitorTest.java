/*
 * Writes INSTANCE to a temporary file, builds a WorkflowEngineMonitor on it without opening its
 * window, then rewrites the file and calls reload directly instead of waiting for the timer. The
 * constructor reads the root's children at once, so getChildAt works before any expansion.
 */
package org.obbetec.workflow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The monitor's tree follows a state change written to its instance file,
 * also when an expanded set is gone from it.
 */
public class WorkflowEngineMonitorTest {

	/**
	 * Only the command's state line is followed by its param line, so replacing that pair changes
	 * the command from running to complete and leaves the set's own state as it is.
	 */
	private static final String INSTANCE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<commandSetRoot>\n"
			+ "    <commandSet type=\"serial\">\n"
			+ "        <configMapId>1</configMapId>\n"
			+ "        <name>Top</name>\n"
			+ "        <id>1</id>\n"
			+ "        <state>running</state>\n"
			+ "        <command type=\"unix\">\n"
			+ "            <configMapId>1.1</configMapId>\n"
			+ "            <name>RunUnixCommand</name>\n"
			+ "            <id>2</id>\n"
			+ "            <state>running</state>\n"
			+ "            <param><key>command</key><value>true</value></param>\n"
			+ "        </command>\n"
			+ "    </commandSet>\n"
			+ "</commandSetRoot>\n";

	@Test
	public void testReloadPicksUpStateChange() throws Exception {
		System.setProperty("java.awt.headless", "true");
		File file = File.createTempFile("monitor", ".xml");
		file.deleteOnExit();
		Files.writeString(file.toPath(), INSTANCE);
		WorkflowEngineMonitor monitor = new WorkflowEngineMonitor(file.getPath());
		// The node is taken before reload, so the check afterwards proves reload updated this node
		// in place.
		WorkflowTreeNode commandNode = (WorkflowTreeNode) monitor.root.getChildAt(0);
		assertEquals("running", commandNode.getCommand().getState());

		Files.writeString(file.toPath(), INSTANCE.replace("<state>running</state>\n            <param>",
				"<state>complete</state>\n            <param>"));
		// Moving the modification time 2000 ms ahead lets a check by time see the change even when
		// both writes fall within the file system's timestamp resolution.
		file.setLastModified(file.lastModified() + 2000);
		// A non-empty result holds the paths that showChanges would pass to the tree model.
		assertFalse(monitor.reload().isEmpty());
		assertEquals("complete", commandNode.getCommand().getState());
	}

	@Test
	public void testReloadWithoutExpandedSet() throws Exception {
		System.setProperty("java.awt.headless", "true");
		File file = File.createTempFile("monitor", ".xml");
		file.deleteOnExit();
		String inner = "        <commandSet type=\"serial\">\n"
				+ "            <configMapId>1.2</configMapId>\n"
				+ "            <name>Inner</name>\n"
				+ "            <id>3</id>\n"
				+ "        </commandSet>\n";
		Files.writeString(file.toPath(), INSTANCE.replace("    </commandSet>\n</commandSetRoot>",
				inner + "    </commandSet>\n</commandSetRoot>"));
		WorkflowEngineMonitor monitor = new WorkflowEngineMonitor(file.getPath());
		WorkflowTreeNode commandNode = (WorkflowTreeNode) monitor.root.getChildAt(0);
		((WorkflowTreeNode) monitor.root.getChildAt(1)).readChildren();

		// The rewrite drops Inner, whose node has read its children as an expanded node would;
		// reload must still reach the command node.
		Files.writeString(file.toPath(), INSTANCE.replace("<state>running</state>\n            <param>",
				"<state>complete</state>\n            <param>"));
		file.setLastModified(file.lastModified() + 2000);
		// Its result is not checked here; the test needs only that reload returns and updates the
		// command's state.
		monitor.reload();
		assertEquals("complete", commandNode.getCommand().getState());
	}
}
