/*
 * Builds a Swing panel that shows one command's DCE data in three titled sections: runtime values,
 * the specification with a free-text passthrough area, and the execution environment with an
 * env-file field and a params table. The constructor lays out every widget once through
 * buildDCEPanel. Afterwards setCommand stores a command and refreshData copies its
 * DCESpecification into the fields, or blanks them all when the command is null. The View Log
 * button is enabled only when the specification reports a log path. A click goes through
 * ButtonHandler to showLog, which builds or reuses a single FileViewer for the path shown in the
 * log field at that moment.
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
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.TableColumnModel;

import org.obbetec.antware.shared.util.ExceptionHandler;
import org.obbetec.workflow.mapping.DCESpecification;
import org.obbetec.workflow.mapping.ExecEnvironment;
import org.obbetec.workflow.mapping.IBaseCommand;

/*
 * Panel that displays the DCE runtime information, specification and
 * execution environment of a command.
 */
public class DCECommandPanel extends JPanel implements ICommandPanel {
    // The command whose information is displayed.
    protected IBaseCommand command;
    // DCE Runtime fields
    protected JTextField tfHTCID;
    protected JTextField tfExecHost;
    protected JTextField tfLog;
    // DCE Specification fields
    protected JTextField tfSpecFile;
    protected JTextField tfMail;
    protected JTextField tfOS;
    protected JTextField tfMemory;
    // DCE Runtime fields
    protected JTextField tfRuntime;
    // DCE Specification fields - right panel
    protected JTextField tfEvictable;
    // DCE Runtime fields
    protected JTextField tfGridID;
    // DCE Runtime and Specification fields
    protected JTextField tfQueue;
    protected JTextField tfPriority;
    protected JTextField tfDuration;
    protected JTextField tfStartTime;
    protected JTextField tfWorkingDir;
    protected JTextField tfHosts;
    protected JTextField tfScheduledTime;
    protected JTextArea taPassthrough;
    // Execution environment fields
    protected JTextField tfEnvFile;
    /**
     * Shows the parameter list of the command's execution environment, supplied through
     * paramsModel.
     */
    protected JTable tblParams;
    // Log file components
    protected JButton btnOpenLog;
    /**
     * Created on the first successful showLog and reused for later clicks; it stays null if
     * construction failed, so the next click tries again.
     */
    protected FileViewer logViewer;
    // The params table model
    protected ParamsTableModel paramsModel;
    // Constants
    public static final int MAX_FIELD_WIDTH = 20;
    /**
     * These widths are column counts passed to the JTextField constructor, so they set each
     * field's preferred width rather than limiting how many characters it holds.
     */
    public static final int MED_FIELD_WIDTH = 10;
    public static final int MIN_FIELD_WIDTH = 5;

    /**
     * The built panel is added with no constraint, which BorderLayout places in the center, so it
     * fills this whole panel.
     */
    public DCECommandPanel() {
        setLayout(new BorderLayout());
        add(buildDCEPanel());
    }

