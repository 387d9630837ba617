/*
 * Runs the serial restart instance, copied fresh from the test data, restarts short-echo, and
 * checks from the log that it ran twice while long-sleep ran once.
 */
package org.obbetec.workflow.common.test;

import java.io.IOException;

import org.obbetec.antware.shared.util.FileUtils;
import org.obbetec.antware.shared.util.Logger;

/**
 * Restarts the complete command of a serial set while the next one runs: it
 * runs twice and the workflow completes.
 */
public class TestSimpleSerialRestart extends TestWorkflowRestarts {

  public TestSimpleSerialRestart(String testCaseName) throws InterruptedException, IOException {
    super(testCaseName);
    // Unlike the remote and parallel restart tests, this constructor sets no engine thread, so no
    // lookup file is passed.
    testInstanceFilename = "serial_restart.xml";
  }

  protected void setUp() throws Exception {
    FileUtils.copyFile(testPropsDir + testInstanceFilename, testInstanceFilename);
    // Without deleting the old log, executions from an earlier run would add to the counts.
    deleteFile(testInstanceFilename + ".log");
    super.setUp();
  }

  public void testRestart() throws Throwable {
    startWorkflow();
    restart("short-echo", "long-sleep");
    waitForCompletion();
    assertTrue("The workflow did not complete.", wfSuccess);
    assertEquals(2, countCommandExecutions(testInstanceFilename + ".log", "short-echo"));
    assertEquals(1, countCommandExecutions(testInstanceFilename + ".log", "long-sleep"));
  }

  public static void main(String[] args) throws Throwable {
    Logger.initializeLogging();
    String className = "org.obbetec.workflow.common.test.TestSimpleSerialRestart";
    testedClass = Class.forName(className);
    parseArguments(className, args);
    runTestsFromCommandLine(className, args);
  }
}
