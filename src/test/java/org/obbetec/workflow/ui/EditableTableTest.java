package org.obbetec.workflow.ui;

import static org.junit.Assert.assertEquals;

import java.awt.event.ActionEvent;
import java.util.Vector;

import org.junit.Test;
import org.obbetec.workflow.mapping.Param;

/**
 * Tab out of the last cell of an editable table adds a row and moves into
 * it, and adds only one while that row stays blank.
 */
public class EditableTableTest {

	@Test
	public void testTabFromLastCellAddsOneRow() {
		System.setProperty("java.awt.headless", "true");
		Vector params = new Vector();
		params.add(new Param("first", "first value"));
		EditableTable table = new EditableTable(new EditableParamsDataModel(params));
		ActionEvent tab = new ActionEvent(table, ActionEvent.ACTION_PERFORMED, "");

		table.changeSelection(0, 1, false, false);
		table.getActionMap().get("selectNextColumnCell").actionPerformed(tab);
		assertEquals(2, table.getRowCount());
		assertEquals(1, table.getSelectedRow());

		table.changeSelection(1, 1, false, false);
		table.getActionMap().get("selectNextColumnCell").actionPerformed(tab);
		assertEquals(2, table.getRowCount());
	}
}
