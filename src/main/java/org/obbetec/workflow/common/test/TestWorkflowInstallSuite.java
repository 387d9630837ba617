package org.obbetec.workflow.common.test;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.obbetec.antware.shared.testing.TIGRTestCase;
import org.obbetec.antware.shared.util.Logger;
import org.obbetec.antware.shared.util.test.TestIniReader;

/**
 * Suite of the common workflow tests run at install time
 */
public class TestWorkflowInstallSuite extends TIGRTestCase {
    /** logging class */
    private static Logger logger;

    /**
     * Constructor passes test case name to the parent class
     * @param p_testName the name of the test
     */
    public TestWorkflowInstallSuite(String p_testName) {
        super(p_testName);
    }

    /**
     * This is where the test case is initialized
     * @throws Exception when there is an error during initialization
     */
    protected void setUp() throws Exception {
        super.setUp();
    }

    /**
     * This is where the test case is destroyed
     * @throws Exception when there is an error during destruction
     */
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Returns the suite of tests being tested
     * @throws Throwable  if there is an error creating the test suite
     * @return the test suite
     */
    public static Test suite() throws Throwable {  
        // Set up the test case to test all of the common tests for
        // common classes or install methods.
        TestSuite suite = new TestSuite();
        String className = null;

        // common
        className = "org.obbetec.antware.shared.util.test.TestIniReader";
        // Class.forName throws ClassNotFoundException when the named class is missing from the
        // classpath, so suite() stops before any test is added. Each assignment to testedClass
        // replaces the previous one, so after suite() returns it holds the last class loaded.
        testedClass = Class.forName(className);
        suite.addTest(TestIniReader.suite());

        className = "org.obbetec.workflow.common.test.TestWorkflowInstanceBuilder";
        testedClass = Class.forName(className);
        suite.addTest(TestWorkflowInstanceBuilder.suite());

        className = "org.obbetec.workflow.common.test.TestWorkflowInstanceHelper";
        testedClass = Class.forName(className);
        suite.addTest(TestWorkflowInstanceHelper.suite());

        className = "org.obbetec.workflow.common.test.TestCommandProcessorFactory";
        testedClass = Class.forName(className);
        suite.addTest(TestCommandProcessorFactory.suite());

        className = "org.obbetec.workflow.common.test.TestDistributedProcessor";
        testedClass = Class.forName(className);
        suite.addTest(TestDistributedProcessor.suite());

        className = "org.obbetec.workflow.common.test.TestDistributedDispatcher";
        testedClass = Class.forName(className);
        suite.addTest(TestDistributedDispatcher.suite());

        className = "org.obbetec.workflow.common.test.TestCommandProcessor";
        testedClass = Class.forName(className);
        suite.addTest(TestCommandProcessor.suite());

        className = "org.obbetec.workflow.common.test.TestCommandDispatcher";
        testedClass = Class.forName(className);
        suite.addTest(TestCommandDispatcher.suite());

        className = "org.obbetec.workflow.common.test.TestSimpleSerialRestart";
        testedClass = Class.forName(className);
        suite.addTest(TestSimpleSerialRestart.suite());
        
        className = "org.obbetec.workflow.common.test.TestSimpleParallelRestart";
        testedClass = Class.forName(className);
        suite.addTest(TestSimpleParallelRestart.suite());
        
        className = "org.obbetec.workflow.common.test.TestRemoteSerialRestart";
        testedClass = Class.forName(className);
        suite.addTest(TestRemoteSerialRestart.suite());
      
        return suite;
    }

    /**
     * goes through all the methods in this class and tests them
     * logging results to stdout
     *
     * @param args to operate on
     * @throws ClassNotFoundException if class TestWorkflowInstallSuite does not exist
     */
    public static void main(String[] args) throws ClassNotFoundException {
        // Logging is initialized before the Logger below is created. The static logger is set only
        // here, so it stays null when the suite is built through suite() alone.
        Logger.initializeLogging();
        String className = "org.obbetec.workflow.common.test.TestWorkflowInstallSuite";
        logger = new Logger(className);
        // This sets testedClass to the suite class itself before parseArguments and
        // runTestsFromCommandLine get the same name.
        testedClass = Class.forName(className);
        parseArguments(className, args);
        // run methods starting  with test from command line
        runTestsFromCommandLine(className, args);
    }
}
