/*
 * Combines guards with AND: evaluate asks each guard in array order and stops at the first false,
 * so later guards are not called.
 */
package com.ibm.esa.workflow.internal.definition;

import com.ibm.esa.workflow.IWorkflowCase;
import com.ibm.esa.workflow.definition.IGuard;

public class ComplexGuard implements IGuard {

	IGuard [] guards;
	
	public ComplexGuard(IGuard... guards){
		this.guards = guards;
	}
	
	public boolean evaluate(IWorkflowCase workflowCase) {
		for(IGuard guard : guards){
			if(!guard.evaluate(workflowCase)){
				return false;
			}
		}
		// An empty guard array passes.
		return true;
	}

}
