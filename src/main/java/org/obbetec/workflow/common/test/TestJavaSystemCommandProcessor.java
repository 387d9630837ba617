/*
 * Tests JavaSystemCommandProcessor by building Command objects by hand from vectors of params,
 * flags and args, all rooted under the test properties directory. testInvocationString checks the
 * command line assembled from those lists without running it. testProcess then runs two commands
 * in a set order: mkdir creates two nested directory paths under "test", and rm removes that
 * "test" tree. Each run must return 0. A failure in the rm step can leave the created directories
 * behind for the next run.
 */
package org.obbetec.workflow.common.test;

import java.io.IOException;
import java.util.Vector;

import org.obbetec.antware.shared.testing.TIGRTestCase;
import org.obbetec.antware.shared.util.AppConfig;
import org.obbetec.workflow.common.JavaSystemCommandProcessor;
import org.obbetec.workflow.common.WorkflowConstants;
import org.obbetec.workflow.mapping.Command;
import org.obbetec.workflow.mapping.Param;

/**
 * This class tests the JavaSystemCommandProcessor class of the Workflow Manager
 * package.
 * 
 */
public class TestJavaSystemCommandProcessor extends TIGRTestCase
{

    private String testPropsDir = null;
    private String wfHome = null;

    public TestJavaSystemCommandProcessor(String testCaseName)
	    throws InterruptedException, IOException
    {
	super(testCaseName);
	// If the workflow.test.props.dir system property is unset, string concatenation gives a path
	// starting with the text "null", and the mkdir and rm steps act relative to the working
	// directory.
	testPropsDir = System.getProperty("workflow.test.props.dir")
		+ "/UnitTest/org/obbetec/workflow/common/JavaSystemCommandProcessor/";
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
     * This method tests the invocationString method of the
     * JavaSystemCommandProcessor class.
     * 
     * @throws Throwable
     */
    public void testInvocationString() throws Throwable
    {

	try
	{
	    Command command = null;
	    Vector params = new Vector();
	    // The "command" param supplies the executable name. The other params are expected to
	    // appear in the command line as a name followed by its value.
	    params.add(new Param("command", "mkdir"));
	    params.add(new Param("-m", "777"));

	    Vector flags = new Vector();
	    flags.add("-p");
	    Vector args = new Vector();
	    args.add(testPropsDir + "test/test1/test2");
	    args.add(testPropsDir + "test/test3/test4");

	    command = new Command();
	    command.setName("JavaSystemCommandTest");
	    command.setState(WorkflowConstants.INCOMPLETE);
	    command.setID(1234);
	    command.setParamList(params);
	    command.setFlagList(flags);
	    command.setArgList(args);

	    String systemCommand = JavaSystemCommandProcessor
		    .invocationString(command);

	    System.out.println("The invocation string is : " + systemCommand);

	    // The expected string is built in this order: the command value "mkdir", the flag "-p",
	    // the param pair "-m 777", then both args. Each part is separated by a single space.
	    String outSysCmd = "mkdir -p -m 777 " + testPropsDir
		    + "test/test1/test2 " + testPropsDir
		    + "test/test3/test4";
	    System.out.println("Out invocation string is : " + outSysCmd);

	    assertEquals(systemCommand, outSysCmd);
	}
	catch (Throwable e)
	{
	    // Exceptions and errors alike are rethrown, so the test fails on them.
	    throw e;
	}
    }

    /**
     * This method tests the process method of the JavaSystemCommandProcessor
     * class.
     * 
     * @throws Throwable
     */
    public void testProcess() throws Throwable
    {

	try
	{
	    JavaSystemCommandProcessor jProcessor = null;

	    Vector args = new Vector();
	    Vector params = new Vector();
	    Vector flags = new Vector();
	    Command command = null;

	    // For Testing mkdir
	    params.add(new Param("command", "mkdir"));
	    params.add(new Param("-m", "777"));
	    flags.add("-p");
	    args.add(testPropsDir + "test/test1/test2");
	    args.add(testPropsDir + "test/test3/test4");
	    command = new Command();
	    command.setName("JavaSystemCommandTest");
	    command.setState(WorkflowConstants.INCOMPLETE);
	    command.setID(1234);
	    command.setParamList(params);
	    command.setFlagList(flags);
	    command.setArgList(args);

	    // The processor is given null as its second argument. A process result of 0 counts as
	    // success for the mkdir step.
	    jProcessor = new JavaSystemCommandProcessor(command, null);
	    int ret = jProcessor.process();
	    assertEquals(ret, 0);

	    jProcessor = null;
	    args = null;
	    params = null;
	    flags = null;
	    command = null;

	    // Testing rm
	    args = new Vector();
	    // Fresh vectors and a new Command are built here, so the mkdir param, flag and args do not
	    // carry over into the rm invocation.
	    params = new Vector();
	    flags = new Vector();
	    command = new Command();
	    command.setName("JavaSystemCommandTest");
	    command.setState(WorkflowConstants.INCOMPLETE);
	    // The ID 1235 differs from the 1234 used by the mkdir command.
	    command.setID(1235);
	    command.setParamList(params);
	    command.setFlagList(flags);
	    command.setArgList(args);

	    params.add(new Param("command", "rm"));
	    flags.add("-r");
	    flags.add("-f");
	    // The rm step removes the whole "test" directory that mkdir -p created. It must run after
	    // the mkdir step, and -r -f are needed to delete the nested directories.
	    args.add(testPropsDir + "test");
	    jProcessor = new JavaSystemCommandProcessor(command, null);
	    ret = jProcessor.process();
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
     *            <li>The test method name to invoke. Optional. If not used then
     *            all test methods will be invoked.</li>
     *            </ul>
     */
    public static void main(String[] args) throws ClassNotFoundException
    {

	String className = "org.obbetec.workflow.common.test.TestJavaSystemCommandProcessor";
	// The test class is loaded by name into the inherited testedClass field before the arguments
	// are parsed and the tests are run.
	testedClass = Class.forName(className);
	parseArguments(className, args);
	runTestsFromCommandLine(className, args);
    }

}
