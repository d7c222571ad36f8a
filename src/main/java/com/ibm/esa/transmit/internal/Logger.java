/*
 * Static logging facade used across the bundle: each level method writes either through a Log
 * taken from LogFactory or to standard output, depending on whether the TEST system property was
 * present when the class loaded. In normal mode info and debug messages are dropped unless the log
 * has that level enabled, while warn and error are always passed on; in test mode every message is
 * printed whatever its level.
 */
package com.ibm.esa.transmit.internal;

import com.ibm.esa.logging.Log;
import com.ibm.esa.logging.LogFactory;

public class Logger {

    public static final String copyright = Copyright.IBM_COPYRIGHT;
    
    /**
     * Set once, in the static block; only whether the property exists is checked, not its value.
     */
    private static boolean TEST = false;

    /**
     * Stays null in test mode, which is why every method checks TEST before touching it.
     */
    public static Log  logger = null;

    // When the TEST system property is set, messages go to standard output instead of the log
    static {
    	String rs = System.getProperty("TEST");
        if(rs!=null) TEST = true;
        if(!TEST) logger = LogFactory.getLog(Logger.class.getPackage().getName());
    }

    public static void info(String msg) {
    	if(!TEST){
    		if (logger.isInfoEnabled()) {
    			logger.info(msg);
    		}
    	}
        else{
        	System.out.println(msg);
        }
    }

    public static void info(String msg, Throwable throwable) {
    	if(!TEST){
    		if (logger.isInfoEnabled()) {
    			logger.info(msg, throwable);
    		}
    	}
        else {
        	System.out.println(msg);
        	// In test mode the stack trace goes to standard error, after the message has gone to
        	// standard output.
        	throwable.printStackTrace();
        }
    }

    public static void warn(String msg) {
    	if(!TEST){
    		logger.warn(msg);
    	}
        else{
        	System.out.println(msg);
        }
    }

    public static void warn(String msg, Throwable throwable) {
    	if(!TEST){
    		logger.warn(msg, throwable);
    	}
        else{
        	System.out.println(msg);
        	throwable.printStackTrace();
        }
    }

    public static void debug(String msg) {
    	if(!TEST){
    		if (logger.isDebugEnabled()) {
    			logger.debug(msg);
    		}
    	}
        else{
        	System.out.println(msg);
        }
    }

    public static void debug(String msg, Throwable throwable) {
    	if(!TEST){
    		if (logger.isDebugEnabled()) {
    			logger.debug(msg, throwable);
    		}
    	}
        else {
        	System.out.println(msg);
        	throwable.printStackTrace();
        }
    }

    public static void error(String msg) {
    	if(!TEST){
    		logger.error(msg);
    	}
        else{
        	System.out.println(msg);
        }
    }

    public static void error(String msg, Throwable throwable) {
    	if(!TEST){
    		logger.error(msg, throwable);
    	}
        else {
        	System.out.println(msg);
        	throwable.printStackTrace();
        }
    }
}
