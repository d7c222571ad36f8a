package com.ibm.esa.workflow.process;

import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.IWorkflowCase;
import com.ibm.esa.workflow.definition.IToken;
import com.ibm.esa.workflow.definition.ITransition;

/**
 * This gets information about the workflow process. The workflow process
 * must be irrespective of the token or case id during execution.
 */
public interface IWorkflowProcess {

	/**
	 * Interface fields are implicitly public, static and final, so every implementing class
	 * inherits this constant. As a compile-time constant, the text is copied into each class that
	 * reads it when that class is compiled, so changing it only takes effect once those classes
	 * are recompiled. A same-named field in an implementing class hides this one.
	 */
	public static final String copyright = "Licensed Materials - Property of Example Corp., 5722-SSI, 5765-E73, 5639-N89\n" +
											"\n" +
											"(C) Copyright Example Corp. 2012. All Rights Reserved.\n" +
											"\n" +
											"US Government Users Restricted Rights - Use, duplication or\n" +
											"disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	/**
	 * Returns the next transition(s) after the case has finished.
	 * 
	 * @param workflowCase used to help determine next transition(s)
	 * @return 1 or n transitions (final transition will return an empty array)
	 */
	public ITransition[] nextTransition(IWorkflowCase workflowCase);

	/**
	 * Create a valid start token for this workflow process.
	 * 
	 * @return start token
	 */
	public IToken createStartToken();
	
	/**
	 * Callback method when task has completed successfully or not
	 * 
	 * @param success true if completed successfully, false if not
	 * @param t exception that occurred (typically if success is false)
	 * @param context of task 
	 */
	public void onTaskComplete(boolean success, Throwable t, ICaseContext context);

	/**
	 * Callback method when workflow has completed successfully or not
	 * 
	 * @param success true if completed successfully, false if not
	 * @param t exception that occurred (typically if success is false)
	 * @param context of workflow 
	 */
	public void onWorkflowComplete(boolean success, Throwable t, ICaseContext context);

	/**
	 * @return the name of process for this execution instance
	 */
	public String getWorkflowName();

}
