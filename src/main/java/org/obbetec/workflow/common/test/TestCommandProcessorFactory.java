package org.obbetec.workflow.common.test;

import java.io.IOException;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.obbetec.antware.shared.exceptions.ProcessorNotFoundException;
import org.obbetec.antware.shared.testing.TIGRTestCase;
import org.obbetec.antware.shared.util.AppConfig;
import org.obbetec.workflow.common.CommandProcessor;
import org.obbetec.workflow.common.CommandProcessorFactory;
import org.obbetec.workflow.common.WorkflowConstants;
import org.obbetec.workflow.mapping.Command;
import org.obbetec.workflow.mapping.ICommand;

/**
 * This is a test class for the <code>CommandProcessorFactory</code> class.
 * 
 */
public class TestCommandProcessorFactory extends TIGRTestCase
{

    private String wfHome = null;
    private String testPropsDir = null;

    /**
     * Constructor
     * 
     */
    public TestCommandProcessorFactory(String testCaseName)
	    throws InterruptedException, IOException
    {
	super(testCaseName);
	testPropsDir = System.getProperty("workflow.test.props.dir")
		+ "/UnitTest/org/obbetec/workflow/common/CommandProcessorFactory/";
	// Unlike the other tests in this package, the configuration is read from a workflow.config
	// file in this test's own properties directory.
	wfHome = AppConfig.getInstance(
		testPropsDir + "workflow.config").getProperty(
		WorkflowConstants.PROJECT_HOME);
    }

    /*
     * @see TestCase#setUp()
     */
    protected void setUp() throws Exception
    {
	super.setUp();
    }

    /*
     * @see TestCase#tearDown()
     */
    protected void tearDown() throws Exception
    {
	super.tearDown();
    }

    /**
     * Test method for newInstance().
     */
    public void testNewInstance() throws ProcessorNotFoundException
    {

	ICommand cmd = null;
	CommandProcessor processor = null;

	// a mapped command gets the system command processor
	cmd = new Command("RunPerlUnixCommand", 1);
	// The class is compared by exact name, so a subclass of SystemCommandProcessor would fail this
	// assertion.
	processor = CommandProcessorFactory.newInstance(cmd);
	assertEquals(
		"org.obbetec.workflow.common.SystemCommandProcessor",
		processor.getClass().getName());

	cmd = null;
	processor = null;

	// an unmapped command should throw an exception
	cmd = new Command("unknownCommand", 4);
	// The type is set explicitly to a value with no processor mapping, so newInstance is expected
	// to throw.
	cmd.setType("unknownCommand");
	try
	{
	    // Reaching fail() means a processor was returned for an unmapped type. The expected
	    // ProcessorNotFoundException is caught and ignored, which is the passing path.
	    processor = CommandProcessorFactory.newInstance(cmd);
	    fail("Though the " + cmd
		    + " doesn't have a mapping Processor, "
		    + "getting new a Processor instance succeded.");
	}
	catch (ProcessorNotFoundException pne)
	{}
    }

    /**
     * Main method to return suite of unit tests to TestRunner.
     * 
     * @return TestSuite
     */
    public static Test suite()
    {
	// The suite is built by reflection from this class's public test methods.
	TestSuite suite = new TestSuite(TestCommandProcessorFactory.class);
	return suite;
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

	String className = "org.obbetec.workflow.common.test.TestCommandProcessorFactory";
	testedClass = Class.forName(className);
	parseArguments(className, args);
	runTestsFromCommandLine(className, args);
    }
}
