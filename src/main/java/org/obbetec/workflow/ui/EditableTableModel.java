package org.obbetec.workflow.ui;

import javax.swing.table.AbstractTableModel;

/**
 * A table model that EditableTable can grow: it adds a blank row when Tab
 * leaves the last cell and the last row has been edited.
 */
public abstract class EditableTableModel extends AbstractTableModel {

	/**
	 * Appends a blank row and tells the table.
	 */
	public abstract void addRow();

	/**
	 * @return true if the last row has not been edited
	 */
	public abstract boolean isLastRowEmpty();
}
