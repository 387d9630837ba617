package org.obbetec.workflow.ui;

import java.util.List;
import java.util.Vector;

import org.obbetec.antware.shared.util.Logger;
import org.obbetec.workflow.mapping.ParamDef;

/**
 * Table model for parameter definitions.
 */
public class EditableParamDefsTableModel extends EditableTableModel {

	private static Logger logger = new Logger(".EditableParamDefsTableModel");

	List paramDefs;
	// Column names.
	String[] colNames = {"Name", "Comment"};

	/**
	 * Constructor
	 * @param p_paramDefs a list of {@link org.obbetec.workflow.mapping.ParamDef} objects.
	 */
	EditableParamDefsTableModel(List p_paramDefs) {
		if (p_paramDefs != null && p_paramDefs.size() > 0) {
			this.paramDefs = p_paramDefs;
		} else {
			if (p_paramDefs == null) {
				this.paramDefs = new Vector();
			} else {
				this.paramDefs = p_paramDefs;
			}
			this.paramDefs.add(new ParamDef(null, null));
		}
	}

	/**
	 * Get the column count.
	 * @return int the column count
	 */
	public int getColumnCount() {
		return colNames.length;
	}

	/**
	 * Get the column name.
	 * @see TableModel#getColumnName(int)
	 * @param column the column for the name
	 * @return the name of the particular column
	 */
	public String getColumnName(int column) {
		return colNames[column];
	}

	/**
	 * Set the list of parameters for the table.
	 * Use the given list if it is not empty, otherwise, use an empty list and add one
	 * empty {@link ParamDef} object.
	 * @param p_paramDefs a list of {@link ParamDef} objects.
	 */
	public void setParamDefs(List p_paramDefs) {
		if (logger.isFinerEnabled()) {
			logger.finer("Setting params table model to: " + p_paramDefs);
		}
		// Same rule as the constructor. Listeners are told every row may have changed.
		if (p_paramDefs != null && p_paramDefs.size() > 0) {
			this.paramDefs = p_paramDefs;
		} else {
			if (p_paramDefs == null) {
				this.paramDefs = new Vector();
			} else {
				this.paramDefs = p_paramDefs;
			}
			this.paramDefs.add(new ParamDef(null, null));
		}
		fireTableDataChanged();
	}

	/**
	 * This is the live list the table edits, not a copy.
	 */
	public List getParamDefs() {
		return this.paramDefs;
	}

	/**
	 * Get the row count which must be at least one so that there is always
	 * a blank row available for adding params.
	 * @see TableModel#getRowCount()
	 * @return int the row count
	 */
	public int getRowCount() {
		if (this.paramDefs != null && this.paramDefs.size() > 0) {
			return this.paramDefs.size();
		} else {
			return 1;
		}
	}

	/**
	 * Cell editing should always be available for {@link ParamDef} objects.
	 * @return boolean always true
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return true;
	}

	/**
	 * Set the value at the specified cell.
	 * @param aValue
	 * @param rowIndex
	 * @param columnIndex
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if (logger.isDebugEnabled()) {
			logger.debug("Setting cell row: " + rowIndex + " col: " + columnIndex + " value: " + aValue);
		}
		// Values must be Strings, or the cast throws ClassCastException. Column 0 sets the name;
		// any other column index sets the comment.
		String valueString = (String) aValue;
		ParamDef param = (ParamDef) this.paramDefs.get(rowIndex);
		switch (columnIndex) {
			case 0:
				param.setName(valueString);
				break;
			default:
				param.setComment(valueString);
				break;
		}
		fireTableCellUpdated(rowIndex, columnIndex);
	}

	/**
	 * Get the value at the specified cell.
	 * @param rowIndex
	 * @param columnIndex
	 * @return the object at the row and column.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		// A null list yields null cells instead of an exception.
		if (this.paramDefs != null) {
			ParamDef param = (ParamDef) this.paramDefs.get(rowIndex);
			Object value = null;
			switch (columnIndex) {
				case 0:
					value = param.getName();
					break;
				default:
					value = param.getComment();
					break;
			}
			return value;
		}
		return null;
	}

	/**
	 * Add a blank row to the table and update the display.
	 */
	public void addRow() {
		if (logger.isDebugEnabled()) {
			logger.debug("Adding blank row.");
		}
		// The blank ParamDef added here is what isLastRowEmpty recognises.
		this.paramDefs.add(new ParamDef(null, null));
		fireTableRowsInserted(getRowCount() - 1, getRowCount() - 1);
	}

	/**
	 * Get the size of the params data.
	 * @return size
	 */
	public int size() {
		return this.paramDefs.size();
	}

	/**
	 * @see EditableTableModel#isLastRowEmpty()
	 * @return boolean true if the last row is not edited, false otherwise.
	 */
	public boolean isLastRowEmpty() {
		boolean empty = false;
		// Requires a non-empty list. Only both fields null counts as blank, so a cell edited to an
		// empty string counts as edited.
		ParamDef paramDef = (ParamDef) this.paramDefs.get(this.size() - 1);
		if (paramDef.getName() == null && paramDef.getComment() == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("The param def in the last row has not been edited.");
			}
			empty = true;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Empty: " + empty);
		}
		return empty;
	}
}
