/*
 * Appends text to files through output streams kept open in a static table keyed by file name.
 * Repeated writes to one name reuse a single stream until closeFile closes it and drops it from
 * the table.
 */
package org.obbetec.workflow.common.test;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import org.obbetec.antware.shared.util.Logger;

public class WriteToFile {
    /**
     * Hashtable methods are synchronized, but the check and the put in writeMessage are two
     * separate calls.
     */
    private static Hashtable<String, FileOutputStream> fileHandles = new Hashtable<>();
    private static Logger
        logger = new Logger("org.obbetec.workflow.common.test.WriteToFile");

    public WriteToFile() {}

    public static void writeMessage(String pFileName, String pMessage)
        throws FileNotFoundException, IOException {
        if (logger.isFinerEnabled())
            logger.finer("Write requested to file " + pFileName);
        FileOutputStream out = null;
        if (fileHandles.containsKey(pFileName))
            out = fileHandles.get(pFileName);
        else {
            // Opened in append mode, so existing contents stay and a write after closeFile adds to
            // the end.
            out = new FileOutputStream(pFileName, true);
            fileHandles.put(pFileName, out);
        }

        // Encoded with the platform default charset and flushed after every write, so the text is
        // on disk before the method returns.
        out.write(pMessage.getBytes());
        out.flush();
    }

    /**
     * A name not in the table is ignored.
     */
    public static void closeFile(String pFileName) throws IOException {
        if (fileHandles.containsKey(pFileName)) {
            fileHandles.get(pFileName).close();
            fileHandles.remove(pFileName);
        }
    }
}
