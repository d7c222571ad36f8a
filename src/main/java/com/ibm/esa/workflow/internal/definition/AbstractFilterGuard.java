/*
 * Base for guards that test a property dictionary against an OSGi LDAP filter. The filter string
 * is parsed once in the constructor, and subclasses choose which dictionary to pass to match.
 */
package com.ibm.esa.workflow.internal.definition;

import com.ibm.esa.workflow.definition.IGuard;

import java.util.Dictionary;

import org.osgi.framework.Filter;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;

public abstract class AbstractFilterGuard implements IGuard {

	private Filter filter;

	public AbstractFilterGuard(String filter) throws InvalidSyntaxException {
		super();
		this.filter = FrameworkUtil.createFilter(filter);
	}

	protected boolean match(Dictionary props) {
		
		// A null dictionary counts as no match rather than being handed to the filter.
		if(props == null){
			return false;
		}
		if (filter.match(props)) {
			return true;
		}
		return false;
	}
}
