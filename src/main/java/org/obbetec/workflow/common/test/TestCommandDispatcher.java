package org.obbetec.workflow.common.test;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import org.obbetec.antware.shared.testing.TIGRTestCase;
import org.obbetec.workflow.common.CommandDispatcherFactory;
import org.obbetec.workflow.common.ICommandDispatcher;
import org.obbetec.workflow.common.WorkflowConstants;
import org.obbetec.workflow.mapping.Command;
import org.obbetec.workflow.mapping.CommandSet;
import org.obbetec.workflow.mapping.Param;

/**
 * This class tests the serial and parallel dispatch of commands through the
 * command dispatcher.
 */
public class TestCommandDispatcher extends TIGRTestCase
{

	public TestCommandDispatcher(String testCaseName)
	{
		super(testCaseName);
	}

	/**
	 * Dispatches a serial set holding a command and a parallel set of two
	 * commands that each wait for the other's file, so they complete only
	 * when they run at the same time; every entry must run and complete.
	 */
	public void testDispatchSerialAndParallel()
	{
		Command a = command(2, "touch", "a.tmp");
		Command b = command(4, "sh", "-c", meet("b.tmp", "c.tmp"));
		Command c = command(5, "sh", "-c", meet("c.tmp", "b.tmp"));
		CommandSet parallel = set("Parallel", 3, WorkflowConstants.PARALLEL, b, c);
		CommandSet serial = set("Serial", 1, WorkflowConstants.SERIAL, a, parallel);
		try
		{
			assertEquals(WorkflowConstants.COMPLETE, dispatcher().dispatch(serial));
			assertEquals(WorkflowConstants.COMPLETE, parallel.getState());
			Command[] commands = { a, b, c };
			for (int i = 0; i < commands.length; i++)
			{
				assertEquals(WorkflowConstants.COMPLETE, commands[i].getState());
				assertEquals(0, commands[i].getCommandStatus().getRetValue());
			}
			String[] files = { "a.tmp", "b.tmp", "c.tmp" };
			for (int i = 0; i < files.length; i++)
			{
				assertTrue(new File(files[i]).exists());
			}
		}
		finally
		{
			deleteFile("a.tmp");
			deleteFile("b.tmp");
			deleteFile("c.tmp");
			deleteFile("dispatch.xml.log");
		}
	}

	/**
	 * Dispatches a serial set whose first command fails: the set fails and
	 * its second command does not run.
	 */
	public void testSerialStopsAtFailure()
	{
		Command fail = command(2, "false");
		Command next = command(3, "touch", "d.tmp");
		CommandSet serial = set("Serial", 1, WorkflowConstants.SERIAL, fail, next);
		try
		{
			assertEquals(WorkflowConstants.FAILED, dispatcher().dispatch(serial));
			assertEquals(WorkflowConstants.FAILED, fail.getState());
			assertEquals(WorkflowConstants.INCOMPLETE, next.getState());
			assertFalse(new File("d.tmp").exists());
		}
		finally
		{
			deleteFile("d.tmp");
			deleteFile("dispatch.xml.log");
		}
	}

	/**
	 * @return a dispatcher that writes no instance file
	 */
	private ICommandDispatcher dispatcher()
	{
		return CommandDispatcherFactory.newInstance("dispatch.xml", null);
	}

	/**
	 * @return a shell script that creates the file mine, then waits up to 10
	 *         seconds for the file other and fails if it does not appear
	 */
	private String meet(String mine, String other)
	{
		return "touch " + mine + "; n=0; until [ -e " + other + " ]; do n=$((n+1)); "
				+ "[ $n -gt 100 ] && exit 1; sleep 0.1; done";
	}

	/**
	 * @return a command that runs the program with the args
	 */
	private Command command(long id, String program, String... argList)
	{
		Command command = new Command("RunUnixCommand", id);
		command.initialize();
		Vector params = new Vector();
		params.add(new Param("command", program));
		command.setParamList(params);
		command.setArgList(new Vector(Arrays.asList(argList)));
		return command;
	}

	/**
	 * @return a set of the type holding the two entries
	 */
	private CommandSet set(String name, long id, String type, Object first, Object second)
	{
		CommandSet set = new CommandSet(name, id);
		set.initialize();
		set.setType(type);
		Vector entries = new Vector();
		entries.add(first);
		entries.add(second);
		set.setCommandList(entries);
		return set;
	}

	/**
	 * Main method when invoked from the command line.
	 * 
	 * @param args
	 *            The test method names to invoke. Optional. If not used
	 *            then all test methods will be invoked.
	 */
	public static void main(String[] args) throws ClassNotFoundException
	{
		String className = "org.obbetec.workflow.common.test.TestCommandDispatcher";
		testedClass = Class.forName(className);
		parseArguments(className, args);
		runTestsFromCommandLine(className, args);
	}
}
