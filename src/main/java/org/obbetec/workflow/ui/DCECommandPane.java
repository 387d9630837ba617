/*
 * Groups three views of one command into Summary, Details and DCE Specification tabs, and passes
 * every command given to setCommand on to all three.
 */
package org.obbetec.workflow.ui;

import javax.swing.BorderFactory;
import javax.swing.JTabbedPane;

import org.obbetec.workflow.mapping.IBaseCommand;
import org.obbetec.workflow.mapping.ICommand;

public class DCECommandPane extends JTabbedPane implements ICommandPanel {
    protected ICommand command;
    protected CommandPanel commandPanel;
    protected CommandSummaryPanel summaryPanel;
    protected DCECommandPanel dcePanel;

    public DCECommandPane() {
        super(JTabbedPane.TOP);
        this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "DCE Command Information"));
        // false suppresses the inner borders, because this pane already draws a titled border
        // around all the tabs.
        commandPanel = new CommandPanel(false); //using false indicates not to make border (using outside border instead)
        dcePanel = new DCECommandPanel();
        summaryPanel = new CommandSummaryPanel(false);

        this.add("Summary", summaryPanel);
        this.add("Details", commandPanel);
        this.add("DCE Specification", dcePanel);
    }


    /**
     * Implementation of ICommandPanel
     */
    public void setCommand(IBaseCommand p_command) {
        // The same command object is handed to each tab. The summary tab casts it to ICommand.
        commandPanel.setCommand(p_command);
        summaryPanel.setCommand(p_command);
        dcePanel.setCommand(p_command);
    }
}
