package org.obbetec.workflow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.print.PageFormat;
import java.util.Vector;

import org.junit.Test;
import org.obbetec.workflow.mapping.Command;
import org.obbetec.workflow.mapping.CommandSet;
import org.obbetec.workflow.mapping.ICommandSet;

/**
 * The editor's edits land at the index the display gives for the drop point.
 * No window is needed: a display that answers a set index stands in for the
 * Swing ones.
 */
public class WorkflowEditorTest {

	private int index;

	private IDisplayTemplate display = new IDisplayTemplate() {
		public void setCommandSet(ICommandSet cset) {
		}

		public int getComponentIndex(Point location) {
			return index;
		}

		public void setScale(double scale) {
		}

		public void print() {
		}

		public int print(Graphics g, PageFormat pf, int pageIndex) {
			return NO_SUCH_PAGE;
		}
	};

	private static Command command(String name) {
		Command cmd = new Command();
		cmd.setName(name);
		return cmd;
	}

	@Test
	public void testAddAndMoveAtDisplayIndex() {
		Command a = command("a");
		Command b = command("b");
		Command c = command("c");
		Vector commands = new Vector();
		commands.add(a);
		commands.add(b);
		commands.add(c);
		CommandSet set = new CommandSet();
		set.setType("serial");
		set.setConfigMapID("1");
		set.setCommandList(commands);
		WorkflowEditor editor = new WorkflowEditor(set, display);

		index = 1;
		editor.addItem("parallel", new Point());
		assertEquals(4, set.getCommandList().size());
		ICommandSet added = (ICommandSet) set.getCommandList().get(1);
		assertEquals("parallel", added.getType());
		assertSame(set, added.getParent());

		// Before index 4 is the end: a goes last, the others move up one.
		index = 4;
		editor.moveItem(a, new Point());
		assertSame(added, set.getCommandList().get(0));
		assertSame(a, set.getCommandList().get(3));

		// Before index 0 is the start.
		index = 0;
		editor.moveItem(c, new Point());
		assertSame(c, set.getCommandList().get(0));
		assertSame(added, set.getCommandList().get(1));
		assertSame(b, set.getCommandList().get(2));
		assertSame(a, set.getCommandList().get(3));

		index = 2;
		Command d = command("d");
		editor.addItem(d, new Point(), true);
		assertSame(d, set.getCommandList().get(2));
		assertEquals(5, set.getCommandList().size());
	}
}
