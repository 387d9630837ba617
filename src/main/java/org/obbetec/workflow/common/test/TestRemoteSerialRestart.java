/*
 * Copies the remote restart instance from the test data, runs the engine on it in a thread with
 * the dist lookup file, asks for remote-echo to be restarted, then checks the counts in the log
 * and reads the instance file back to find a grid job id on remote-echo.
 */
package org.obbetec.workflow.common.test;

import java.io.IOException;

import org.obbetec.antware.shared.util.FileUtils;
import org.obbetec.antware.shared.util.Logger;
import org.obbetec.workflow.common.WorkflowConstants;
import org.obbetec.workflow.common.WorkflowEngine;
import org.obbetec.workflow.common.WorkflowInstanceHelper;
import org.obbetec.workflow.common.WorkflowModifier;
import org.obbetec.workflow.mapping.IBaseCommand;

/**
 * Restarts the distributed command of a serial set, named in the test data's
 * dist lookup, while the next command runs: it runs twice, as a grid job,
 * and the workflow completes.
 */
public class TestRemoteSerialRestart extends TestWorkflowRestarts {

  public TestRemoteSerialRestart(String testCaseName) throws InterruptedException, IOException {
    super(testCaseName);
    testInstanceFilename = "remote_restart.xml";
    engineRunningThread = new Thread() {
      public void run() {
        // The instance name is joined to -i with no space between them, and wfSuccess keeps the
        // engine's result for the assertion made after waitForCompletion.
        wfSuccess = WorkflowEngine.mainHelper(new String[] {
          "-i" + testInstanceFilename, "--dist-lookup", testPropsDir + "dist_lookup.config"
        });
      }
    };
  }

  protected void setUp() throws Exception {
    FileUtils.copyFile(testPropsDir + testInstanceFilename, testInstanceFilename);
    // Deleting the old log lets the counts below see only this run's executions.
    deleteFile(testInstanceFilename + ".log");
    super.setUp();
  }

  public void testRestart() throws Throwable {
    startWorkflow();
    restart("remote-echo", "long-sleep");
    waitForCompletion();
    assertTrue("The workflow did not complete.", wfSuccess);
    // The two runs of remote-echo are its first run and its restart; long-sleep must not run a
    // second time.
    assertEquals(2, countCommandExecutions(testInstanceFilename + ".log", "remote-echo"));
    assertEquals(1, countCommandExecutions(testInstanceFilename + ".log", "long-sleep"));
    IBaseCommand echo = WorkflowModifier.find(WorkflowInstanceHelper.unmarshal(testInstanceFilename,
      WorkflowConstants.MAPPINGS_FILE).getCommandSet(), Long.parseLong(commandAndCommandSetIDs.get("remote-echo")));
    assertNotNull("remote-echo did not run as a grid job.", echo.getDCESpecification());
    // WorkflowModifier.reset clears an entry's job id, so an id here means the restart was sent
    // out as a new grid job.
    assertNotNull("remote-echo has no grid job id.", echo.getDCESpecification().getJobID());
  }

  public static void main(String[] args) throws Throwable {
    Logger.initializeLogging();
    String className = "org.obbetec.workflow.common.test.TestRemoteSerialRestart";
    testedClass = Class.forName(className);
    parseArguments(className, args);
    runTestsFromCommandLine(className, args);
  }
}
