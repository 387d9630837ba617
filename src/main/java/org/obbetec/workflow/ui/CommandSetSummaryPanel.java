/*
 * Displays the properties and status counters of a command set in a Swing panel. The constructor
 * builds one grid of general label/field rows and two grids of status counters through
 * LabelComponentLayout.addLabelComponentRows, plus a message area. Nothing is filled in until
 * setCommand is called. setCommand stores the command set and calls refreshData, which copies
 * values from the set and its status into the fields, or blanks them when the set or the status is
 * null. Start and end times are shown as formatted dates, and durations are split into days,
 * hours, minutes, seconds and milliseconds.
 */
package org.obbetec.workflow.ui;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.obbetec.workflow.mapping.CommandSetStatus;
import org.obbetec.workflow.mapping.IBaseCommand;
import org.obbetec.workflow.mapping.ICommandSet;

/**
 * Panel shown for command sets through the ICommandPanel interface. Its state is the current
 * command set plus the text components that refreshData overwrites on every call.
 */
public class CommandSetSummaryPanel extends JPanel implements ICommandPanel {
    /**
     * Last value given to setCommand, already cast to ICommandSet. refreshData reads only from
     * this field, and a null value makes it clear every field.
     */
    protected ICommandSet commandSet;
    protected JTextField tfName;
    protected JTextField tfState;
    protected JTextField tfStartTime;
    protected JTextField tfEndTime;
    protected JTextField tfExecutionTime;
    protected JTextField tfType;
    protected JTextField tfComment;
    protected JTextField tfElapsedTime;
    protected JTextField tfMaxProcs;

    //Status
    protected JTextField tfTotal;
    protected JTextField tfIncomplete;
    protected JTextField tfComplete;
    protected JTextField tfRunning;
    protected JTextField tfFailed;
    protected JTextField tfErrors;
    protected JTextField tfInterrupted;
    protected JTextField tfPending;
    protected JTextField tfWaiting;
    /**
     * A multi-line JTextArea despite the tf prefix. It sits inside a scroll pane titled "Message"
     * rather than in a label/field grid.
     */
    protected JTextArea tfMessage;

