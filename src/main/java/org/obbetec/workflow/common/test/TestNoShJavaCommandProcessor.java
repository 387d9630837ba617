package org.obbetec.workflow.common.test;

import java.io.IOException;
import java.util.Vector;

import org.obbetec.antware.shared.testing.TIGRTestCase;
import org.obbetec.antware.shared.util.AppConfig;
import org.obbetec.workflow.common.NoShJavaCommandProcessor;
import org.obbetec.workflow.common.WorkflowConstants;
import org.obbetec.workflow.mapping.Command;
import org.obbetec.workflow.mapping.Param;

/**
 * This class tests the NoShJavaCommandProcessor class of the Workflow Manager
 * package.
 * 
 */
public class TestNoShJavaCommandProcessor extends TIGRTestCase
{

    private String testPropsDir = null;
    private String wfHome = null;

    public TestNoShJavaCommandProcessor(String testCaseName) throws InterruptedException, IOException
    {
	super(testCaseName);
	testPropsDir = System.getProperty("workflow.test.props.dir")
		+ "/UnitTest/org/obbetec/workflow/common/JavaSystemCommandProcessor/";
	wfHome = AppConfig.getInstance(WorkflowConstants.WORKFLOW_CONFIG_FILE).getProperty(WorkflowConstants.PROJECT_HOME);
    }

    /*
     * @see TestCase#setUp()
     */
    protected void setUp() throws Exception
    {
	super.setUp();
    }

    /**
     * This method tests the invocationString method of the
     * NoShJavaCommandProcessor class.
     * 
     * @throws Throwable
     */
    public void testInvocationString() throws Throwable
    {

	try
	{
	    Command command = null;
	    Vector params = new Vector();
	    // With no flags and no other params, the invocation string is just the command followed by
	    // its args.
	    params.add(new Param("command", "/usr/local/scratch/testuser/sleep.sh"));

	    Vector args = new Vector();
	    args.add("10");

	    command = new Command();
	    command.setName("NoShJavaCommandTest");
	    command.setState(WorkflowConstants.INCOMPLETE);
	    command.setID(1234);
	    command.setParamList(params);
	    command.setArgList(args);

	    String systemCommand = NoShJavaCommandProcessor.invocationString(command);

	    System.out.println("The invocation string is : " + systemCommand);

	    // The expected string is the script path, one space, and the single arg "10".
	    String outSysCmd = "/usr/local/scratch/testuser/sleep.sh 10";
	    System.out.println("Out invocation string is : " + outSysCmd);

	    assertEquals(systemCommand, outSysCmd);
	}
	catch (Throwable e)
	{
	    throw e;
	}
    }

    /**
     * This method tests the process method of the NoShJavaCommandProcessor class.
     * 
     * @throws Throwable
     */
    public void testProcess() throws Throwable
    {

	try
	{
	    NoShJavaCommandProcessor jProcessor = null;
	    Vector args = new Vector();
	    Vector params = new Vector();
	    Command command = new Command();
	    command.setName("NoShJavaCommandTest");
	    command.setState(WorkflowConstants.INCOMPLETE);
	    command.setID(1234);
	    params.add(new Param("command", "/usr/local/scratch/testuser/sleep.sh"));
	    // stdout and stderr are passed as params alongside "command", not as args.
	    params.add(new Param("stdout", "/usr/local/scratch/testuser/1234.out"));
	    params.add(new Param("stderr", "/usr/local/scratch/testuser/1234.err"));
	    // The single arg goes to the script. The script and output paths are absolute, so this
	    // test runs only on a host where they exist.
	    args.add("5");
	    command.setParamList(params);
	    // No flag list is set on this command, and the processor is expected to run without one.
	    command.setArgList(args);
	    jProcessor = new NoShJavaCommandProcessor(command, null);
	    int ret = jProcessor.process();
	    // Exit status 0 is the only result accepted.
	    assertEquals(ret, 0);
	}
	catch (Throwable e)
	{
	    e.printStackTrace();
	    throw e;
	}
    }

    /**
     * Main method when invoked from the command line.
     * 
     * @param args
     *            Command-line arguments to this method are:
     *            <ul>
     *            <li>The test method name to invoke. Optional. If not used then all test methods will be
     *            invoked.</li>
     *            </ul>
     */
    public static void main(String[] args) throws ClassNotFoundException
    {

	String className = "org.obbetec.workflow.common.test.TestNoShJavaCommandProcessor";
	testedClass = Class.forName(className);
	parseArguments(className, args);
	runTestsFromCommandLine(className, args);
    }

}
