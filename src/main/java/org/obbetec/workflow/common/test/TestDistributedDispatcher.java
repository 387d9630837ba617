package org.obbetec.workflow.common.test;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.jdom.JDOMException;
import org.obbetec.antware.shared.testing.TIGRTestCase;
import org.obbetec.antware.shared.util.FileUtils;
import org.obbetec.antware.shared.util.XMLUtils;
import org.obbetec.workflow.common.WorkflowEngine;

/**
 * This class tests the DistributedDispatcher, which is responsible for
 * distributed sequential or parallel dispatching of commands.
 * 
 */
public class TestDistributedDispatcher extends TIGRTestCase
{

    String testPropsDir = null;
    WorkflowEngine engine = null;
    /**
     * These elements hold values that differ from run to run, such as ids, times, hosts and ports,
     * so they are skipped when output is compared with the standard file. TestDistributedProcessor
     * reuses this list, so any change here affects both tests.
     */
    public static String[] ignoreElements = {"id", "gridID", "startTime",
	    "endTime", "message", "dceSpec", "restarted", "host", "port",
	    "version", "lastMarshalTime"};

    public TestDistributedDispatcher(String testCaseName)
    {
	super(testCaseName);
	testPropsDir = System.getProperty("workflow.test.props.dir")
		+ "/UnitTest/org/obbetec/workflow/common/DistributedDispatcher/";
	engine = new WorkflowEngine();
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
	engine = null;
    }

    /**
     * Test Parallel dispatching of commands
     * @throws JDOMException 
     * @throws IOException 
     * @throws FileNotFoundException 
     */
    public void testProcessParallelCommands() throws FileNotFoundException,
	    IOException, JDOMException
    {
	boolean success = true;
	// The instance file is copied so that the original is not altered.
	String instanceFile = "dist_parallel.xml";
	String stdInstanceFile = "dist_parallel_out.xml";
	try
	{
	    // The engine runs on a copy in the working directory, and that copy is compared
	    // afterwards, so the file under the properties directory stays unchanged.
	    FileUtils.copyFile(testPropsDir + instanceFile, instanceFile);
	    String[] args = new String[1];
	    // mainHelper takes command-line style arguments, and "-i=" names the instance file.
	    args[0] = "-i="+instanceFile;

	    success = WorkflowEngine.mainHelper(args);
	    assertTrue(success);

	    // The comparison uses the copy as it stands after the run, against the expected output
	    // file.
	    assertTrue("The instance file \n" + instanceFile
		    + "\ndoes not match standard file\n" + testPropsDir
		    + stdInstanceFile, XMLUtils.compareDocuments(instanceFile,
		    testPropsDir+stdInstanceFile,ignoreElements));
	}
	finally
	{
	    // The copy is deleted even when the run or the comparison fails, so a leftover file cannot
	    // affect the next run.
	    deleteFile(instanceFile);
	}
    }

    /**
     * Test Serial dispatching of commands.
     * @throws JDOMException 
     * @throws IOException 
     * @throws FileNotFoundException 
     */
    public void testProcessSerialCommands() throws FileNotFoundException,
	    IOException, JDOMException
    {
	boolean success = true;

	// The instance file is copied so that the original is not altered.
	String instanceFile = "dist_serial.xml";
	String stdInstanceFile = "dist_serial_out.xml";
	try
	{
	    // As in the parallel test, only the working copy is run and rewritten.
	    FileUtils.copyFile(testPropsDir + instanceFile, instanceFile);
	    String[] args = new String[1];
	    args[0] = "-i="+instanceFile;

	    success = WorkflowEngine.mainHelper(args);
	    assertTrue(success);

	    assertTrue("The instance file \n" + instanceFile
		    + "\ndoes not match standard file\n" + testPropsDir
		    + stdInstanceFile, XMLUtils.compareDocuments(instanceFile,
		    testPropsDir+stdInstanceFile, ignoreElements));

	}
	finally
	{
	    deleteFile(instanceFile);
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

	String className = "org.obbetec.workflow.common.test.TestDistributedDispatcher";
	testedClass = Class.forName(className);
	parseArguments(className, args);
	runTestsFromCommandLine(className, args);
    }

}