    public CommandSetSummaryPanel() {
        //Layout Managers
        GridBagLayout fieldsGridbag = new GridBagLayout();
        GridBagLayout statusLeftGridbag = new GridBagLayout();
        GridBagLayout statusRightGridbag = new GridBagLayout();
        GridBagLayout statusMsgGridbag = new GridBagLayout();

        //Panels
        JPanel panelFields = new JPanel();
        JPanel panelStatus = new JPanel();
        JPanel panelStatusLeft = new JPanel();
        JPanel panelStatusRight = new JPanel();
        JPanel panelStatusMsg = new JPanel();

        //Set Layouts
        panelFields.setLayout(fieldsGridbag);
        panelStatus.setLayout(new BorderLayout());
        panelStatusLeft.setLayout(statusLeftGridbag);
        panelStatusRight.setLayout(statusRightGridbag);
        panelStatusMsg.setLayout(statusMsgGridbag);

        //Labels and Fields
        JLabel[] fieldLabels = new JLabel[9];
        JComponent[] fieldComps = new JComponent[9];
        JLabel[] statusLeftLabels = new JLabel[5];
        JComponent[] statusLeftComps = new JComponent[5];
        JLabel[] statusRightLabels = new JLabel[4];
        JComponent[] statusRightComps = new JComponent[4];

        //General labels and Fields		
        tfName = new JTextField(25);
        fieldLabels[0] = new JLabel("Command Name: ");
        fieldComps[0] = tfName;

        tfType = new JTextField(25);
        fieldLabels[1] = new JLabel("Type: ");
        fieldComps[1] = tfType;

        tfComment = new JTextField(25);
        fieldLabels[2] = new JLabel("Comment: ");
        fieldComps[2] = tfComment;

        tfState = new JTextField(10);
        fieldLabels[3] = new JLabel("State: ");
        fieldComps[3] = tfState;

        tfStartTime = new JTextField(25);
        fieldLabels[4] = new JLabel("Start Time: ");
        fieldComps[4] = tfStartTime;

        tfEndTime = new JTextField(25);
        fieldLabels[5] = new JLabel("End Time: ");
        fieldComps[5] = tfEndTime;

        tfExecutionTime = new JTextField(25);
        fieldLabels[6] = new JLabel("Execution Time: ");
        fieldComps[6] = tfExecutionTime;

        tfElapsedTime = new JTextField(25);
        fieldLabels[7] = new JLabel("Elapsed Time: ");
        fieldComps[7] = tfElapsedTime;

        tfMaxProcs = new JTextField(5);
        fieldLabels[8] = new JLabel("Max Parallel Procs: ");
        fieldComps[8] = tfMaxProcs;

        // The index order above, from Command Name to Max Parallel Procs, is the order in which
        // the rows are handed to the helper.
        LabelComponentLayout.addLabelComponentRows(fieldLabels, fieldComps, fieldsGridbag, panelFields);

        //Status labels and fields
        tfTotal = new JTextField(5);
        statusLeftLabels[0] = new JLabel("Total Count: ");
        statusLeftComps[0] = tfTotal;

        tfComplete = new JTextField(5);
        statusLeftLabels[1] = new JLabel("Complete: ");
        statusLeftComps[1] = tfComplete;

        tfIncomplete = new JTextField(5);
        statusLeftLabels[2] = new JLabel("Incomplete: ");
        statusLeftComps[2] = tfIncomplete;

        tfRunning = new JTextField(5);
        statusLeftLabels[3] = new JLabel("Running: ");
        statusLeftComps[3] = tfRunning;

        tfPending = new JTextField(5);
        statusLeftLabels[4] = new JLabel("Pending: ");
        statusLeftComps[4] = tfPending;

        tfErrors = new JTextField(5);
        statusRightLabels[0] = new JLabel("Errors: ");
        statusRightComps[0] = tfErrors;

        tfFailed = new JTextField(5);
        statusRightLabels[1] = new JLabel("Failed: ");
        statusRightComps[1] = tfFailed;

        tfInterrupted = new JTextField(5);
        statusRightLabels[2] = new JLabel("Interrupted: ");
        statusRightComps[2] = tfInterrupted;

        tfWaiting = new JTextField(5);
        statusRightLabels[3] = new JLabel("Waiting: ");
        statusRightComps[3] = tfWaiting;

        // The message area is 4 rows by 50 columns. Its scroll pane goes SOUTH in the status
        // panel, below both counter columns.
        tfMessage = new JTextArea(4, 50);
        JScrollPane spMessage = new JScrollPane(tfMessage);
        spMessage.setBorder(BorderFactory.createTitledBorder("Message"));

        LabelComponentLayout.addLabelComponentRows(statusLeftLabels, statusLeftComps, statusLeftGridbag, panelStatusLeft);

        LabelComponentLayout.addLabelComponentRows(statusRightLabels, statusRightComps, statusRightGridbag, panelStatusRight);

        //Status top level panel
        panelStatus.add(panelStatusLeft, BorderLayout.WEST);
        panelStatus.add(panelStatusRight, BorderLayout.CENTER);
        panelStatus.add(spMessage, BorderLayout.SOUTH);

        panelStatus.setBorder(BorderFactory.createTitledBorder("Status"));

        //Add panels to interim panel
        JPanel interimPanel = new JPanel(new BorderLayout());
        interimPanel.add(panelStatus, BorderLayout.NORTH);

        this.setLayout(new BorderLayout());
        this.add(panelFields, BorderLayout.NORTH);
        this.add(interimPanel, BorderLayout.CENTER);
    }


    /**
     * Any IBaseCommand that is not an ICommandSet throws ClassCastException here. A null command
     * passes the cast, and refreshData then blanks every field.
     */
    public void setCommand(IBaseCommand command) {
        commandSet = (ICommandSet) command;
        refreshData();
    }