    /**
     * This is the panel for displaying DCE runtime information
     */
    private JPanel buildDCEPanel() {
        JPanel dcePanel = new JPanel(new BorderLayout());
        // Runtime fields
        JPanel pnlRuntimeFields = new JPanel();
        GridBagLayout gridbagRuntimeFields = new GridBagLayout();
        pnlRuntimeFields.setLayout(gridbagRuntimeFields);
        pnlRuntimeFields.setBorder(BorderFactory.createTitledBorder("Runtime"));
        // Label and component arrays are paired by index, so the label in slot i describes the
        // component in slot i; adding a row means growing both arrays and filling the same slot in
        // each.
        JLabel[] lblsRuntime = new JLabel[7];
        JComponent[] compsRuntime = new JComponent[7];
        tfHTCID = new JTextField(MED_FIELD_WIDTH);
        lblsRuntime[0] = new JLabel("HTC ID: ");
        compsRuntime[0] = tfHTCID;
        tfGridID = new JTextField(MED_FIELD_WIDTH);
        lblsRuntime[1] = new JLabel("Grid ID: ");
        compsRuntime[1] = tfGridID;
        tfStartTime = new JTextField(MAX_FIELD_WIDTH);
        lblsRuntime[2] = new JLabel("Submit / Start Time: ");
        compsRuntime[2] = tfStartTime;
        tfRuntime = new JTextField(MAX_FIELD_WIDTH);
        lblsRuntime[3] = new JLabel("Runtime: ");
        compsRuntime[3] = tfRuntime;
        tfExecHost = new JTextField(MAX_FIELD_WIDTH);
        lblsRuntime[4] = new JLabel("Execution Host: ");
        compsRuntime[4] = tfExecHost;
        tfQueue = new JTextField(MAX_FIELD_WIDTH);
        lblsRuntime[5] = new JLabel("Queue: ");
        compsRuntime[5] = tfQueue;
        tfLog = new JTextField(MAX_FIELD_WIDTH);
        // The log field and its button share a single row, so they are packed into a horizontal
        // box with a 10-pixel gap and passed on as one component.
        JPanel panelLog = new JPanel();
        panelLog.setLayout(new BoxLayout(panelLog, BoxLayout.X_AXIS));
        // ButtonHandler matches on the action command, which for a JButton defaults to the button
        // text, so renaming this label without also setting an action command would stop the click
        // from opening the log.
        btnOpenLog = new JButton("View Log");
        btnOpenLog.addActionListener(new ButtonHandler());
        // Stays disabled until refreshData sees a non-null log path.
        btnOpenLog.setEnabled(false);
        panelLog.add(tfLog);
        panelLog.add(Box.createRigidArea(new Dimension(10, 0)));
        panelLog.add(btnOpenLog);
        lblsRuntime[6] = new JLabel("Log: ");
        compsRuntime[6] = panelLog;
        LabelComponentLayout.addLabelComponentRows(lblsRuntime, compsRuntime, gridbagRuntimeFields, pnlRuntimeFields);
        // Spec left fields
        JPanel pnlSpecLeftFields = new JPanel();
        GridBagLayout gridbagSpecLeft = new GridBagLayout();
        pnlSpecLeftFields.setLayout(gridbagSpecLeft);
        JLabel[] lblsSpecLeft = new JLabel[5];
        JComponent[] compsSpecLeft = new JComponent[5];
        tfWorkingDir = new JTextField(MAX_FIELD_WIDTH);
        lblsSpecLeft[0] = new JLabel("Working Dir: ");
        compsSpecLeft[0] = tfWorkingDir;
        tfSpecFile = new JTextField(MAX_FIELD_WIDTH);
        lblsSpecLeft[1] = new JLabel("SpecFile: ");
        compsSpecLeft[1] = tfSpecFile;
        tfMail = new JTextField(MAX_FIELD_WIDTH);
        lblsSpecLeft[2] = new JLabel("Notification Mail: ");
        compsSpecLeft[2] = tfMail;
        tfOS = new JTextField(MAX_FIELD_WIDTH);
        lblsSpecLeft[3] = new JLabel("OS: ");
        compsSpecLeft[3] = tfOS;
        tfHosts = new JTextField(MAX_FIELD_WIDTH);
        lblsSpecLeft[4] = new JLabel("Hosts: ");
        compsSpecLeft[4] = tfHosts;
        LabelComponentLayout.addLabelComponentRows(lblsSpecLeft, compsSpecLeft, gridbagSpecLeft, pnlSpecLeftFields);
        // Spec right fields
        JPanel pnlSpecRightFields = new JPanel();
        GridBagLayout gridbagSpecRight = new GridBagLayout();
        pnlSpecRightFields.setLayout(gridbagSpecRight);
        JLabel[] lblsSpecRight = new JLabel[5];
        JComponent[] compsSpecRight = new JComponent[5];
        tfMemory = new JTextField(MED_FIELD_WIDTH);
        lblsSpecRight[0] = new JLabel("Memory: ");
        compsSpecRight[0] = tfMemory;
        tfPriority = new JTextField(MED_FIELD_WIDTH);
        lblsSpecRight[1] = new JLabel("Priority: ");
        compsSpecRight[1] = tfPriority;
        tfDuration = new JTextField(MED_FIELD_WIDTH);
        lblsSpecRight[2] = new JLabel("Duration: ");
        compsSpecRight[2] = tfDuration;
        tfEvictable = new JTextField(MED_FIELD_WIDTH);
        lblsSpecRight[3] = new JLabel("Evictable: ");
        compsSpecRight[3] = tfEvictable;
        tfScheduledTime = new JTextField(MAX_FIELD_WIDTH);
        lblsSpecRight[4] = new JLabel("Scheduled Time: ");
        compsSpecRight[4] = tfScheduledTime;
        LabelComponentLayout.addLabelComponentRows(lblsSpecRight, compsSpecRight, gridbagSpecRight, pnlSpecRightFields);
        // spec fields panel
        JPanel pnlSpecFields = new JPanel();
        pnlSpecFields.setLayout(new BorderLayout());
        // The left and right spec columns sit at the west and east edges, so widening the panel
        // opens space between them instead of stretching the fields.
        pnlSpecFields.add(pnlSpecLeftFields, BorderLayout.WEST);
        pnlSpecFields.add(pnlSpecRightFields, BorderLayout.EAST);
        // Passthrough
        taPassthrough = new JTextArea(4, 50);
        JScrollPane spPassthrough = new JScrollPane(taPassthrough);
        JPanel pnlPassthrough = new JPanel(new BorderLayout());
        pnlPassthrough.add(new JLabel("Passthrough"), BorderLayout.NORTH);
        pnlPassthrough.add(spPassthrough, BorderLayout.SOUTH);
        // Spec panel
        JPanel pnlSpec = new JPanel(new BorderLayout());
        pnlSpec.setBorder(BorderFactory.createTitledBorder("DCE Specification"));
        pnlSpec.add(pnlSpecFields, BorderLayout.NORTH);
        pnlSpec.add(pnlPassthrough, BorderLayout.SOUTH);
        // Execution Environment panel
        JPanel envPanelFields = new JPanel();
        GridBagLayout envGridbag = new GridBagLayout();
        envPanelFields.setLayout(envGridbag);
        JPanel envPanel = new JPanel(new BorderLayout());
        // Fields
        JLabel[] envLabels = new JLabel[1];
        JComponent[] envComps = new JComponent[1];
        // MAX_FIELD_WIDTH * 3 / 2 is 20 * 3 / 2 = 30 columns, because the multiplication happens
        // before the integer division.
        tfEnvFile = new JTextField(MAX_FIELD_WIDTH * 3 / 2);
        envLabels[0] = new JLabel("EnvFile: ");
        envComps[0] = tfEnvFile;
        // Params
        paramsModel = new ParamsTableModel(null);
        tblParams = new JTable(paramsModel);
        JScrollPane spParams = new JScrollPane(tblParams);
        spParams.setBorder(BorderFactory.createTitledBorder("Params"));
        TableColumnModel columnModel = tblParams.getColumnModel();
        // The first column is kept narrow, at 100 pixels preferred and 150 at most, so extra table
        // width is not given to it.
        columnModel.getColumn(0).setPreferredWidth(100);
        columnModel.getColumn(0).setMaxWidth(150);
        LabelComponentLayout.addLabelComponentRows(envLabels, envComps, envGridbag, envPanelFields);
        // Add components
        envPanel.add(envPanelFields, BorderLayout.NORTH);
        // The environment section sits in CENTER while runtime and spec sit in NORTH, so when the
        // panel grows taller only the params table gains height.
        envPanel.add(spParams, BorderLayout.CENTER);
        envPanel.setBorder(BorderFactory.createTitledBorder("Execution Environment"));
        // Intermediate panel for runtime and spec info
        JPanel pnlInter = new JPanel(new BorderLayout());
        pnlInter.add(pnlRuntimeFields, BorderLayout.NORTH);
        pnlInter.add(pnlSpec, BorderLayout.SOUTH);
        // Panel that holds the interm (runtime and spec) and env panels.
        dcePanel.setLayout(new BorderLayout());
        dcePanel.add(pnlInter, BorderLayout.NORTH);
        dcePanel.add(envPanel, BorderLayout.CENTER);
        return dcePanel;
    }

