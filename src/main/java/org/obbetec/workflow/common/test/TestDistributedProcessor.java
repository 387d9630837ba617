package org.obbetec.workflow.common.test;

import junitx.util.PrivateAccessor;

import org.obbetec.antware.shared.command.events.CommandAdapter;
import org.obbetec.antware.shared.command.events.StartEvent;
import org.obbetec.antware.shared.testing.TIGRTestCase;
import org.obbetec.antware.shared.util.AppConfig;
import org.obbetec.antware.shared.util.FileUtils;
import org.obbetec.antware.shared.util.Logger;
import org.obbetec.antware.shared.util.SGEStatusUtils;
import org.obbetec.antware.shared.util.XMLUtils;
import org.obbetec.htc.request.IRequest;
import org.obbetec.workflow.common.CommandDispatcherFactory;
import org.obbetec.workflow.common.DistributedProcessor;
import org.obbetec.workflow.common.ICommandDispatcher;
import org.obbetec.workflow.common.WorkflowConstants;
import org.obbetec.workflow.common.WorkflowEngine;
import org.obbetec.workflow.common.WorkflowInstanceHelper;
import org.obbetec.workflow.mapping.CommandSetRoot;
import org.obbetec.workflow.mapping.ICommand;
import org.obbetec.workflow.mapping.ICommandSet;

/**
 * This test class tests the DistributedProcessor class with various DCE
 * specifications. It also tests the start event that is fired by the process
 * method of the DistributedProcessor class.
 * 
 */
public class TestDistributedProcessor extends TIGRTestCase
{

    private static Logger logger = new Logger(
	    "org.obbetec.workflow.common.TestDistributedProcessor");

    String testPropsDir = null;
    String wfHome = null;
    ICommand command = null;
    ICommandDispatcher dispatcher = null;
    /**
     * Only the start event handler sets this field, and it is read after process() returns. It
     * stays null if no start event arrives.
     */
    String execHost = null;
    String opSys = null;

