/*
 * A one-column editable table model over a list of strings. A null or empty list is replaced or
 * padded with one blank string, so the table always has a row to type into. EditableTable grows it
 * with addRow whenever isLastRowEmpty reports that the last row has been filled.
 */
package org.obbetec.workflow.ui;

import java.util.List;
import java.util.Vector;

import org.obbetec.antware.shared.util.Logger;

/*
 * Description: An editable table model for a list of strings.
 */
public class EditableListModel extends EditableTableModel {

	private static Logger logger = new Logger("org.obbetec.workflow.ui.EditableListModel");

	// A list of strings.
	private List list = new Vector();
	// Column names.
	private String[] colNames = {"Value"};
	private List p_params;

	/**
	 * Seeds two sample strings, replacing the empty list created by the field initializer.
	 */
	public EditableListModel() {
		if (logger.isDebugEnabled()) {
			logger.debug("Creating empty list table model.");
		}
		this.list = new Vector();
		this.list.add("first value");
		this.list.add("second value");
	}

	/**
	 * A non-empty list is used as-is, so cell edits write through to the caller's list; a given
	 * empty list gets a blank string appended to it.
	 */
	public EditableListModel(List pList) {
		if (pList != null && pList.size() > 0) {
			this.list = pList;
		} else {
			if (pList == null) {
				list = new Vector();
			} else {
				list = pList;
			}
			this.list.add(new String());
		}
	}

	public List getList() {
		return this.list;
	}

	/**
	 * Applies the same null and empty normalization as the constructor, then tells listeners that
	 * every row may have changed.
	 */
	public void setList(List pList) {
		this.list = pList;
		if (logger.isFinerEnabled()) {
			logger.finer("Setting list table mode to: " + this.list);
		}
		if (pList != null && pList.size() > 0) {
			this.list = pList;
		} else {
			if (pList == null) {
				list = new Vector();
			} else {
				list = pList;
			}
			this.list.add(new String());
		}
		fireTableDataChanged();
	}

	public int getRowCount() {
		if (this.list != null && this.list.size() > 0) {
			return this.list.size();
		} else {
			return 1;
		}
	}

	public String getColumnName(int column) {
		return colNames[column];
	}

	public int getColumnCount() {
		return 1;
	}

	public Object getValueAt(int row, int col) {
		// setValueAt stores whatever object the editor supplies, and this cast expects that object
		// to be a String.
		return (String) this.list.get(row);
	}

	public void setValueAt(Object value, int row, int col) {
		if (logger.isDebugEnabled()) {
			logger.debug("Setting cell row: " + row + " col: " + col + " value: " + value);
		}
		this.list.set(row, value);
		fireTableCellUpdated(row, col);
	}

	public int size() {
		return list.size();
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return true;
	}

	public void addRow() {
		if (logger.isDebugEnabled()) {
			logger.debug("Adding blank row.");
		}
		list.add(new String());
		// The inserted index is computed after the add, so a list that grows from 2 to 3 entries
		// reports row 2 as inserted.
		fireTableRowsInserted(getRowCount() - 1, getRowCount() - 1);
	}

	public boolean isLastRowEmpty() {
		boolean empty = false;
		// Reads the final entry, so the list must hold at least one; the constructors and setList
		// ensure this for any list they receive.
		String value = (String) this.list.get(this.size() - 1);
		// Blank rows hold an empty string.
		if (value == null || value.length() == 0) {
			if (logger.isDebugEnabled()) {
				logger.debug("The param in the last row has not been edited.");
			}
			empty = true;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Empty: " + empty);
		}
		return empty;
	}

}
