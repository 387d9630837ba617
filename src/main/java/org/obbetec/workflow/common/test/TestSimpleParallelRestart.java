package org.obbetec.workflow.common.test;

import java.io.IOException;

import org.obbetec.antware.shared.util.FileUtils;
import org.obbetec.antware.shared.util.Logger;
import org.obbetec.workflow.common.WorkflowEngine;

/**
 * Restarts the failed command of a parallel set while the other one runs: it
 * passes on its restart, so the set and the workflow complete. The command
 * runs through ToggleFailureCommandProcessor, named in the test data's
 * processor lookup.
 */
public class TestSimpleParallelRestart extends TestWorkflowRestarts {

  public TestSimpleParallelRestart(String testCaseName) throws InterruptedException, IOException {
    super(testCaseName);
    testInstanceFilename = "parallel_restart.xml";
    engineRunningThread = new Thread() {
      public void run() {
        wfSuccess = WorkflowEngine.mainHelper(new String[] {
          "-i" + testInstanceFilename, "--proc-lookup", testPropsDir + "proc_lookup.config"
        });
      }
    };
  }

  protected void setUp() throws Exception {
    FileUtils.copyFile(testPropsDir + testInstanceFilename, testInstanceFilename);
    deleteFile(testInstanceFilename + ".log");
    deleteFile("toggle-once.toggle");
    super.setUp();
  }

  public void testRestart() throws Throwable {
    startWorkflow();
    restart("toggle-once", "long-sleep");
    waitForCompletion();
    assertTrue("The workflow did not complete.", wfSuccess);
    assertEquals(2, countCommandExecutions(testInstanceFilename + ".log", "toggle-once"));
    assertEquals(1, countCommandExecutions(testInstanceFilename + ".log", "long-sleep"));
  }

  public static void main(String[] args) throws Throwable {
    Logger.initializeLogging();
    String className = "org.obbetec.workflow.common.test.TestSimpleParallelRestart";
    testedClass = Class.forName(className);
    parseArguments(className, args);
    runTestsFromCommandLine(className, args);
  }
}
