/*
 * Displays the details of a single command: its name, type, state, output file paths, return
 * value, timings, message and the invocation string of its processor. The constructor lays out ten
 * label/field rows, where the STDOUT and STDERR rows pair a path field with a view button, and
 * then adds the message and invocation areas. setCommand stores the command and calls refreshData
 * to fill the fields. refreshData enables a view button only when its file exists at that moment.
 * A button click goes through ButtonHandler to showFile, which opens the path shown in the field
 * in a FileViewer kept per stream and reused on later clicks.
 */
package org.obbetec.workflow.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.obbetec.antware.shared.exceptions.ProcessorNotFoundException;
import org.obbetec.antware.shared.util.ExceptionHandler;
import org.obbetec.antware.shared.util.Logger;
import org.obbetec.workflow.common.CommandProcessorFactory;
import org.obbetec.workflow.mapping.CommandStatus;
import org.obbetec.workflow.mapping.IBaseCommand;
import org.obbetec.workflow.mapping.ICommand;

public class CommandSummaryPanel extends JPanel implements ICommandPanel {
    private static Logger logger = new Logger("org.obbetec.workflow.ui.CommandSummaryPanel");
    protected ICommand command;

    //Fields
    protected JTextField tfName;
    protected JTextField tfComment;
    protected JTextField tfType;
    protected JTextField tfState;
    protected JTextField tfStartTime;
    protected JTextField tfEndTime;
    protected JTextField tfExecutionTime;
    protected JTextField tfStdout;
    protected JTextField tfStderr;
    protected JTextArea tfMessage;
    protected JTextField tfReturnValue;
    protected JTextArea taInvocation;

    //Buttons
    protected JButton btnOpenErr;
    protected JButton btnOpenOut;

    /**
     * Both viewers are null until the first click on their button. After that the same instance is
     * reused for every later file of that stream.
     */
    protected FileViewer outViewer, errViewer;

    /**
     * Pass true for a standalone frame or panel. DCECommandPane passes false because the enclosing
     * tabbed pane draws its own titled border.
     */
    public CommandSummaryPanel(boolean p_showBorder) {
        //Set to true for use in standalone panels/frames
        if (p_showBorder)
            this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Command Details"));

        //Layout Managers
        JPanel panelFields = new JPanel();

        GridBagLayout gridbag = new GridBagLayout();

        panelFields.setLayout(gridbag);

        //Labels and Fields
        JLabel[] labels = new JLabel[10];
        JComponent[] components = new JComponent[10];

        //General labels and Fields		
        tfName = new JTextField(25);
        labels[0] = new JLabel("Command Name: ");
        components[0] = tfName;

        tfType = new JTextField(25);
        labels[1] = new JLabel("Type: ");
        components[1] = tfType;

        tfComment = new JTextField(25);
        labels[2] = new JLabel("Comment: ");
        components[2] = tfComment;

        tfState = new JTextField(10);
        labels[3] = new JLabel("State: ");
        components[3] = tfState;

        tfStdout = new JTextField(30);
        labels[4] = new JLabel("STDOUT: ");
        // The row component is a horizontal box holding the path field, a 10-pixel gap and the
        // button, so the label lines up with the whole group.
        JPanel panelOut = new JPanel();
        panelOut.setLayout(new BoxLayout(panelOut, BoxLayout.X_AXIS));
        btnOpenOut = new JButton("View Out");
        // The button text "View Out" also serves as the action command that ButtonHandler compares
        // against. The button stays disabled until refreshData finds an existing file.
        btnOpenOut.addActionListener(new ButtonHandler());
        btnOpenOut.setEnabled(false);
        panelOut.add(tfStdout);
        panelOut.add(Box.createRigidArea(new Dimension(10, 0)));
        panelOut.add(btnOpenOut);
        components[4] = panelOut;

        tfStderr = new JTextField(30);
        labels[5] = new JLabel("STDERR: ");
        JPanel panelErr = new JPanel();
        panelErr.setLayout(new BoxLayout(panelErr, BoxLayout.X_AXIS));
        btnOpenErr = new JButton("View Err");
        btnOpenErr.addActionListener(new ButtonHandler());
        btnOpenErr.setEnabled(false);
        panelErr.add(tfStderr);
        panelErr.add(Box.createRigidArea(new Dimension(10, 0)));
        panelErr.add(btnOpenErr);
        components[5] = panelErr;

        tfReturnValue = new JTextField(10);
        labels[6] = new JLabel("Return Value: ");
        components[6] = tfReturnValue;

        tfStartTime = new JTextField(25);
        labels[7] = new JLabel("Start Time: ");
        components[7] = tfStartTime;

        tfEndTime = new JTextField(25);
        labels[8] = new JLabel("End Time: ");
        components[8] = tfEndTime;

        tfExecutionTime = new JTextField(25);
        labels[9] = new JLabel("Execution Time: ");
        components[9] = tfExecutionTime;

        tfMessage = new JTextArea(8, 50);
        JScrollPane spMessage = new JScrollPane(tfMessage);
        spMessage.setBorder(BorderFactory.createTitledBorder("Message"));

        taInvocation = new JTextArea(8, 50);
        // Line wrap lets a long invocation string fold inside the area instead of scrolling
        // sideways.
        taInvocation.setLineWrap(true);
        JScrollPane spInvocation = new JScrollPane(taInvocation);
        spInvocation.setBorder(BorderFactory.createTitledBorder("Command Processor Name or Invocation String"));

        LabelComponentLayout.addLabelComponentRows(labels, components, gridbag, panelFields);

        // The message sits at NORTH at its preferred height, and the invocation area at CENTER
        // takes any extra space.
        JPanel pnlInter = new JPanel(new BorderLayout());
        pnlInter.add(spMessage, BorderLayout.NORTH);
        pnlInter.add(spInvocation, BorderLayout.CENTER);

        this.setLayout(new BorderLayout());
        this.add(panelFields, BorderLayout.NORTH);
        this.add(pnlInter, BorderLayout.CENTER);
    }

