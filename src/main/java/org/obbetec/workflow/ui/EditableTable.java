/*
 * A JTable over an EditableTableModel that replaces its Tab action. Tabbing out of the last cell
 * first appends a row, unless the last row is still blank, and then moves on as Tab normally does.
 * The model is kept in its own field because addRow and isLastRowEmpty are not part of TableModel.
 */
package org.obbetec.workflow.ui;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.obbetec.antware.shared.util.Logger;
import org.obbetec.workflow.mapping.Param;

/*
 * Description: A generic table with editable cells that adds a new row
 * when tabbing out of the last cell.
 */
public class EditableTable extends JTable {

	private static Logger logger = new Logger("EditableTable");

	// The model.
	private EditableTableModel model;

	public EditableTable(EditableTableModel model) {
		super(model);
		this.model = model;
		logger.info("Creating table.");
		initialize();
	}

	private void initialize() {
		String actionName = "selectNextColumnCell";
		// The original Tab action is captured before it is replaced, so the wrapper can delegate
		// to it instead of calling itself.
		final Action tabAction = getActionMap().get(actionName);
		Action myAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// The isLastRowEmpty check stops repeated Tab presses from piling up blank rows.
				if (isLastCell() && !model.isLastRowEmpty()) {
					if (logger.isDebugEnabled()) {
						logger.debug("Need to add new row.");
					}
					model.addRow();
				}
				// Runs after addRow, so the normal Tab move can step into the newly added row.
				tabAction.actionPerformed(e);
			}
		};
		getActionMap().put(actionName, myAction);
	}

	public boolean isLastCell() {
		int rows = this.getRowCount();
		int cols = this.getColumnCount();
		int selectedRow = this.getSelectedRow();
		int selectedCol = this.getSelectedColumn();
		// Selection indexes are zero-based, so with 2 rows and 2 columns this is true only at row
		// 1, column 1; with no selection both indexes are -1.
		if ((rows == selectedRow + 1) && (cols == selectedCol + 1)) {
			return true;
		}
		return false;
	}

	public static void main(String[] args) {
		Logger.initializeLogging();
		JFrame frame = new JFrame();
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		Vector params = new Vector();
		params.add(new Param("first", "first value"));
		params.add(new Param("second", "second value"));

		EditableTableModel model = new EditableParamsDataModel(params);

		EditableTable table = new EditableTable(model);
		JScrollPane spTable = new JScrollPane(table);
		frame.getContentPane().add(spTable);

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int w = 610;
		int h = 360;
		// Centers the 610 by 360 frame; on a screen 1920 pixels wide, for example, x is 960 - 305
		// = 655.
		frame.setLocation(screenSize.width / 2 - w / 2, screenSize.height / 2 - h / 2);
		frame.setSize(w, h);
		frame.setVisible(true);
	}
}
