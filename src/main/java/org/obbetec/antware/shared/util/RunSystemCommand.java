package org.obbetec.antware.shared.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs a system command and waits for it to end.
 *
 * The command line is split on blanks (no shell: no quoting, globbing or
 * redirection) and the program is looked up on the PATH.
 */
public class RunSystemCommand {

    private static Logger logger = new Logger("org.obbetec.antware.shared.util.RunSystemCommand");

    /**
     * Runs the command, copying its standard output and error to this
     * program's standard output.
     *
     * @throws IOException if the command cannot be started or exits with a
     * non-zero value
     * @throws InterruptedException if interrupted while waiting
     */
    public void runCommand(String command) throws IOException, InterruptedException {
        ProcessBuilder builder = new ProcessBuilder(command.trim().split("\\s+"));
        builder.redirectErrorStream(true);
        run(command, builder);
    }

    /**
     * Runs the command, writing its standard output and error to the given
     * files.
     *
     * @throws IOException if the command cannot be started or exits with a
     * non-zero value
     * @throws InterruptedException if interrupted while waiting
     */
    public void runCommand(String command, String outFile, String errFile)
    throws IOException, InterruptedException {
        ProcessBuilder builder = new ProcessBuilder(command.trim().split("\\s+"));
        builder.redirectOutput(new File(outFile));
        builder.redirectError(new File(errFile));
        run(command, builder);
    }

    private void run(String command, ProcessBuilder builder)
    throws IOException, InterruptedException {
        if (logger.isDebugEnabled()) {
            logger.debug("Running command: " + command);
        }
        Process process = builder.start();
        if (builder.redirectErrorStream()) {
            InputStream out = process.getInputStream();
            out.transferTo(System.out);
            System.out.flush();
        }
        int exitValue = process.waitFor();
        if (exitValue != 0) {
            throw new IOException("The command '" + command + "' exited with value " + exitValue + ".");
        }
    }
}
