/*
 * Guard that matches the case context's own property dictionary against the filter given at
 * construction; a case with no context fails.
 */
package com.ibm.esa.workflow.internal.definition;

import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.IWorkflowCase;

import org.osgi.framework.InvalidSyntaxException;

public class ContextFilterGuard extends AbstractFilterGuard {

	public ContextFilterGuard(String filter) throws InvalidSyntaxException {
		super(filter);
	}

	public boolean evaluate(IWorkflowCase workflowCase) {
		ICaseContext context = workflowCase.getContext();
		if(context == null){
			return false;
		}
		// Null properties also fail, through the null check in match.
		return match(context.getProperties());
	}

}
