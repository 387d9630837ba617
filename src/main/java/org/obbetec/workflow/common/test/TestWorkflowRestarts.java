/*
 * Base for tests that run a workflow engine on a background thread and restart one of its commands
 * while it is running. setUp clears any kept engine error and builds a map from command or
 * command-set names to IDs by scanning the instance file and every subfile it names. A test calls
 * startWorkflow and then restart, which waits for a marker file named after a command, looks up
 * the target's ID and launches WorkflowModifier on its own thread. waitForCompletion joins the
 * engine thread and rethrows whatever it caught, and countCommandExecutions counts start lines in
 * a status file so the results can be checked.
 */
package org.obbetec.workflow.common.test;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.obbetec.antware.shared.command.events.CommandAdapter;
import org.obbetec.antware.shared.command.events.FinishEvent;
import org.obbetec.antware.shared.command.events.InterruptEvent;
import org.obbetec.antware.shared.command.events.StartEvent;
import org.obbetec.antware.shared.testing.TIGRTestCase;
import org.obbetec.antware.shared.util.AppConfig;
import org.obbetec.antware.shared.util.Logger;
import org.obbetec.antware.shared.util.RunSystemCommand;
import org.obbetec.workflow.common.WorkflowConstants;
import org.obbetec.workflow.common.WorkflowEngine;
import org.obbetec.workflow.common.WorkflowModifier;
import org.obbetec.workflow.util.FileParser;

public abstract class TestWorkflowRestarts extends TIGRTestCase {
  private static Logger logger = new Logger("org.obbetec.workflow.common.test.TestWorkflowRestarts");
  
  protected String testPropsDir = System.getProperty(
    "workflow.test.props.dir") + "/UnitTest/org/obbetec/workflow/common/WorkflowModifier/";
  protected String wfHome = AppConfig.getInstance(WorkflowConstants.
    WORKFLOW_CONFIG_FILE).getProperty(WorkflowConstants.PROJECT_HOME);

  protected String testInstanceFilename;
  protected String testOutputFilename;
  protected String testErrorFilename;
  protected String testModifierOutputFilename;
  protected String testModifierErrorFilename;
  
  /**
   * Maps names to IDs. It is filled by addCommandAndCommandSetIDs and read by restart, and no name
   * or ID is stored twice.
   */
  protected HashMap
    <String,String> commandAndCommandSetIDs = new HashMap<String,String>(100);
  
  RunSystemCommand
    engine = new RunSystemCommand();

  /**
   * Static, so it is shared by every instance. The engine thread writes it, waitForCommand and
   * waitForCompletion read it, and setUp resets it.
   */
  public static Throwable
    engineException = null;
  
  protected String[]
    wfArgs;
  
  protected boolean
    wfSuccess;
  
  /**
   * Cleared once waitForCommand finds its marker. A later waitForCommand on the same instance then
   * skips polling and only does the final sleep, unless setMonitoring(true) is called first.
   */
  protected boolean
    monitoring = true;
  
  /**
   * A Thread can be started only once, so runWorkflow works once per test instance; a second start
   * throws IllegalThreadStateException.
   */
  protected Thread
    engineRunningThread = new Thread() {
      public void run() {
        try {
          logger.info("Launching workflow");
          wfArgs = new String[] {
            "-i" + testInstanceFilename
          };

          wfSuccess = WorkflowEngine.mainHelper(wfArgs);
        } catch(Throwable t) {
          // The failure is kept rather than lost on this thread, so the test thread can rethrow it
          // or attach it as a cause.
          engineException = t;
        }
      }
    };
  
  /**
   * Creates the test case.
   * 
   * @param testCaseName  the name to give to this Test.
   */
  public TestWorkflowRestarts(String testCaseName) 
    throws InterruptedException, IOException {
    super(testCaseName);
  }

  public boolean isMonitoring() {
    return monitoring;
  }

  public void setMonitoring(boolean monitoring) {
    this.monitoring = monitoring;
  }

