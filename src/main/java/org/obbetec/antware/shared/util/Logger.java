package org.obbetec.antware.shared.util;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.SimpleFormatter;

/**
 * A named logger on top of java.util.logging.
 *
 * The level of all loggers is set by the system property
 * "workflow.log.level" (FINEST, FINER, DEBUG, INFO, WARN, or any
 * java.util.logging level name); the default is INFO. DEBUG is FINE and
 * WARN is WARNING. If the system property "workflow.log.file" names a file,
 * the messages are also appended to it. Output goes to standard error.
 */
public class Logger {

    private static final String LEVEL_PROPERTY = "workflow.log.level";
    private static final String FILE_PROPERTY = "workflow.log.file";

    /** The handler writing to the log file, if one was set. */
    private static Handler fileHandler = null;

    /** Castor's loggers, which tell of every mapping load at INFO. */
    private static final java.util.logging.Logger castorLogger =
            java.util.logging.Logger.getLogger("org.exolab.castor");

    static {
        if (System.getProperty("java.util.logging.SimpleFormatter.format") == null) {
            System.setProperty("java.util.logging.SimpleFormatter.format",
            "%1$tF %1$tT %4$s %3$s - %5$s%6$s%n");
        }
        initializeLogging();
    }

    private java.util.logging.Logger logger;
    private String name;

    /**
     * Creates a logger with the given name, usually the name of the class
     * that logs.
     */
    public Logger(String name) {
        this.name = name;
        this.logger = java.util.logging.Logger.getLogger(name);
    }

    /**
     * Sets the level (and log file) of all loggers from the system
     * properties "workflow.log.level" and "workflow.log.file".
     */
    public static synchronized void initializeLogging() {
        String levelName = System.getProperty(LEVEL_PROPERTY, "INFO").trim().toUpperCase();
        Level level;
        if (levelName.equals("DEBUG")) {
            level = Level.FINE;
        } else if (levelName.equals("WARN")) {
            level = Level.WARNING;
        } else {
            try {
                level = Level.parse(levelName);
            } catch (IllegalArgumentException e) {
                level = Level.INFO;
            }
        }

        java.util.logging.Logger root = java.util.logging.Logger.getLogger("");
        if (fileHandler != null) {
            root.removeHandler(fileHandler);
            fileHandler.close();
            fileHandler = null;
        }
        String file = System.getProperty(FILE_PROPERTY);
        if (file != null && file.length() > 0) {
            try {
                fileHandler = new FileHandler(file, true);
                fileHandler.setFormatter(new SimpleFormatter());
                root.addHandler(fileHandler);
            } catch (IOException e) {
                System.err.println("Could not open log file '" + file + "': " + e.getMessage());
            }
        }
        root.setLevel(level);
        castorLogger.setLevel(level.intValue() < Level.INFO.intValue() ? level : Level.WARNING);
        Handler[] handlers = root.getHandlers();
        for (int i = 0; i < handlers.length; i++) {
            handlers[i].setLevel(level);
        }
    }

    public boolean isFinestEnabled() {
        return logger.isLoggable(Level.FINEST);
    }

    public boolean isFinerEnabled() {
        return logger.isLoggable(Level.FINER);
    }

    public boolean isDebugEnabled() {
        return logger.isLoggable(Level.FINE);
    }

    public void finest(Object message) {
        log(Level.FINEST, message);
    }

    public void finer(Object message) {
        log(Level.FINER, message);
    }

    public void debug(Object message) {
        log(Level.FINE, message);
    }

    public void info(Object message) {
        log(Level.INFO, message);
    }

    public void warn(Object message) {
        log(Level.WARNING, message);
    }

    private void log(Level level, Object message) {
        if (logger.isLoggable(level)) {
            logger.logp(level, name, null, String.valueOf(message));
        }
    }
}
