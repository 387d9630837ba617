/*
 * Command processor for tests that fails on its first run and succeeds on the next by keeping a
 * toggle file between runs. When the file is absent, process creates it and returns 1. When the
 * file is present, process deletes it and returns 0, so successive runs alternate between failure
 * and success.
 */
package org.obbetec.workflow.common.test;

import java.io.File;

import org.obbetec.antware.shared.util.Logger;
import org.obbetec.workflow.common.CommandProcessor;
import org.obbetec.workflow.common.ICommandDispatcher;
import org.obbetec.workflow.mapping.ICommand;

public class ToggleFailureCommandProcessor extends CommandProcessor {
  private static Logger logger = new Logger("org.obbetec.workflow.common.test.ToggleFailureCommandProcessor");
  
  public ToggleFailureCommandProcessor(ICommand command) {
    super(command);
  }
  
  public ToggleFailureCommandProcessor(ICommand command, ICommandDispatcher dispatcher) {
    super(command, dispatcher);
  }
  
  protected int process() throws Throwable {
    int retVal = 1;

    String toggleFileName = null;

    if(command.getParam("file") != null) {
      toggleFileName = (String)command.getParam("file");
    } else {
      /*
       * No file given, so name the toggle file
       * after the command id.
       */
      toggleFileName = Long.toString(command.getID()) + ".toggle";
    }
    
    File file = new File(toggleFileName);

    if(file.exists()) {
      /*
       * We have been run before. Therefore, return 0.
       */
      logger.info("File '" + toggleFileName + "' already exists. Returning success.");
      retVal = 0;
      // Deleting the file resets the toggle, so the next run fails again.
      file.delete();
    } else {
      logger.info("Creating file '" + toggleFileName + "'");
      file.createNewFile();
    }
    
    return retVal;
  }
}
