package org.obbetec.workflow.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import org.obbetec.workflow.mapping.IBaseCommand;
import org.obbetec.workflow.mapping.ICommand;

/**
 * Shows the fields of a command or command set, and a command's params,
 * flags and args in editable tables. A field typed in is written to the
 * command; the tables edit the command's own lists when they are not empty.
 */
public class CommandPanel extends JPanel implements ICommandPanel {
	protected IBaseCommand command;

	protected JTextField tfName;
	protected JTextField tfType;
	protected JTextField tfConfigMapID;
	protected JTextField tfComment;
	protected JTextField tfState;

	protected EditableParamsDataModel paramsModel;
	protected EditableListModel flagsModel;
	protected EditableListModel argsModel;

	/**
	 * @param showBorder true to draw a titled border; false when the
	 *                   container draws its own
	 */
	public CommandPanel(boolean showBorder) {
		if (showBorder) {
			this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Command"));
		}
		GridBagLayout gridbag = new GridBagLayout();
		JPanel panelFields = new JPanel(gridbag);
		tfName = new JTextField(25);
		tfType = new JTextField(25);
		tfConfigMapID = new JTextField(10);
		tfComment = new JTextField(25);
		tfState = new JTextField(10);
		DocumentListener fieldListener = new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				writeField(e.getDocument());
			}

			public void removeUpdate(DocumentEvent e) {
				writeField(e.getDocument());
			}

			public void changedUpdate(DocumentEvent e) {
			}
		};
		JTextField[] fields = {tfName, tfType, tfConfigMapID, tfComment, tfState};
		for (int i = 0; i < fields.length; i++) {
			fields[i].getDocument().addDocumentListener(fieldListener);
		}
		JLabel[] labels = {new JLabel("Name: "), new JLabel("Type: "), new JLabel("Config Map ID: "),
				new JLabel("Comment: "), new JLabel("State: ")};
		LabelComponentLayout.addLabelComponentRows(labels, fields, gridbag, panelFields);

		paramsModel = new EditableParamsDataModel(null);
		flagsModel = new EditableListModel(null);
		argsModel = new EditableListModel(null);
		JPanel panelTables = new JPanel(new GridLayout(0, 1));
		panelTables.add(tablePane(paramsModel, "Params"));
		panelTables.add(tablePane(flagsModel, "Flags"));
		panelTables.add(tablePane(argsModel, "Args"));

		this.setLayout(new BorderLayout());
		this.add(panelFields, BorderLayout.NORTH);
		this.add(panelTables, BorderLayout.CENTER);
	}

	private JScrollPane tablePane(EditableTableModel model, String title) {
		EditableTable table = new EditableTable(model);
		table.setPreferredScrollableViewportSize(new Dimension(300, 60));
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setBorder(BorderFactory.createTitledBorder(title));
		return scrollPane;
	}

	/**
	 * The models add a blank row to an empty list; an empty list of the
	 * command is not handed over, so showing a command leaves it unchanged.
	 */
	private static Vector nonEmpty(Vector list) {
		if (list == null || list.isEmpty()) {
			return null;
		}
		return list;
	}

	/**
	 * Writes the field typed in to the command shown, so Save keeps it.
	 * @param document the document of the field
	 */
	private void writeField(Document document) {
		if (command == null) {
			return;
		}
		if (document == tfName.getDocument()) {
			command.setName(tfName.getText());
		} else if (document == tfType.getDocument()) {
			command.setType(tfType.getText());
		} else if (document == tfConfigMapID.getDocument()) {
			command.setConfigMapID(tfConfigMapID.getText());
		} else if (document == tfComment.getDocument()) {
			command.setComment(tfComment.getText());
		} else {
			command.setState(tfState.getText());
		}
	}

	/**
	 * Shows the command; a command set shows its fields and empty tables.
	 */
	public void setCommand(IBaseCommand p_command) {
		// No command is shown while the fields are filled, so filling them writes nothing.
		this.command = null;
		if (p_command != null) {
			tfName.setText(p_command.getName());
			tfType.setText(p_command.getType());
			tfConfigMapID.setText(p_command.getConfigMapID());
			tfComment.setText(p_command.getComment());
			tfState.setText(p_command.getState());
		} else {
			tfName.setText("");
			tfType.setText("");
			tfConfigMapID.setText("");
			tfComment.setText("");
			tfState.setText("");
		}
		if (p_command instanceof ICommand) {
			ICommand cmd = (ICommand) p_command;
			paramsModel.setParams(nonEmpty(cmd.getParamList()));
			flagsModel.setList(nonEmpty(cmd.getFlagList()));
			argsModel.setList(nonEmpty(cmd.getArgList()));
		} else {
			paramsModel.setParams(null);
			flagsModel.setList(null);
			argsModel.setList(null);
		}
		this.command = p_command;
	}
}
