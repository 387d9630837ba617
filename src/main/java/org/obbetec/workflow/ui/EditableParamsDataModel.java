/*
 * Backs a two-column Key/Value table with a list of Param objects, one row per Param. Whenever it
 * receives a null or empty list it adds a Param with a null key and value, so there is always a
 * blank row to edit. addRow appends more such rows, and isLastRowEmpty reports whether the last
 * one is still untouched. EditableTable checks that before growing the table on Tab.
 */
package org.obbetec.workflow.ui;

import java.util.List;
import java.util.Vector;

import org.obbetec.antware.shared.util.Logger;
import org.obbetec.workflow.mapping.Param;

/*
 * Description: Table model for key/value parameter data.
 */
public class EditableParamsDataModel extends EditableTableModel {

    private static Logger logger = new Logger("EditableParamsDataModel");

    // A list of Param objects.
    private List<Param> params = new Vector<>();
    // Column names.
    private String[] colNames = {"Key", "Value"};

    /**
     * Seeds two sample params instead of a blank row.
     */
    public EditableParamsDataModel() {
        if (logger.isDebugEnabled()) {
            logger.debug("Creating empty params table model.");
        }
        this.params = new Vector<>();
        this.params.add(new Param("first", "first value"));
        this.params.add(new Param("second", "second value"));
    }

    /**
     * A non-empty list is adopted without copying, so cell edits change the caller's Param
     * objects; a given empty list has the blank Param added to it.
     */
    public EditableParamsDataModel(List<Param> p_params) {
        if (p_params != null && p_params.size() > 0) {
            this.params = p_params;
        } else {
            if (p_params == null) {
                this.params = new Vector<Param>();
            } else {
                this.params = p_params;
            }
            this.params.add(new Param(null, null));
        }
    }

    public List getParams() {
        return this.params;
    }

    /**
     * Uses the same normalization as the constructor, followed by a full data-changed event so the
     * table re-reads every row.
     */
    public void setParams(List<Param> p_params) {
        if (logger.isFinerEnabled()) {
            logger.finer("Setting params table mode to: " + p_params);
        }
        if (p_params != null && p_params.size() > 0) {
            this.params = p_params;
        } else {
            if (p_params == null) {
                this.params = new Vector<Param>();
            } else {
                this.params = p_params;
            }
            if (logger.isFinestEnabled()) {
                logger.finest("Adding dummy entry to the params table model.");
            }
            this.params.add(new Param(null, null));
        }
        fireTableDataChanged();
    }

    /**
     * Returns 1 for a null or empty list, which matches the single blank row the setters insert.
     */
    public int getRowCount() {
        if (this.params != null && params.size() > 0) {
            return this.params.size();
        } else {
            return 1;
        }
    }

    public String getColumnName(int column) {
        return colNames[column];
    }

    public int getColumnCount() {
        return 2;
    }

    public Object getValueAt(int row, int col) {
        Param param = this.params.get(row);
        Object value = null;
        // Column 0 is the key; any other column index reads the value.
        switch (col) {
            case 0:
                value = param.getKey();
                break;
            default:
                value = param.getValue();
        }
        return value;
    }

    public void setValueAt(Object value, int row, int col) {
        if (logger.isDebugEnabled()) {
            logger.debug("Setting cell row: " + row + " col: " + col + " value: " + value);
        }
        // Edits the Param in place, so the change is visible through getParams.
        Param param = this.params.get(row);
        switch (col) {
            case 0:
                param.setKey((String) value);
                break;
            default:
                param.setValue((String) value);
        }

        fireTableCellUpdated(row, col);
    }

    public int size() {
        return params.size();
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return true;
    }

    public void addRow() {
        if (logger.isDebugEnabled()) {
            logger.debug("Adding blank row.");
        }
        params.add(new Param(null, null));
        // The index is computed after the add, so it names the new last row; for example, 3 rows
        // before the add gives index 3.
        fireTableRowsInserted(getRowCount() - 1, getRowCount() - 1);
    }

    public boolean isLastRowEmpty() {
        boolean empty = false;
        Param param = this.params.get(this.size() - 1);
        // A row counts as empty only while both key and value are still null; a key edited to an
        // empty string is not treated as empty.
        if (param.getKey() == null && param.getValue() == null) {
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
