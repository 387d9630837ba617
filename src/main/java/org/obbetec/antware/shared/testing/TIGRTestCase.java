package org.obbetec.antware.shared.testing;

import java.io.File;
import java.lang.reflect.Method;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestResult;
import junit.framework.TestSuite;

/**
 * Base class of the JUnit 3 tests, with helpers to run a test class from
 * the command line.
 */
public class TIGRTestCase extends TestCase {

    /** The test class whose tests suite() collects. */
    protected static Class testedClass;

    public TIGRTestCase(String name) {
        super(name);
    }

    /**
     * Returns a suite of all the test methods of testedClass.
     *
     * It is protected so that JUnit runners, which look for a public
     * suite() method, collect the tests of the class they run rather than
     * of testedClass; a subclass may declare its own public suite().
     */
    protected static Test suite() throws Throwable {
        return new TestSuite(testedClass);
    }

    /**
     * Checks the command-line arguments of a test class: each must name a
     * public test method of the class. Otherwise prints the usage and exits.
     */
    public static void parseArguments(String className, String[] args)
    throws ClassNotFoundException {
        Class c = Class.forName(className);
        for (int i = 0; i < args.length; i++) {
            try {
                c.getMethod(args[i], new Class[0]);
            } catch (NoSuchMethodException e) {
                System.err.println("No test method '" + args[i] + "' in " + className + ".");
                System.err.println("Usage: java " + className + " [testMethod ...]");
                System.exit(2);
            }
        }
    }

    /**
     * Runs the test methods named in args, or all the tests of the class
     * (its public suite() if it has one) when args is empty, with the text
     * test runner, then exits with 0 if all passed and 1 otherwise.
     */
    public static void runTestsFromCommandLine(String className, String[] args)
    throws ClassNotFoundException {
        Class c = Class.forName(className);
        Test test;
        if (args.length > 0) {
            TestSuite suite = new TestSuite(className);
            for (int i = 0; i < args.length; i++) {
                suite.addTest(TestSuite.createTest(c, args[i]));
            }
            test = suite;
        } else {
            try {
                Method suiteMethod = c.getMethod("suite", new Class[0]);
                test = (Test)suiteMethod.invoke(null, new Object[0]);
            } catch (NoSuchMethodException e) {
                test = new TestSuite(c);
            } catch (Exception e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                test = TestSuite.warning("Could not build the suite of " + className + ": " + cause);
            }
        }
        TestResult result = junit.textui.TestRunner.run(test);
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Deletes a file if it exists.
     *
     * @return true if the file was deleted
     */
    public static boolean deleteFile(String name) {
        return new File(name).delete();
    }
}
