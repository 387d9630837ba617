package org.obbetec.workflow.common.test;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.obbetec.antware.shared.command.events.CommandAdapter;
import org.obbetec.antware.shared.command.events.FinishEvent;
import org.obbetec.antware.shared.command.events.InterruptEvent;
import org.obbetec.antware.shared.command.events.StartEvent;
import org.obbetec.antware.shared.testing.TIGRTestCase;
import org.obbetec.antware.shared.util.AppConfig;
import org.obbetec.antware.shared.util.FileUtils;
import org.obbetec.antware.shared.util.Logger;
import org.obbetec.antware.shared.util.RunSystemCommand;
import org.obbetec.workflow.common.WorkflowConstants;
import org.obbetec.workflow.util.FileParser;

/**
 * Tests Workflow Modifier
 */
public class TestWorkflowModifier extends TIGRTestCase {
  
  private static Logger logger = new Logger("org.obbetec.workflow.common.test.TestWorkflowModifier");
  /**
   * Field initializers run in declaration order, so testPropsDir must stay above
   * expectedResultsFilename, which is built from it.
   */
  private String testPropsDir = System.getProperty("workflow.test.props.dir")+"/UnitTest/org/obbetec/workflow/common/WorkflowModifier/";
  private String wfHome       = AppConfig.getInstance(WorkflowConstants.WORKFLOW_CONFIG_FILE).getProperty(WorkflowConstants.PROJECT_HOME);
  /** Workflow instance under test file name.  No path */
  private String testInstanceFilename = "restart.xml";
  /** Workflow instance under test output file name.  No path */
  private String testOutputFilename = "restart-out.txt";
  /** Output file name for expected results.  Full path */
  private String expectedResultsFilename   = testPropsDir + "restart.out.expected";

  /** This hash maps labels to command set IDs for this workflow */
  private HashMap<String, String> commandAndCommandSetIDs = new HashMap<String, String>(100);
  
  /** Workflow engine to run the workflow */ 
  RunSystemCommand engine = new RunSystemCommand();
  /** Detects errors in the engine thread */
  public static Throwable engineException = null;
  
  /** Thread to run the workflow engine and wait for it to finish */ 
  private Thread engineRunningThread = new Thread() {
    // A Thread can be started only once. Each test instance gets its own thread because this is an
    // instance field.
    public void run() {
      try {
        String command = "RunWorkflow -i " + testInstanceFilename;
        System.err.println("Running workflow:  command = [" + command + "]");
        engine.runCommand(command, "TEST-OUT-FILE", "TEST-ERR-FILE");
      } catch(Throwable t) { 
        // The engine thread cannot throw to the test thread. The error is kept here and rethrown
        // after join(). The field is static and is not reset in this class.
        engineException = t;
      }
    }
  };
  
  
  /**
   * Constructor passes test case name to the parent class
   * @param p_testName the name of the test
   */
  public TestWorkflowModifier(String p_testName) throws InterruptedException, IOException {
    super(p_testName);
  }

