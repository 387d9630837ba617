package org.obbetec.workflow.common.test;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Runs the install suite, and the install-time test classes it does not
 * load, under the build's test run.
 */
public class InstallSuiteTest {

	public static Test suite() throws Throwable {
		TestSuite suite = new TestSuite();
		suite.addTest(TestWorkflowInstallSuite.suite());
		suite.addTestSuite(TestJavaSystemCommandProcessor.class);
		suite.addTestSuite(TestNoShJavaCommandProcessor.class);
		suite.addTestSuite(TestWorkflowModifier.class);
		return suite;
	}
}