    /**
     * @see org.obbetec.workflow.ui.ICommandPanel#setCommand(IBaseCommand)
     */
    public void setCommand(IBaseCommand command) {
        // The command has to be stored before refreshData runs, because refreshData reads
        // this.command and takes no parameter.
        this.command = command;
        refreshData();
    }

    /**
     * Read the data from the command object and update the relevant information in the
     * console.
     */
    protected void refreshData() {
        // Pattern gives a two-digit month and day, a four-digit year, the literal word at, and a
        // 24-hour time with seconds.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy 'at' HH:mm:ss");
        // With no command, every field is blanked, the log button is disabled again, and the
        // params model is given null.
        if (this.command == null) {
            this.tfHTCID.setText("");
            this.tfExecHost.setText("");
            this.tfLog.setText("");
            this.btnOpenLog.setEnabled(false);
            this.tfSpecFile.setText("");
            this.tfMail.setText("");
            this.tfOS.setText("");
            this.tfMemory.setText("");
            this.tfHosts.setText("");
            this.tfRuntime.setText("");
            this.tfEvictable.setText("");
            this.tfGridID.setText("");
            this.tfQueue.setText("");
            this.tfPriority.setText("");
            this.tfDuration.setText("");
            this.tfStartTime.setText("");
            this.tfWorkingDir.setText("");
            this.taPassthrough.setText("");
            this.tfEnvFile.setText("");
            this.paramsModel.setParamsList(null);
        } else {
            // A non-null command must return a specification, since every getter below is called
            // on it without a check.
            DCESpecification dceSpec = this.command.getDCESpecification();
            this.tfHTCID.setText(dceSpec.getJobID());
            this.tfExecHost.setText(dceSpec.getExecutionHost());
            this.tfLog.setText(dceSpec.getLog());
            // Only null is tested, so an empty log string still enables the button.
            this.btnOpenLog.setEnabled(dceSpec.getLog() != null);
            this.tfSpecFile.setText(dceSpec.getSpecFile());
            this.tfMail.setText(dceSpec.getMail());
            this.tfOS.setText(dceSpec.getOS());
            this.tfMemory.setText(dceSpec.getMemory());
            this.tfHosts.setText(dceSpec.getHosts());
            // Runtime, the evictable flag and the grid ID come back as primitives and are turned
            // into text; the other getters are passed straight to setText.
            this.tfRuntime.setText(Long.toString(dceSpec.getRuntime()));
            this.tfEvictable.setText(Boolean.toString(dceSpec.isEvictable()));
            this.tfGridID.setText(Long.toString(dceSpec.getGridID()));
            this.tfQueue.setText(dceSpec.getQueue());
            this.tfPriority.setText(dceSpec.getPriority());
            this.tfDuration.setText(dceSpec.getDuration());
            // With no requested start time, the field is blanked.
            if (dceSpec.getReqStartTime() != null) {
                this.tfStartTime.setText(dateFormatter.format(dceSpec.getReqStartTime()));
            } else {
                this.tfStartTime.setText("");
            }
            this.tfWorkingDir.setText(dceSpec.getWorkingDir());
            this.taPassthrough.setText(dceSpec.getPassthrough());
            // Exec environment information
            ExecEnvironment execEnv = dceSpec.getExecEnv();
            // Without an execution environment, EnvFile and the params table are emptied.
            if (execEnv != null) {
                this.tfEnvFile.setText(execEnv.getEnvFile());
                this.paramsModel.setParamsList(execEnv.getParamList());
            } else {
                this.tfEnvFile.setText("");
                this.paramsModel.setParamsList(null);
            }
        }
    }

