/*
 * Typed view over another case context's property Dictionary: every getter and setter reads or
 * writes that same Dictionary under the ICaseContext key names, so writes land in the object the
 * wrapped context returned. S is the content type and T the report type; the casts are unchecked,
 * so a value of another type stored under a key only fails where the caller uses it.
 */
package com.ibm.esa.workflow;

import com.ibm.esa.resource.IResource;

import java.io.Serializable;
import java.util.Dictionary;

public class ReportContext<S, T> implements ICaseContext, Serializable {
	
	public static final String copyright = "Licensed Materials - Property of IBM, 5722-SSI, 5765-E73, 5639-N89\n\n" + //$NON-NLS-1$
	"(C) Copyright IBM Corp. 2012. All Rights Reserved.\n\n" + //$NON-NLS-1$
	"US Government Users Restricted Rights - Use, duplication or\n" + //$NON-NLS-1$
	"disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

	
	private static final long serialVersionUID = 8079803768591305816L;
	
	private Dictionary props;
	private ICaseContext context;
	
	/**
	 * Keeps the Dictionary the wrapped context returns rather than building a new one; a null
	 * context throws NullPointerException here.
	 */
	public ReportContext(ICaseContext context) {
		this.context = context;
		props = context.getProperties();
	}
	public S getContent() {
		return (S) props.get(ICaseContext.CONTENT);
	}
	
	public void setContent(S content) {
		props.put(ICaseContext.CONTENT, content);
	}
	
	public T getReport() {
		return (T) props.get(ICaseContext.REPORT);
	}

	
	public IResource getSystem() {
		return (IResource) props.get(ICaseContext.SYSTEM);
	}
	
	public void setSystem(IResource system) {
		props.put(ICaseContext.SYSTEM, system);
	}
	
	/**
	 * Returns null when no system is set, when the system has no properties, or when there is no
	 * "system.id" entry; a non-String value under that key throws ClassCastException.
	 */
	public String getSystemId() {
		String id = null;
		IResource system = getSystem();
		Dictionary sysProps = system != null ? system.getProperties() : null;
		if (sysProps != null) {
			id = (String)sysProps.get("system.id");
		}
		return id;
	}
	public void setReport(T report) {
		props.put(ICaseContext.REPORT, report);		
	}

	public Dictionary getProperties() {
		return props;
	}
	
	public String getId() {
		return (String) props.get(ICaseContext.ID);
	}

	public void setId(String id) {
		props.put(ICaseContext.ID, id);		
	}

	public Action getAction() {
		return (Action)props.get(ICaseContext.ACTION);
	}

	public void setAction(Action action) {
		props.put(ICaseContext.ACTION, action);
	}
}
