/*
 * Configures java.util.logging for the program: setupLogging attaches a file handler to one named
 * logger, stopLogging detaches and closes it, and helpers map level names to Level objects,
 * redirect System.err to a file and write exception stack traces at SEVERE. The current logger and
 * handler are static volatile fields shared by all callers. setupLogging calls stopLogging first,
 * so the previous handler is detached and closed before a new file is opened.
 */
package de.fenbebex.tools;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class LoggingManager {

    /**
     * Order of the level choices; LEVEL_NAMES holds the localized name of each entry at the same
     * index, so a position in one array maps to the other.
     */
    private static Level[] levels = { Level.OFF, Level.SEVERE, Level.WARNING, Level.FINE, Level.FINER, Level.FINEST, Level.CONFIG, Level.INFO, Level.ALL, };
    public final static String[] LEVEL_NAMES = new String[levels.length];

    static {
        for (int i = 0; i < levels.length; i++) {
            LEVEL_NAMES[i] = levels[i].getLocalizedName();
        }
    }

    private static volatile Logger logger = null;

    private static volatile Handler handler = null;

    private LoggingManager() {
        super();
    }

    public static void stopLogging() {
        if (handler != null) {
            if (logger != null) {
                logger.removeHandler(handler);
            }
            handler.close();
            handler = null;
        }
        logger = null;
    }

    public static void setupLogging(String filename, Level level, String scope) {
        stopLogging();
        logger = Logger.getLogger(scope);
        try {
            // The second argument opens the file in append mode, so earlier log output is kept.
            handler = new FileHandler(filename, true);
            handler.setFormatter(new SimpleFormatter());
            logger.addHandler(handler);
            // The level is set on both logger and handler, since each filters records on its own.
            logger.setLevel(level);
            handler.setLevel(level);
        } catch (IOException e) {
            // The handler is still null here, because stopLogging cleared it and the constructor
            // threw, so a later stopLogging has nothing to close.
            logger = null;
            e.printStackTrace();
        }
    }

    public static String[] getLogLevelNames() {
        return LEVEL_NAMES;
    }

    /**
     * Sends System.err to the end of the given file (autoflush); on failure System.err stays.
     */
    public static void redirectStandardError(String filename) {
        try {
            System.setErr(new PrintStream(new FileOutputStream(filename, true), true, StandardCharsets.UTF_8));
        } catch (IOException e) {
            logException(LoggingManager.class, e);
        }
    }

    public static Level getLogLevelFromName(String name) {
        for (Level level : levels) {
            if (level.getName().equals(name)) {
                return level;
            }
        }
        // An unknown or null name falls back to OFF, so a bad setting turns logging off rather
        // than failing.
        return Level.OFF;
    }

    public static Level getLogLevelFromLocalizedName(String name) {
        for (Level level : levels) {
            if (level.getLocalizedName().equals(name)) {
                return level;
            }
        }
        return Level.OFF;
    }

    /**
     * Builds one message from the exception class and source class, the exception message (the
     * text "null" when it has none) and each stack frame on its own tab-indented line, then logs
     * it at SEVERE to the logger named after the source class.
     */
    public static void logException(Class<?> sourceClass, Throwable exception) {
        Logger logger = Logger.getLogger(sourceClass.getName());
        StackTraceElement st[] = exception.getStackTrace();
        String res = exception.getClass().getName() + " thrown in " + sourceClass.getName() + ":\n";
        StringBuilder stackTrace = new StringBuilder(res);
        stackTrace.append(exception.getMessage());
        stackTrace.append('\n');
        for (StackTraceElement ste : st) {
            stackTrace.append('\t');
            stackTrace.append(ste.toString());
            stackTrace.append('\n');
        }
        logger.severe(stackTrace.toString());
    }

}
