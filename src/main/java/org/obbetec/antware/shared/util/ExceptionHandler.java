package org.obbetec.antware.shared.util;

/**
 * Reports exceptions in a readable form on standard error.
 */
public class ExceptionHandler {

    private static Logger logger = new Logger("org.obbetec.antware.shared.util.ExceptionHandler");

    /**
     * Prints the message of the exception and of its causes, and the stack
     * trace when debug logging is on.
     */
    public static void handleException(Throwable e) {
        handleException(null, e);
    }

    /**
     * Prints the given message followed by the message of the exception and
     * of its causes, and the stack trace when debug logging is on.
     */
    public static void handleException(String message, Throwable e) {
        String text = buildMessage(e);
        if (message != null) {
            text = message + "\n" + text;
        }
        System.err.println(text);
        if (logger.isDebugEnabled()) {
            e.printStackTrace();
        }
    }

    /**
     * Returns one line per exception in the cause chain, each giving the
     * exception class and its message, e.g.
     * "java.io.IOException: disk full\n  caused by: ...".
     */
    public static String buildMessage(Throwable e) {
        StringBuffer sbuf = new StringBuffer();
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t != e) {
                sbuf.append("\n  caused by: ");
            }
            sbuf.append(t.getClass().getName());
            if (t.getMessage() != null) {
                sbuf.append(": ").append(t.getMessage());
            }
        }
        return sbuf.toString();
    }
}