    /**
     * The first call builds the viewer, which shows itself. Later calls point it at the current log
     * path if that path changed, and then show it.
     */
    private void showLog() throws IOException {
        // The viewer path is read from the log text field's current content rather than from the
        // specification, so whatever the field holds at click time is what gets opened.
        if (this.logViewer == null) {
            File file = new File(tfLog.getText());
            // A path that cannot form a URL throws here; MalformedURLException is an IOException,
            // so it propagates to ButtonHandler, which reports it.
            URL url = file.toURL();
            // Create a new viewer for the url.
            try {
                this.logViewer = new FileViewer(url);
            } catch (IOException e) {
                // On failure the viewer stays null, so the next click runs this branch again.
                ExceptionHandler.handleException(e);
            }
        } else {
            // Viewer already exists
            File file = new File(tfLog.getText());
            URL url = file.toURL();
            // Only set if it is a different URL
            if (!url.equals(logViewer.getUrl())) {
                try {
                    logViewer.setUrl(url);
                } catch (IOException e) {
                    ExceptionHandler.handleException(e);
                }
            }
            this.logViewer.show();
        }
    }

    /**
     * Handles button events.
     */
    class ButtonHandler implements ActionListener {

        /**
         * Handles the view log button event.
         *
         * @param p_e the action event for the button events.
         * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
         */
        public void actionPerformed(ActionEvent p_e) {
            // Any other action command is ignored.
            if (p_e.getActionCommand().equals("View Log")) {
                try {
                    showLog();
                } catch (IOException e) {
                    // Both URL-building and viewer failures that reach this point are passed to
                    // the shared ExceptionHandler.
                    ExceptionHandler.handleException(e);
                }
            }
        }
    }
}