    /**
     * @param testCaseName
     */
    public TestDistributedProcessor(String testCaseName)
    {
	super(testCaseName);
	testPropsDir = System.getProperty("workflow.test.props.dir")
		+ "/UnitTest/org/obbetec/workflow/common/DistributedProcessor/";
	wfHome = AppConfig.getInstance(WorkflowConstants.WORKFLOW_CONFIG_FILE)
		.getProperty(WorkflowConstants.PROJECT_HOME);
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
     * This method tests the process method of DistributedProcessor class. For
     * this a serial distributed command is dispatched by the workflow engine
     * and the resulting instance file is compared with a standard file.
     * 
     * @throws Exception
     */
    public void testProcess() throws Exception
    {
	if (logger.isFinerEnabled())
	{
	    logger.finer("Testing distributed processor (testProcess)...");
	}
	boolean success = true;
	String instanceFile = "serial_dist_commands.xml";
	String stdInstanceFile = "serial_dist_commands_out.xml";
	try
	{
	    FileUtils.copyFile(testPropsDir + instanceFile, instanceFile);
	    // The helper scripts are copied next to the instance file and are removed in the finally
	    // block along with it.
	    FileUtils.copyFile(testPropsDir + "test.sh", "test.sh");
	    FileUtils.copyFile(testPropsDir + "test_ls.pl", "test_ls.pl");
	    String[] args = new String[1];
	    args[0] = "-i="+instanceFile;

	    // The arguments have the same command-line form used by the dispatcher tests.
	    success = WorkflowEngine.mainHelper(args);
	    assertTrue(success);
	    if (!success)
	    {
		logger.debug(" Test failed!");
	    }

	    // Run-dependent elements are skipped using the dispatcher test's shared ignore list.
	    assertTrue("The instance file \n" + instanceFile
		    + "\ndoes not match standard file\n" + testPropsDir
		    + stdInstanceFile, XMLUtils.compareDocuments(instanceFile,
		    testPropsDir+stdInstanceFile,
		    TestDistributedDispatcher.ignoreElements));
	}
	finally
	{
	    deleteFile(instanceFile);
	    deleteFile("test.sh");
	    deleteFile("test_ls.pl");
	}
    }

    /**
     * This method tests the process method of DistributedProcessor class with
     * various DCE specifications. It tests if the OS of the host on which the
     * command gets processed matches the OS as required in the DCE
     * specifications.
     * 
     * @throws Throwable
     * 
     */
    public void testDCESpecifications() throws Throwable
    {
	if (logger.isFinerEnabled())
	{
	    logger
		    .finer("Testing distributed processor (testDCESpecifications)...");
	}
	boolean success = false;
	String instanceFile = "dce_spec_test.xml";
	try
	{
	    FileUtils.copyFile(testPropsDir + instanceFile, instanceFile);
	    // The instance is unmarshalled only to reach its first command. The dispatcher is built
	    // separately from the same file.
	    CommandSetRoot root = WorkflowInstanceHelper.unmarshal(instanceFile,
		    WorkflowConstants.MAPPINGS_FILE);

	    ICommandSet topSet = root.getCommandSet();

	    this.dispatcher = CommandDispatcherFactory
		    .newInstance(instanceFile, null);
	    // Only the first command of the top-level set is processed. An empty command list makes
	    // get(0) throw.
	    this.command = (ICommand) topSet.getCommandList().get(0);
	    DistributedProcessor dProcessor = new DistributedProcessor(
		    this.command, this.dispatcher);
	    // Without this adapter, execHost is never set and the OS lookup below has no host to
	    // query.
	    dProcessor.setAdapter(new TestHTCRequestEventsHandler());

	    // Invoke the private method process;
	    Class[] types = new Class[0];
	    Object[] args = new Object[0];
	    int retValue = ((Integer) PrivateAccessor.invoke(dProcessor,
		    "process", types, args)).intValue();

	    logger
		    .debug("Invoking process method complete. The Command was run on "
			    + execHost);

	    // This asks for the ARCH value of the host that actually ran the command.
	    String opsys = SGEStatusUtils.getMachineInfo(execHost, "ARCH");

	    logger.debug("The execution host OS is " + opsys);
	    // The prefixes are matched case-sensitively, so only the spellings listed here pass. Any
	    // other value leaves success false and the test fails.
	    if (opsys.startsWith("Linux") || opsys.startsWith("LINUX")
		    || opsys.startsWith("Solaris")
		    || opsys.startsWith("SOLARIS") || opsys.startsWith("lx26")
		    || opsys.startsWith("sol"))
	    {
		success = true;
	    }
	    assertTrue(success);
	}
	finally
	{
	    deleteFile(instanceFile);
	}
    }

    /**
     * <code>TestHTCRequestEventsHandler</code> listens for the start event
     * fired by the DistributedProcessor through an
     * <code>org.obbetec.htc.request.IRequest</code> object and records the
     * execution host.
     * 
     */
    class TestHTCRequestEventsHandler extends CommandAdapter
    {

	/**
	 * The event source is cast to IRequest, so a start event from any other kind of source throws
	 * ClassCastException.
	 */
	public synchronized void commandStarted(StartEvent p_event)
	{

	    IRequest srcHtcReq = (IRequest) p_event.getSource();
	    if (logger.isDebugEnabled())
	    {
		logger
			.info("Received Start Event for " + command
				+ "with request id " + p_event.getCommandID());
	    }
	    command.getDCESpecification();

	    // The host recorded here is the one whose OS testDCESpecifications checks.
	    execHost = p_event.getMachine(); 

	    if (logger.isDebugEnabled())
	    { 
	logger.info("The execution host for " + command
			+ " is " + p_event.getMachine());
	    }
	    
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

	String className = "org.obbetec.workflow.common.test.TestDistributedProcessor";
	testedClass = Class.forName(className);
	parseArguments(className, args);
	runTestsFromCommandLine(className, args);
    }

}
