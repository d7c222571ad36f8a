package com.ibm.esa.transmit.descriptor;

import com.ibm.esa.resource.IResource;
import com.ibm.esa.workflow.ICaseContext;

import java.util.Dictionary;

/**
 * Returns a Descriptor of a given type, looked up from a resource, a property dictionary or a case
 * context, with an optional name.
 */
public interface IDescriptorSelector {

	public final static String copyright = "Licensed Materials - Property of IBM, 5722-SSI, 5765-E73, 5639-N89\n\n" + //
	        "(C) Copyright IBM Corp. 2012. All Rights Reserved.\n\n" + //
	        "US Government Users Restricted Rights - Use, duplication or\n" + //
	        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	

	public Descriptor getDescriptor( String type, IResource resource );

	public Descriptor getDescriptor( String type, Dictionary properties );

	public Descriptor getDescriptor( String type, ICaseContext context );

	public Descriptor getDescriptor( String type, Dictionary properties, String name );

	public Descriptor getDescriptor( String type, IResource resource, String name );
}