  /**
   * Create a hash of command set IDs for this workflow.
   * Recurses to handle nested workflows in subfiles.
   * @param filename Workflow instance that we should read
   */
  protected void addCommandAndCommandSetIDs(String filename) throws Exception {
    FileParser fp = new FileParser(filename);
    // The greedy (.*) captures everything between the first opening tag and the last closing tag
    // on a line, so one tag per line is expected. For example, "<name>command-T1</name>" yields
    // "command-T1".
    Pattern namePattern = Pattern.compile("\\<name\\>(.*)\\<\\/name\\>");
    Pattern idPattern   = Pattern.compile("\\<id\\>(.*)\\<\\/id\\>");
    Pattern filenamePattern   = Pattern.compile("\\<fileName\\>(.*)\\<\\/fileName\\>");
    try {
      String currentName = null;
      String currentID = null;
      while(true) {
        // Get the line and see if it matches one of our patterns
        String nextLine = fp.nextLine();
        Matcher nameExtractor = namePattern.matcher(nextLine);
        boolean nameLine = nameExtractor.find();
        if(nameLine) { currentName = nameExtractor.group(1); }
        Matcher idExtractor = idPattern.matcher(nextLine);
        boolean idLine = idExtractor.find();
        if(idLine) { currentID = idExtractor.group(1); }
        // Add the name/ID to the hash if we found both
        if(currentName!=null && currentID!=null) {
          if(!commandAndCommandSetIDs.containsKey(currentName) && !commandAndCommandSetIDs.containsValue(currentID)) {
            logger.debug(" Adding (" + currentName + ", " + currentID + ") to hash!");
            commandAndCommandSetIDs.put(currentName, currentID);
          }
        }
        // Recursively handle any nested workflows
        Matcher subfileExtractor = filenamePattern.matcher(nextLine);
        boolean subfileLine = subfileExtractor.find();
        if(subfileLine) {
          String subfile = subfileExtractor.group(1);
          // Each nested file is copied fresh from its ".orig" copy into the working directory
          // before it is read. The recursion adds to the same hash.
          FileUtils.copyFile(testPropsDir + subfile + ".orig", subfile);
          logger.debug(" Adding names and IDs for subfile " + subfile + " to the hash...");
          // The loop only ends through EOFException from FileParser, which the catch below treats
          // as normal completion.
          addCommandAndCommandSetIDs(subfile);
        }
      }
    } catch(EOFException eofe) {
      // If we reach EOF, we are done
    }
  }
  
  /**
   * This is where the test case is initialized
   * @throws Exception when there is an error during initialization
   */
  protected void setUp() throws Exception {
    super.setUp();
    // Copy the test record script into the working directory.
    FileUtils.copyFile(testPropsDir + "/restart-record-long.pl", "restart-record-long.pl");
    RunSystemCommand run = new RunSystemCommand();
    // The script must be executable. Any failure from chmod is replaced by a fixed message.
    try { run.runCommand("chmod 755 restart-record-long.pl"); } 
    catch(Throwable e) { throw new Exception("Could no change permissions on restart-record-long.pl"); }
    // Copy over the test instance 
    FileUtils.copyFile(testPropsDir + testInstanceFilename + ".orig", testInstanceFilename);
    // Delete any old log file and create a new, empty output file
    deleteFile(testInstanceFilename + ".log");
    deleteFile(testOutputFilename);
    (new File(testOutputFilename)).createNewFile();
    // Find IDs for the CommandSets in our test workflow
    addCommandAndCommandSetIDs(testInstanceFilename);
  }

  /**
   * Run the workflow, but do not wait for it to finish.
   * @throw Throwable from running the workflow command (can be Error or Exception)
   */
  protected void runWorkflow() throws Exception {
    System.out.println("Running workflow...");
    // The engine runs in the background. This method returns without waiting for it to finish.
    engineRunningThread.start();
    // yield() is only a hint. It does not guarantee the engine has started when this returns.
    Thread.yield();
  }
  
  /**
   * When no command is given, the restart waits for "command-C".
   */
  protected void restart(String command) throws Throwable { restart(command, "command-C"); }
  
