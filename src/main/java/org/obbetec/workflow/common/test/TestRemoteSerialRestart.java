package org.obbetec.workflow.common.test;

import java.io.IOException;

import org.obbetec.antware.shared.util.FileUtils;
import org.obbetec.antware.shared.util.Logger;
import org.obbetec.workflow.common.WorkflowEngine;

/**
 * Restarts the distributed command of a serial set, named in the test data's
 * dist lookup, while the next command runs: it runs twice and the workflow
 * completes.
 */
public class TestRemoteSerialRestart extends TestWorkflowRestarts {

  public TestRemoteSerialRestart(String testCaseName) throws InterruptedException, IOException {
    super(testCaseName);
    testInstanceFilename = "remote_restart.xml";
    engineRunningThread = new Thread() {
      public void run() {
        wfSuccess = WorkflowEngine.mainHelper(new String[] {
          "-i" + testInstanceFilename, "--dist-lookup", testPropsDir + "dist_lookup.config"
        });
      }
    };
  }

  protected void setUp() throws Exception {
    FileUtils.copyFile(testPropsDir + testInstanceFilename, testInstanceFilename);
    deleteFile(testInstanceFilename + ".log");
    super.setUp();
  }

  public void testRestart() throws Throwable {
    startWorkflow();
    restart("remote-echo", "long-sleep");
    waitForCompletion();
    assertTrue("The workflow did not complete.", wfSuccess);
    assertEquals(2, countCommandExecutions(testInstanceFilename + ".log", "remote-echo"));
    assertEquals(1, countCommandExecutions(testInstanceFilename + ".log", "long-sleep"));
  }

  public static void main(String[] args) throws Throwable {
    Logger.initializeLogging();
    String className = "org.obbetec.workflow.common.test.TestRemoteSerialRestart";
    testedClass = Class.forName(className);
    parseArguments(className, args);
    runTestsFromCommandLine(className, args);
  }
}