  /**
   * Reads the instance file line by line until FileParser signals the end with EOFException. Each
   * fileName entry is followed into its subfile, which fills the same map. The file is closed
   * however the reading ends.
   */
  protected void addCommandAndCommandSetIDs(String filename) throws Exception {
    if(logger.isDebugEnabled())
      logger.debug("Adding IDs for instancefile '" + filename + "'");
    FileParser fp = new FileParser(filename);
    // The greedy (.*) takes everything from the first opening tag to the last closing tag on a
    // line: "<name>a</name><name>b</name>" captures "a</name><name>b".
    Pattern namePattern = Pattern.compile("\\<name\\>(.*)\\<\\/name\\>");
    Pattern idPattern = Pattern.compile("\\<id\\>(.*)\\<\\/id\\>");
    Pattern filenamePattern = Pattern.compile("\\<fileName\\>(.*)\\<\\/fileName\\>");
    try {
      String currentName = null,
        currentID = null;

      // The loop ends only when nextLine throws EOFException.
      while(true) {
        String nextLine = fp.nextLine();

        Matcher nameExtractor = namePattern.matcher(nextLine);
        boolean nameLine = nameExtractor.find();
                              
        if(nameLine) {
          currentName = nameExtractor.group(1);
          
          if(logger.isFinerEnabled())
            logger.finer("Detected name: " + currentName);
        }
        
        Matcher idExtractor = idPattern.matcher(nextLine);
        boolean idLine = idExtractor.find();
                              
        if(idLine) {
          currentID = idExtractor.group(1);

          if(logger.isFinerEnabled())
            logger.finer("Detected ID: " + currentID);
        }      
      
        // A name and an ID may come from different lines and in either order. The pair is kept
        // only if neither is already mapped, so the first occurrence wins: name "Build" with id
        // "12", and later "Build" with "13", keeps 12. Both are then reset, even when the pair was
        // skipped.
        if(currentName != null && currentID != null) {
          if(!commandAndCommandSetIDs.containsKey(currentName) &&
             !commandAndCommandSetIDs.containsValue(currentID)) {
            if(logger.isDebugEnabled())
              logger.debug("Adding name: " + currentName + " ID: " + currentID);
            commandAndCommandSetIDs.put(currentName, currentID);
          }

          currentName = currentID = null;
        }
        
        Matcher subfileExtractor = filenamePattern.matcher(nextLine);
        boolean subfileLine = subfileExtractor.find();

        // The subfile's entries go into the same map before the rest of this file is read.
        if(subfileLine) {  
          String subfile = subfileExtractor.group(1);
          addCommandAndCommandSetIDs(subfile);
        }
      }
    } catch(EOFException eofe) {
      // Reaching the end of the file is the normal way out, so the exception is not rethrown.
      if(logger.isDebugEnabled())
        logger.debug("Added IDs for instancefile '" + filename + "'");
      if(logger.isFinestEnabled())
        logger.finest("ID Map: " + commandAndCommandSetIDs);
    } finally {
      fp.closeFile();
    }
  }

  protected void setUp() throws Exception {
    super.setUp();

    // An error kept from an earlier test's engine belongs to that test.
    engineException = null;
    // testInstanceFilename must already hold a value here, because it is read at once and also
    // used later by the engine thread and by restart.
    addCommandAndCommandSetIDs(testInstanceFilename);
  } // setUp() method

  protected void runWorkflow() throws Exception {
    engineRunningThread.start();
    // start returns at once; yield is only a hint to let the engine thread begin.
    Thread.yield();
  }
  
  /**
   * Blocks until the marker for duringCommand appears, then looks up the ID of commandToRestart.
   * It throws if that name has no ID, and returns once the restart thread is started, without
   * waiting for the restart to finish.
   */
  protected void restart(String commandToRestart, String duringCommand)
    throws Throwable {
    waitForCommand(duringCommand);

    String
      idToRestart = commandAndCommandSetIDs.get(commandToRestart);
    
    if(idToRestart == null)
      throw new Exception("No ID for " + commandToRestart + 
                          " was found in " + testInstanceFilename + ".");
    
    logger.info("Restarting command with ID: " + idToRestart + 
                "(" + commandToRestart + ")");
    
    try {
      File instFile = new File(testInstanceFilename);
      
      if(!instFile.exists())
        throw new Exception("Test instance file '" + 
                            testInstanceFilename + " missing. Cannot restart!");

      RestartThread restartThread = 
        new RestartThread(testInstanceFilename, 
                          commandAndCommandSetIDs.get(commandToRestart));
      
      /*
       * The restart runs on its own thread, so this
       * method returns without waiting for it.
       */
      restartThread.start();
    } catch(Throwable t) {
      t.printStackTrace();
      throw t;
    }

    if(logger.isDebugEnabled())
      logger.debug("Finished launching thread to restart command.");
  }