  /**
   * Restart a command.
   * Waits for one command to start and then restarts another.
   * @param commandToRestart   plain-text name of command to restart 
   * @param duringCommand   plain-text name of command to wait for before restarting
   * @throw Throwable from running the workflow command (can be Error or Exception)
   */
  protected void restart(String commandToRestart, String duringCommand) throws Throwable {
    // Wait for a command to start
    waitForCommand(duringCommand);
    // Send the restart
    RunSystemCommand restarter = new RunSystemCommand();
    String idToRestart = commandAndCommandSetIDs.get(commandToRestart);
    // A label that addCommandAndCommandSetIDs never recorded fails here, before any command is
    // run.
    if(idToRestart == null) { throw new Exception("No ID for " + commandToRestart + " was found in "+testInstanceFilename+"."); }
    System.out.println("Restarting " + idToRestart + "(" + commandToRestart + ") at " + new Date(System.currentTimeMillis()) + "...");
    try {
      File instFile = new File(testInstanceFilename);
      if(!instFile.exists()) {
        throw new Exception("Test instance file '" + testInstanceFilename + " missing. Cannot restart!");
      }
      System.out.println(testInstanceFilename + " exists. Attempting to restart command");
      // The second map lookup returns the same value as idToRestart.
      restarter.runCommand("ModifyWorkflow -i " + testInstanceFilename + " --restart " + commandAndCommandSetIDs.get(commandToRestart), "MODIFIER-OUT-FILE", "MODIFIER-ERR-FILE");
      return;
    } catch(Throwable t){ 
    	t.printStackTrace(); 
    	throw t;
    }
  }
  
  /**
   * Waits for a command to start running before returning.
   * What it really does is wait for a file named after the command label to exist, then deletes it.
   * @param command   plain-text name of command to wait for 
   * @throw Throwable from waiting for or deleting the file (can be Error or Exception)
   */
  protected void waitForCommand(String command) throws Throwable {
    System.out.println(" Will start monitoring for file creation for command " + command + " at "+ new Date(System.currentTimeMillis()));
    boolean waiting = true;
    // Use this as the program name (just after the '-' in a command label)
    String cmdFileName = command.substring(command.indexOf('-')+1);
    while(waiting) {
      // The file is polled once a second until it appears, or until the engine has ended without
      // it.
      Thread.sleep(1000);
      System.out.println("Waiting for command file " + cmdFileName + " at " + new Date(System.currentTimeMillis()));
      // If the file exists, we are done
      File cmdFile = new File(cmdFileName);
      if(cmdFile.exists()) {
        // The file is deleted so that a later wait on the same label needs a new file to be
        // created.
        cmdFile.delete();
        waiting = false;
        System.out.println("Finished waiting for command " + command + " at " + new Date(System.currentTimeMillis()));
      } else if(!engineRunningThread.isAlive()) {
        throw new Exception("The workflow ended before command " + command + " started.", engineException);
      }
    }
  }
  
  /**
   * Run the test workflow and restart command T1 while command U2 runs.
   * @throw Throwable from running the workflow or Java threading.      
   */
  public void testRestart() 
      throws InstantiationException, 
             IllegalAccessException, 
             ClassNotFoundException, 
             Throwable 
  {
    try {
    // Run the test workflow
      runWorkflow();
    // Do a restart 
      restart("command-T1", "command-U2");
    // Wait for the workflow engine to finish
      System.out.println("Waiting for workflow to finish...");
      // join() blocks until the engine finishes. Only then is engineException checked.
      engineRunningThread.join();
      if(engineException != null) { engineException.printStackTrace(); throw engineException; }
    } catch(Exception e) {
      e.printStackTrace();
      fail(e.getClass().getName() + ": " + e.getMessage());
    }
  }

  /**
   * Prints command events to stdout
   */
  public class EventHandler extends CommandAdapter {
    public void commandFinished(FinishEvent p_event) { System.out.println(p_event); }
    public void commandStarted(StartEvent p_event) { System.out.println(p_event); }
    public void commandInterrupted(InterruptEvent p_event) { System.out.println(p_event); }
  }

  /**
   * goes through all the methods in this class and tests them
   * logging results to stdout
   *
   * @param args to operate on
   * @throws ClassNotFoundException if class TestWorkflowModifier does not exist
   */
  public static void main(String[] args)
      throws ClassNotFoundException {
    Logger.initializeLogging();
    String className = "org.obbetec.workflow.common.test.TestWorkflowModifier";
    // This sets testedClass to this class before parseArguments and runTestsFromCommandLine get
    // the same name.
    testedClass = Class.forName(className);
    parseArguments(className, args);
    // run methods starting  with test from command line
    runTestsFromCommandLine(className, args);
  }
}
