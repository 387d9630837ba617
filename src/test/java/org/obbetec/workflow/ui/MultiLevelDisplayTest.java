/*
 * Writes instance XML into temporary locations, unmarshals the top file and builds
 * MultiLevelDisplay with a directory from getPath or getParent, neither of which ends in a
 * separator.
 */
package org.obbetec.workflow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.obbetec.workflow.mapping.CommandSet;
import org.obbetec.workflow.mapping.ICommandSet;

/**
 * The multi-level picture loads a file-based child named relative to the
 * top file's directory, given as main gives it: without a trailing separator;
 * it lays out an empty parallel set, and zooms with no set.
 */
public class MultiLevelDisplayTest {

	/**
	 * Wraps one commandSet element in the XML header and the commandSetRoot element that unmarshal
	 * reads.
	 */
	private static String file(String set) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<commandSetRoot>\n" + set + "</commandSetRoot>\n";
	}

	@Test
	public void testLoadsRelativeChildFile() throws Exception {
		System.setProperty("java.awt.headless", "true");
		File dir = Files.createTempDirectory("display").toFile();
		Files.writeString(new File(dir, "sub.xml").toPath(), file("<commandSet type=\"serial\">"
				+ "<configMapId>2</configMapId><name>Sub</name></commandSet>\n"));
		File top = new File(dir, "top.xml");
		Files.writeString(top.toPath(), file("<commandSet type=\"serial\"><configMapId>1</configMapId>"
				+ "<name>Top</name><commandSet type=\"serial\"><configMapId>1.1</configMapId>"
				+ "<name>FileSet</name><fileName>sub.xml</fileName></commandSet></commandSet>\n"));
		// Only top.xml is read here; the assertion below checks that building the display loaded
		// FileSet's child from sub.xml.
		ICommandSet set = CommandSet.unmarshal(top.getPath()).getCommandSet();

		// The directory and sub.xml must be joined with a separator between them for the child
		// file to be found.
		new MultiLevelDisplay(set, dir.getPath());

		assertTrue(((ICommandSet) set.getCommandList().get(0)).isChildLoaded());
	}

	@Test
	public void testEmptyParallelSetAndNoSet() throws Exception {
		System.setProperty("java.awt.headless", "true");
		File top = File.createTempFile("empty", ".xml");
		Files.writeString(top.toPath(), file("<commandSet type=\"serial\"><configMapId>1</configMapId>"
				+ "<name>Top</name><commandSet type=\"parallel\"><configMapId>1.1</configMapId>"
				+ "<name>Empty</name></commandSet></commandSet>\n"));

		// No assertion follows: the test passes if laying out a parallel set with no entries
		// throws nothing.
		new MultiLevelDisplay(CommandSet.unmarshal(top.getPath()).getCommandSet(), top.getParent());
		// With no set the preferred width must be 0, and scaling 0 by 0.5 keeps it 0.
		MultiLevelDisplay none = new MultiLevelDisplay(null, top.getParent());
		none.setScale(0.5);
		assertEquals(0, none.getPreferredSize().width);
	}
}
