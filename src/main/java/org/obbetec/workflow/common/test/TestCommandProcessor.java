package org.obbetec.workflow.common.test;

import java.io.IOException;

import org.obbetec.antware.shared.command.events.CommandAdapter;
import org.obbetec.antware.shared.command.events.FinishEvent;
import org.obbetec.antware.shared.command.events.InterruptEvent;
import org.obbetec.antware.shared.command.events.StartEvent;
import org.obbetec.antware.shared.testing.TIGRTestCase;
import org.obbetec.antware.shared.util.AppConfig;
import org.obbetec.workflow.common.CommandProcessor;
import org.obbetec.workflow.common.WorkflowConstants;
import org.obbetec.workflow.mapping.Command;

/**
 * This class tests the CommandProcessor class of the Workflow Manager package.
 * 
 */
public class TestCommandProcessor extends TIGRTestCase
{

    private String testPropsDir = null;
    private String wfHome = null;

    public TestCommandProcessor(String testCaseName)
	    throws InterruptedException, IOException
    {
	super(testCaseName);
	// If the system property is not set, concatenation produces the text "null" as the prefix, and
	// every fixture path built from it is wrong.
	testPropsDir = System.getProperty("workflow.test.props.dir")
		+ "/UnitTest/org/obbetec/workflow/common/CommandProcessor/";
	// The project home comes from the shared workflow configuration file, not from a file under
	// the test properties directory.
	wfHome = AppConfig.getInstance(
		WorkflowConstants.WORKFLOW_CONFIG_FILE).getProperty(
		WorkflowConstants.PROJECT_HOME);
    }

    /*
     * @see TestCase#setUp()
     */
    protected void setUp() throws Exception
    {
	super.setUp();
    }

    /**
     * This method tests the process and interrupt methods of the
     * CommandProcessor class. The command is created and executed in a separate
     * thread of control and then interrupted.
     * 
     * @throws ClassNotFoundException
     * @throws IllegalAccessException
     * @throws InstantiationException
     */
    public void testExecuteCommandAndInterrupt() throws InstantiationException,
	    IllegalAccessException, ClassNotFoundException
    {
	System.err
		.println("Testing command processor (testExecuteCommandAndInterrupt)...");
	Command command = new Command();
	command.initialize();
	command.setName("Test Command");
	command.setState(WorkflowConstants.INCOMPLETE);
	command.setID(1234);
	command.addStatusListener(new EventHandler());
	CommandProcessor processor = new CommandProcessor(command);
	// The processor runs on its own thread so that this thread can interrupt it while it is still
	// running.
	new Thread(processor).start();
	try
	{
	    // The pause gives the processor time to start and fire its start event before the
	    // interrupt is sent.
	    Thread.sleep(1000);
	}
	catch (InterruptedException e)
	{}
	// This test makes no assertions; the outcome shows only in the events the handler prints.
	processor.interruptProcess();
	try
	{
	    // The second pause lets the interrupt event reach the listener before the test method
	    // returns.
	    Thread.sleep(1000);
	}
	catch (InterruptedException e)
	{}
    }

    /**
     * This method tests the process method of the CommandProcessor class. The
     * process is run in a separate thread and the test waits for that thread
     * to finish.
     * 
     * @throws ClassNotFoundException
     * @throws IllegalAccessException
     * @throws InstantiationException
     */
    public void testExecuteCommand() throws InstantiationException,
	    IllegalAccessException, ClassNotFoundException
    {
	Command command = new Command();
	command.setName("Test Command");
	command.setState(WorkflowConstants.INCOMPLETE);
	command.setID(1234);
	command.addStatusListener(new EventHandler());
	CommandProcessor processor = new CommandProcessor(command);
	Thread t = new Thread(processor);
	t.start();
	try
	{
	    // join() waits for the processor to finish so that its events print before the test
	    // returns. An interrupt of this thread ends the wait silently.
	    t.join();
	}
	catch (InterruptedException e1)
	{}

    }

    /**
     * This is a sample event handler.
     */
    public class EventHandler extends CommandAdapter
    {
	/**
	 * Each callback only prints the event it receives; nothing is asserted here.
	 */
	public void commandFinished(FinishEvent p_event)
	{
	    System.out.println(p_event);
	}

	public void commandStarted(StartEvent p_event)
	{
	    System.out.println(p_event);
	}

	public void commandInterrupted(InterruptEvent p_event)
	{
	    System.out.println(p_event);
	}
    }

    /**
     * Main method when invoked from the command line.
     * 
     * @param args
     *            Command-line arguments to this method are:
     *            <ul>
     *            <li>The test method name to invoke. Optional. If not used then
     *            all test methods will be invoked.</li>
     *            </ul>
     */
    public static void main(String[] args) throws ClassNotFoundException
    {

	String className = "org.obbetec.workflow.common.test.TestCommandProcessor";
	// The class is loaded by its name string, so that string must match this class's fully
	// qualified name.
	testedClass = Class.forName(className);
	parseArguments(className, args);
	runTestsFromCommandLine(className, args);
    }
}