    protected void refreshData() {
        // The pattern prints two-digit month/day/four-digit year, the literal word "at", then
        // 24-hour time with seconds.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy 'at' HH:mm:ss");
        if (commandSet != null) {
            // The status is cast to CommandSetStatus and may be null. The counters below handle
            // the null case separately from the rest of the fields.
            CommandSetStatus status = (CommandSetStatus) commandSet.getStatus();

            //Text Field info
            tfName.setText(commandSet.getName());
            tfComment.setText(commandSet.getComment());
            tfState.setText(commandSet.getState());
            tfType.setText(commandSet.getType());
            // A null start or end time shows as an empty field instead of being formatted.
            if (commandSet.getStartTime() != null)
                tfStartTime.setText(dateFormatter.format(commandSet.getStartTime()));
            else
                tfStartTime.setText("");
            if (commandSet.getEndTime() != null)
                tfEndTime.setText(dateFormatter.format(commandSet.getEndTime()));
            else
                tfEndTime.setText("");
            long executionTime = commandSet.getExecutionTime();
            // A duration of zero is treated as "not available" and leaves the field empty. Worked
            // example: 90061001 ms gives 90061 s, then 1 day, 4861 s left gives 1 hr, 61 s gives 1
            // min and 1 sec, and 90061001 % 1000 gives 1 ms, so the text is "1 days 1 hrs 1 mins 1
            // secs 1 ms".
            if (executionTime != 0) {
                long timeInSecs = executionTime / 1000;
                int days = (int) (timeInSecs / 86400);
                int hours = (int) ((timeInSecs % 86400) / 3600);
                int minutes = (int) ((timeInSecs % 3600) / 60);
                int secs = (int) (timeInSecs % 60);
                int millis = (int) (executionTime % 1000);

                StringBuffer sbuf = new StringBuffer();
                sbuf.append(days).append(" days ").append(hours).append(" hrs ").append(minutes).append(" mins ").append(secs).append(" secs ").append(millis).append(" ms");
                tfExecutionTime.setText(sbuf.toString());
            } else {
                tfExecutionTime.setText("");
            }

            // Elapsed time uses the same breakdown as execution time and is also left blank when
            // it is zero.
            long elapsedTime = commandSet.getElapsedTime();
            if (elapsedTime != 0) {
                long timeInSecs = elapsedTime / 1000;
                int days = (int) (timeInSecs / 86400);
                int hours = (int) ((timeInSecs % 86400) / 3600);
                int minutes = (int) ((timeInSecs % 3600) / 60);
                int secs = (int) (timeInSecs % 60);
                int millis = (int) (elapsedTime % 1000);

                StringBuffer sbuf = new StringBuffer();
                sbuf.append(days).append(" days ").append(hours).append(" hrs ").append(minutes).append(" mins ").append(secs).append(" secs ").append(millis).append(" ms");
                tfElapsedTime.setText(sbuf.toString());
            } else {
                tfElapsedTime.setText("");
            }

            if (status != null) {
                // Total Count comes from the size of the expanded command list, not from the
                // status object. It is still filled only when a status exists.
                tfTotal.setText(Integer.toString(commandSet.getExpandedCommandList().size()));
                tfComplete.setText(Integer.toString(status.getComplete()));
                tfIncomplete.setText(Integer.toString(status.getIncomplete()));
                tfRunning.setText(Integer.toString(status.getRunning()));
                tfFailed.setText(Integer.toString(status.getFailed()));
                tfErrors.setText(Integer.toString(status.getErrors()));
                tfInterrupted.setText(Integer.toString(status.getInterrupted()));
                tfPending.setText(Integer.toString(status.getPending()));
                tfWaiting.setText(Integer.toString(status.getWaiting()));
                tfMessage.setText(status.getMessage());
            } else {
                tfTotal.setText("");
                tfComplete.setText("");
                tfIncomplete.setText("");
                tfRunning.setText("");
                tfFailed.setText("");
                tfErrors.setText("");
                tfInterrupted.setText("");
                tfPending.setText("");
                tfWaiting.setText("");
                tfMessage.setText("");
            }
            // Max Parallel Procs is written whether or not a status exists, because it comes from
            // the command set itself.
            tfMaxProcs.setText(Integer.toString(commandSet.getMaxParallelCmds()));
        } else {
            // With no command set, every field is cleared, including the status counters and the
            // message.
            tfName.setText("");
            tfComment.setText("");
            tfState.setText("");
            tfStartTime.setText("");
            tfEndTime.setText("");
            tfExecutionTime.setText("");
            tfType.setText("");
            tfElapsedTime.setText("");
            tfMessage.setText("");
            tfTotal.setText("");
            tfComplete.setText("");
            tfIncomplete.setText("");
            tfRunning.setText("");
            tfFailed.setText("");
            tfErrors.setText("");
            tfInterrupted.setText("");
            tfPending.setText("");
            tfWaiting.setText("");
            tfMaxProcs.setText("");
        }
    }
}
