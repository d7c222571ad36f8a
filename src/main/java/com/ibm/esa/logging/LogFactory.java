package com.ibm.esa.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hands out Log instances backed by java.util.logging. The level of every ESA logger is the
 * setting esa.log.level (a java.util.logging level name such as INFO or FINE; INFO when unset or
 * unknown). Called from static initialisers, so nothing here throws or returns null.
 */
public final class LogFactory {

    public static final String LEVEL_PROPERTY = "esa.log.level";

    private LogFactory() {
    }

    public static Log getLog(Class clazz) {
        return getLog(clazz.getName());
    }

    public static Log getLog(String name) {
        Logger logger = Logger.getLogger(name);
        logger.setLevel(getJavaLogLevel());
        return new JavaLog(logger);
    }

    public static Level getJavaLogLevel() {
        try {
            return Level.parse(System.getProperty(LEVEL_PROPERTY, "INFO"));
        } catch (RuntimeException e) {
            return Level.INFO;
        }
    }

    /**
     * debug is FINE, info INFO, warn WARNING and error SEVERE.
     */
    private static final class JavaLog implements Log {

        private final Logger logger;

        JavaLog(Logger logger) {
            this.logger = logger;
        }

        public boolean isDebugEnabled() {
            return logger.isLoggable(Level.FINE);
        }

        public boolean isInfoEnabled() {
            return logger.isLoggable(Level.INFO);
        }

        public void debug(String msg) {
            logger.log(Level.FINE, msg);
        }

        public void debug(String msg, Throwable t) {
            logger.log(Level.FINE, msg, t);
        }

        public void info(String msg) {
            logger.log(Level.INFO, msg);
        }

        public void info(String msg, Throwable t) {
            logger.log(Level.INFO, msg, t);
        }

        public void warn(String msg) {
            logger.log(Level.WARNING, msg);
        }

        public void warn(String msg, Throwable t) {
            logger.log(Level.WARNING, msg, t);
        }

        public void error(String msg) {
            logger.log(Level.SEVERE, msg);
        }

        public void error(String msg, Throwable t) {
            logger.log(Level.SEVERE, msg, t);
        }
    }
}
