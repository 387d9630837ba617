/*
 * Builds a command running /bin/sh -c that prints one line to each output stream, with its
 * redirect params under keys of mixed case, and runs it once as the request from
 * CommandUtils.prepareHTCRequest and once through SystemCommandProcessor, then reads both files.
 */
package org.obbetec.workflow.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;
import org.obbetec.htc.request.IRequest;
import org.obbetec.workflow.common.SystemCommandProcessor;
import org.obbetec.workflow.mapping.Command;
import org.obbetec.workflow.mapping.Param;

/**
 * A command's redirects reach the grid request and the local processor
 * whatever the case of their keys, and an append redirect appends.
 */
public class CommandUtilsTest {

	/**
	 * The param keys are taken as given, so each test picks the spelling it checks; the paths are
	 * absolute in a temporary directory.
	 */
	private static Command command(String outKey, File out, String errKey, File err) {
		Vector params = new Vector();
		params.add(new Param("command", "/bin/sh"));
		params.add(new Param(outKey, out.getPath()));
		params.add(new Param(errKey, err.getPath()));
		Vector args = new Vector();
		args.add("-c");
		args.add("echo out; echo err >&2");
		Command command = new Command();
		command.setName("redirects");
		command.setParamList(params);
		command.setArgList(args);
		return command;
	}

	@Test
	public void testRequestRedirects() throws Exception {
		File dir = Files.createTempDirectory("redirects").toFile();
		File out = new File(dir, "out");
		File err = new File(dir, "err");
		// Seeding the error file tells append from overwrite: appending gives old then err,
		// overwriting would give err alone.
		Files.writeString(err.toPath(), "old\n");

		// A capitalised plain key and a lowercase append key.
		IRequest request = CommandUtils.prepareHTCRequest(command("Stdout", out, "stderrappend", err));
		request.submit();
		assertEquals(0, request.waitForFinish());
		assertEquals("out\n", Files.readString(out.toPath()));
		assertEquals("old\nerr\n", Files.readString(err.toPath()));
	}

	@Test
	public void testProcessorRedirects() throws Throwable {
		File dir = Files.createTempDirectory("redirects").toFile();
		File out = new File(dir, "out");
		File err = new File(dir, "err");

		// Upper and mixed case keys, both plain redirects, into files that do not exist yet.
		assertEquals(0, new SystemCommandProcessor(command("STDOUT", out, "Stderr", err), null).process());
		assertEquals("out\n", Files.readString(out.toPath()));
		assertEquals("err\n", Files.readString(err.toPath()));
	}
}
