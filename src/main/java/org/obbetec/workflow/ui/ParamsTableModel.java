package org.obbetec.workflow.ui;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.obbetec.workflow.mapping.Param;

/**
 * The TableModel for the parameters. When the table is modified, update the
 * associated data structure and then the display will automatically be refreshed.
 */
class ParamsTableModel extends AbstractTableModel {

    private List paramsList;

    private boolean editable = true;

    ParamsTableModel(List pParamsList) {
        paramsList = pParamsList;
    }

    public int getColumnCount() {
        return 2;
    }

    /**
     * A null list reads as an empty table.
     */
    public int getRowCount() {
        if (paramsList == null) {
            return 0;
        } else {
            return paramsList.size();
        }
    }

    /**
     * Returns the data in the cell at the row, column indexes.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Both guards return null for any cell. Otherwise rowIndex must be within the list, or the
        // list throws.
        if (paramsList == null) {
            return null;
        }

        if (paramsList.size() == 0) {
            return null;
        }
        Param param = (Param) paramsList.get(rowIndex);

        switch (columnIndex) {
            case 0:
                return param.getKey();
            case 1:
                return param.getValue();
            default:
                return null;
        }
    }

    /**
     * Returns the table's column names.
     */
    public String getColumnName(int column) {
        // Any column other than 0 is named "Value".
        switch (column) {
            case 0:
                return "Key";
            default:
                return "Value";
        }
    }

    /**
     * Determines whether the passed cell is editable or not.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Keys are never editable. Values are editable only while the editable flag is set.
        if (!editable) {
            return false;
        }
        if (columnIndex == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets the value of the param in the row, and tells the table.
     */
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        ((Param) paramsList.get(rowIndex)).setValue((String) value);
        fireTableCellUpdated(rowIndex, columnIndex);
    }

    /**
     * Sets the current params model data structure.
     */
    public void setParamsList(List p_paramsList) {
        // The list is stored as given, and the table is told its rows changed.
        paramsList = p_paramsList;
        fireTableDataChanged();
    }

    /**
     * Returns the editable state flag.
     */
    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
