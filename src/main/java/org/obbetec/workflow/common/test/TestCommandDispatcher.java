package org.obbetec.workflow.common.test;

import java.io.File;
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
	 * commands, each of which creates a file, and checks that every entry
	 * ran and is complete.
	 */
	public void testDispatchSerialAndParallel()
	{
		Command a = touch("a.tmp", 2);
		Command b = touch("b.tmp", 4);
		Command c = touch("c.tmp", 5);
		CommandSet parallel = set("Parallel", 3, WorkflowConstants.PARALLEL, b, c);
		CommandSet serial = set("Serial", 1, WorkflowConstants.SERIAL, a, parallel);
		ICommandDispatcher dispatcher = CommandDispatcherFactory.newInstance("dispatch.xml", null);
		try
		{
			assertEquals(WorkflowConstants.COMPLETE, dispatcher.dispatch(serial));
			assertEquals(WorkflowConstants.COMPLETE, parallel.getState());
			Command[] commands = { a, b, c };
			for (int i = 0; i < commands.length; i++)
			{
				assertEquals(WorkflowConstants.COMPLETE, commands[i].getState());
				assertEquals(0, commands[i].getCommandStatus().getRetValue());
				assertTrue(new File(commands[i].getArgList().get(0).toString()).exists());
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
	 * @return a command that creates the file
	 */
	private Command touch(String file, long id)
	{
		Command command = new Command("RunUnixCommand", id);
		command.initialize();
		Vector params = new Vector();
		params.add(new Param("command", "touch"));
		command.setParamList(params);
		Vector args = new Vector();
		args.add(file);
		command.setArgList(args);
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
