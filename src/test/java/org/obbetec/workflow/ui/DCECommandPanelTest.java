/*
 * Shows two commands in turn in one DCECommandPanel: one with a start time, an environment file
 * and a PATH param, the other with an empty specification.
 */
package org.obbetec.workflow.ui;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.Vector;

import org.junit.Test;
import org.obbetec.workflow.mapping.Command;
import org.obbetec.workflow.mapping.DCESpecification;
import org.obbetec.workflow.mapping.ExecEnvironment;
import org.obbetec.workflow.mapping.Param;

/**
 * The monitor's DCE panel shows the selected command's own specification
 * and takes an edit of an environment value into its param.
 */
public class DCECommandPanelTest {

	@Test
	public void testShowsSelectedCommandOnly() {
		System.setProperty("java.awt.headless", "true");
		Vector params = new Vector();
		params.add(new Param("PATH", "/bin"));
		DCESpecification full = new DCESpecification();
		full.setReqStartTime(new Date());
		full.setExecEnv(new ExecEnvironment("env.sh", params));
		Command first = new Command();
		first.setDCESpecification(full);
		Command second = new Command();
		second.setDCESpecification(new DCESpecification());
		DCECommandPanel panel = new DCECommandPanel();

		panel.setCommand(first);
		// Column 1 is the value column; the edit must land in the Param object held in params.
		panel.tblParams.setValueAt("/usr/bin", 0, 1);
		assertEquals("/usr/bin", ((Param) params.get(0)).getValue());

		// Fields still showing the first command's start time, file or rows would fail these
		// checks.
		panel.setCommand(second);
		assertEquals("", panel.tfStartTime.getText());
		assertEquals("", panel.tfEnvFile.getText());
		assertEquals(0, panel.tblParams.getRowCount());
	}
}