  protected void waitForCommand(String command) throws Throwable {
    logger.info("Will start monitoring for file creation for command " + command);
    // Each whitespace character becomes an underscore, so "Run Blast" is looked for as
    // "Run_Blast", a path relative to the working directory.
    String cmdFileName = command.replaceAll("\\s", "_");
    while(monitoring) {
      // Polls every 10 seconds, so the wait lasts at least 20 seconds counting the sleep after the
      // loop.
      Thread.sleep(10000);
      logger.debug("Checking for command file '" + cmdFileName + "' creation.");
      File cmdFile = new File(cmdFileName);
      if(cmdFile.exists()) {
        if(logger.isDebugEnabled())
          logger.debug("Found file '" + cmdFileName + "'");
        // The marker is deleted so that a later wait for the same command needs a new marker.
        cmdFile.delete();
        monitoring = false;
      } else if(!engineRunningThread.isAlive()) {
        // The engine's caught error, or null, becomes the cause, so a failed run shows why the
        // command never started.
        throw new Exception("The workflow ended before command " + command + " started.", engineException);
      }
    }
    logger.debug("Finished waiting for command " + command);
    
    /* Wait another 10 seconds before returning. */
    Thread.sleep(10000);
  }
  
  protected void startWorkflow() throws Exception {
    runWorkflow();
  }

  protected void waitForCompletion() throws Throwable {
    // Waits for the engine thread to end, then rethrows any Throwable that thread kept.
    engineRunningThread.join();

    if(engineException != null) {
      engineException.printStackTrace();
      throw engineException;
    }
  }
  
  /**
   * commandName is compiled into a regex and matched with find, so "." matches any character and
   * "Align" also counts lines for "Align2". The count is returned only after EOFException ends the
   * reading.
   */
  public int countCommandExecutions(String statusFilename, String commandName)
    throws IOException {
    if(logger.isFinerEnabled())
      logger.finer("Attempting to count number of executions of command: " +
                 commandName + " in file " + statusFilename);
    int count = 0;
    
    FileParser fp = new FileParser(statusFilename);
    Pattern namePattern = Pattern.compile("Starting command processor " + commandName);
    try {
      while(true) {
        String nextLine = fp.nextLine();

        Matcher nameExtractor = namePattern.matcher(nextLine);
        boolean nameLine = nameExtractor.find();
                              
        if(nameLine) {
          count++;
        }
      }
    } catch(EOFException eofe) {
      fp.closeFile();
      if(logger.isFinerEnabled())
        logger.finer("Count: " + count);

      return count;
    }
  }

  /**
   * Prints each finish, start and interrupt event to standard output.
   */
  public class EventHandler extends CommandAdapter {

    public void commandFinished(FinishEvent p_event) {
        System.out.println(p_event);
    }

    public void commandStarted(StartEvent p_event) {
        System.out.println(p_event);
    }

    public void commandInterrupted(InterruptEvent p_event) {
        System.out.println(p_event);
    }
  }

  /**
   * Runs WorkflowModifier with the instance file and "--restart=" plus the ID.
   */
  class RestartThread extends Thread {
    String file;
    String restartID;
    RestartThread(String pFile, String pRestartID) {
      file = pFile;
      restartID = pRestartID;
    }

    public void run() {
      String[]
        restartArgs = {
          "-i" + file, "--restart=" + restartID
        };

      int retVal = WorkflowModifier.mainHelper(restartArgs);

      if(retVal != 0) {
        System.out.println("Could not restart command with ID '" +
                           restartID + "'");
        // A nonzero result ends the whole JVM, and with it the test run, with status 1.
        System.exit(1);
      }
    }
  }
  
  public static void main(String[] args) throws Throwable {
    Logger.initializeLogging();
    
    String className = "org.obbetec.workflow.common.test.TestWorkflowRestarts";
    testedClass = Class.forName(className);
    parseArguments(className, args);
    runTestsFromCommandLine(className, args);
  }
  
}
