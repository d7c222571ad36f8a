package com.ibm.esa.workflow.internal.definition;

import com.ibm.esa.resource.IResource;
import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.IWorkflowCase;

import org.osgi.framework.InvalidSyntaxException;

public class SystemFilterGuard extends AbstractFilterGuard {

	public SystemFilterGuard(String filter) throws InvalidSyntaxException {
		super(filter);
	}

	public boolean evaluate(IWorkflowCase workflowCase) {
		// The "system" entry of the case context must be an IResource. A case without a context,
		// or a system entry that is missing or has no properties, fails the guard.
		if(workflowCase.getContext() == null){
			return false;
		}
		IResource system = (IResource) workflowCase.getContext().getProperties().get(ICaseContext.SYSTEM);
		if(system != null && system.getProperties() != null){
			return match(system.getProperties());
		}
		return false;
	}

}
