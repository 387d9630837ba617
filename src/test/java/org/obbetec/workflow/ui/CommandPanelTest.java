package org.obbetec.workflow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.obbetec.workflow.mapping.Command;

/**
 * What is typed in the command panel reaches the command, so the editor's
 * Save writes it; showing a command changes nothing in it.
 */
public class CommandPanelTest {

	@Test
	public void testTypedNameReachesCommand() {
		System.setProperty("java.awt.headless", "true");
		Command a = new Command();
		a.setName("a");
		Command b = new Command();
		b.setName("b");
		CommandPanel panel = new CommandPanel(true);

		panel.setCommand(a);
		panel.tfName.setText("renamed");
		assertEquals("renamed", a.getName());

		panel.setCommand(b);
		assertEquals("renamed", a.getName());
		assertEquals("b", b.getName());
		assertNull(b.getComment());
	}
}