    /**
     * A non-ICommand argument throws ClassCastException. A null argument leads refreshData to
     * blank every field and disable both buttons.
     */
    public void setCommand(IBaseCommand command) {
        this.command = (ICommand) command;
        refreshData();

    }

    protected void refreshData() {
        // The guard skips building the description string unless finest-level logging is on.
        if (command != null && logger.isFinestEnabled()) {
            logger.finest("Refreshing data for command: " + command.briefDescription());
        }

        SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy 'at' HH:mm:ss");
        if (command != null) {
            CommandStatus status = (CommandStatus) command.getStatus();
            //Text Field info
            tfName.setText(command.getName());
            tfType.setText(command.getType());
            tfComment.setText(command.getComment());
            tfState.setText(command.getState());

            tfStdout.setText(Integer.toString(command.getRetryCount()));
            tfStderr.setText(Integer.toString(command.getRetryAttempts()));

            // Without a status, the return value and message are cleared, so values from a
            // previous command do not remain.
            if (status != null) {
                tfReturnValue.setText(Integer.toString(status.getRetValue()));
                tfMessage.setText(status.getMessage());
            } else {
                tfReturnValue.setText("");
                tfMessage.setText("");
            }

            //Start and end times
            if (command.getStartTime() != null)
                tfStartTime.setText(dateFormatter.format(command.getStartTime()));
            else
                tfStartTime.setText("");
            if (command.getEndTime() != null)
                tfEndTime.setText(dateFormatter.format(command.getEndTime()));
            else
                tfEndTime.setText("");
            //execution time
            long executionTime = command.getExecutionTime();
            // Zero leaves the field blank. Worked example: 3725500 ms gives 3725 s, which is 0
            // days, 1 hr, 125 s left gives 2 mins and 5 secs, plus 500 ms, so the text is "0 days
            // 1 hrs 2 mins 5 secs 500 ms".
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

            //Stdout path
            if (command.getParam("stdout") != null) {
                String fileName = (String) command.getParam("stdout");
                tfStdout.setText(fileName);
                if ((new File(fileName)).exists())
                    btnOpenOut.setEnabled(true);
                else
                    btnOpenOut.setEnabled(false);
            } else {
                tfStdout.setText("");
                btnOpenOut.setEnabled(false);
            }

            //Stderr path
            if (command.getParam("stderr") != null) {
                String fileName = (String) command.getParam("stderr");
                tfStderr.setText(fileName);
                if ((new File(fileName)).exists())
                    btnOpenErr.setEnabled(true);
                else
                    btnOpenErr.setEnabled(false);
            } else {
                tfStderr.setText("");
                btnOpenErr.setEnabled(false);
            }
            //Command Processor Name or Invocation String
            try {
                // If no processor is found, the exception is reported through ExceptionHandler and
                // the area is cleared rather than left showing the previous command's text.
                taInvocation.setText(CommandProcessorFactory.getInvocationString(command));
            } catch (ProcessorNotFoundException e) {
                ExceptionHandler.handleException(e);
                taInvocation.setText("");
            }

        } else {
            tfName.setText("");
            tfType.setText("");
            tfComment.setText("");
            tfState.setText("");
            tfStartTime.setText("");
            tfEndTime.setText("");
            tfExecutionTime.setText("");
            tfStdout.setText("");
            tfStderr.setText("");
            tfReturnValue.setText("");
            tfMessage.setText("");
            taInvocation.setText("");
            btnOpenErr.setEnabled(false);
            btnOpenOut.setEnabled(false);
        }

    }

    /**
     * Turns the field's current text into a file URL and shows it in the viewer for that stream.
     * An IOException from here reaches ButtonHandler, which reports it.
     */
    private void showFile(JTextField p_tfView) throws IOException {
        File file = new File(p_tfView.getText());
        URL url = file.toURL();

        //determine if displaying STDERR or STDOUT
        if (p_tfView == tfStderr) {
            if (logger.isFinestEnabled()) {
                logger.finest("Attempting to display error file: " + url);
            }
            // The first call only constructs the viewer. Later calls swap in the new URL only when
            // it differs, then call show to bring the existing viewer up again.
            if (errViewer == null) {
                errViewer = new FileViewer(url);
            } else {
                if (!url.equals(errViewer.getUrl()))
                    errViewer.setUrl(url);
                errViewer.show();
            }
        } else {
            if (logger.isFinestEnabled()) {
                logger.finest("Attempting to display out file: " + url);
            }
            if (outViewer == null) {
                outViewer = new FileViewer(url);
            } else {
                if (!url.equals(outViewer.getUrl()))
                    outViewer.setUrl(url);
                outViewer.show();
            }
        }
    }

    /**
     * Each button gets its own instance of this handler. Which file to show is decided from the
     * action command, not from the event source.
     */
    class ButtonHandler implements ActionListener {
        public void actionPerformed(ActionEvent p_e) {
            // The path is captured before showFile so that the error message can name the file
            // that failed.
            String file = null;
            try {
                // Unless an action command is set explicitly, a JButton reports its label text, so
                // these strings must stay equal to the button labels.
                if (p_e.getActionCommand().equals("View Out")) {
                    file = tfStdout.getText();
                    showFile(tfStdout);
                }
                if (p_e.getActionCommand().equals("View Err")) {
                    file = tfStderr.getText();
                    showFile(tfStderr);
                }

            } catch (Exception e) {
                ExceptionHandler.handleException("Error displaying the file '" + file + "'.", e);
            }
        }
    }
}
