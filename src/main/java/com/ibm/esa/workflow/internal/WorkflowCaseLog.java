/*
 * Lazily creates one shared instance that writes plain-text messages to a rotating
 * workflowcase.log in a target directory. getInstance builds it once, using double-checked locking
 * on the volatile instance field. The constructor fills the static logger and file fields that the
 * instance methods then use.
 */
package com.ibm.esa.workflow.internal;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

// workflowcase.log
class WorkflowCaseLog {

	private static Logger workflowCaseLogger = null; // Logger for the workflow case log file
	public final static String copyright = "Licensed Materials - Property of Example Corp., 5722-SSI, 5765-E73, 5639-N89\n\n" //$NON-NLS-1$
			+ "(C) Copyright Example Corp. 2012. All Rights Reserved.\n\n" //$NON-NLS-1$
			+ "US Government Users Restricted Rights - Use, duplication or\n" //$NON-NLS-1$
			+ "disclosure restricted by GSA ADP Schedule Contract with Example Corp."; //$NON-NLS-1$
	
	// WorkflowCase log settings
	private static final String EVENT_LOG_SUFFIX = ".log"; //$NON-NLS-1$
	private static final int MAX_ROLLING_FILES = 2;
	/**
	 * Size limit in bytes per file. With a count of 2, the output rotates between two files, and
	 * the oldest content is dropped once both are full.
	 */
	private static final int MAX_FILE_SIZE = 2048000;

	private static final String LOGFILENAME = "workflowcase"; //$NON-NLS-1$

	private static volatile WorkflowCaseLog workflowCaseInstance = null;
	private static File logFile = null; // workflowcase.log

	/**
	 * Constructor
	 * 
	 * @param logName
	 * @param targetDir
	 *            directory that holds the log file
	 */
	private WorkflowCaseLog(String logName, File targetDir) {
		try {
			workflowCaseLogger = Logger.getLogger(WorkflowCase.class.getName());
			logFile = new File(targetDir, LOGFILENAME + EVENT_LOG_SUFFIX);
			// The final true appends to an existing file instead of truncating it. If this throws,
			// a warning is logged and the instance is still created, with the logger set but no
			// file handler; logFile is already assigned.
			FileHandler handler = new FileHandler(logFile.getAbsolutePath(), MAX_FILE_SIZE, MAX_ROLLING_FILES, true);
			handler.setFormatter(new Formatter() {

				// Writes the raw message with no timestamp, level or parameter substitution; a
				// throwable adds only its message, not its stack trace.
				public String format(LogRecord record) {
					Throwable t = record.getThrown();
					if (t == null)
						return record.getMessage() + "\n"; //$NON-NLS-1$
					else
						return record.getMessage() + " " + t.getMessage() +"\n"; //$NON-NLS-1$ //$NON-NLS-2$
				}
			});
			workflowCaseLogger.addHandler(handler);
		} catch (SecurityException e) {
			com.ibm.esa.transmit.internal.Logger.warn("Exception in WorkflowCaseLog constructor.", e); //$NON-NLS-1$
		} catch (IOException e) {
			com.ibm.esa.transmit.internal.Logger.warn("Exception in WorkflowCaseLog constructor.", e); //$NON-NLS-1$
		}
	}

	public static WorkflowCaseLog getInstance(File targetDir){
		// targetDir counts only on the first call; later calls return the existing instance
		// whatever directory they pass.
		if (workflowCaseInstance == null){
			synchronized (WorkflowCaseLog.class){
				if (workflowCaseInstance == null){
					workflowCaseInstance = new WorkflowCaseLog(LOGFILENAME, targetDir);
				}
			}
		}
		return workflowCaseInstance;
	}

	public File getLogFile(){
		return logFile;
	}
	
	public void logSevere(String msg, Throwable t) {
		workflowCaseLogger.log(Level.SEVERE, msg, t);
	}
	
	public void log(String msg) {
		workflowCaseLogger.log(Level.INFO, msg);
	}
}
