/*
 * Wraps an OSGi Filter that decides whether a dictionary of system properties matches a target.
 * The filter is either given as a string, with each "null" replaced by "*", or built from a
 * dictionary as an AND of one clause per key, where comma-separated values become an OR. Both
 * constructors set the filter through setFilter, and match and getFilterString read it.
 */
package com.ibm.esa.transmit.descriptor;

import com.ibm.esa.transmit.internal.Activator;
import com.ibm.esa.transmit.internal.Logger;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

import org.osgi.framework.Filter;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;

/**
 * Builds an LDAP filter from target attributes and matches system
 * properties against it.
 */
public class TargetSelector {
	
	public final static String copyright = "Licensed Materials - Property of IBM, 5722-SSI, 5765-E73, 5639-N89\n\n" + //
	        "(C) Copyright IBM Corp. 2012. All Rights Reserved.\n\n" + //
	        "US Government Users Restricted Rights - Use, duplication or\n" + //
	        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	private Filter target;
	/**
	 * Counts dictionary entries with a real value, meaning one that is not empty, "*" or "all"; it
	 * stays 0 for the string constructor.
	 */
	private int matchedAttributes;
	private static final String EMPTY = "";
	private static final String SEPERATOR = ",";

	public TargetSelector( String filter) {
		filter=filter.replace("null", "*");
		setFilter( filter );
	}

	/**
	 * Example: {os="a,b", mt="*"} gives "(&(|(os=a)(os=b))(mt=*))" with one matched attribute;
	 * clause order follows the dictionary's enumeration.
	 */
	public TargetSelector( Dictionary targets ) {
		StringBuffer buf = new StringBuffer();
		matchedAttributes = 0;
		buf.append( "(&" );
		Enumeration enu = targets.keys();
		while ( enu.hasMoreElements() ) {
			String key = (String) enu.nextElement();
			String value = (String) targets.get( key );
			if (value != null)
				value = value.trim();
			if ( value != null && value.length() != 0 && !value.equals("*") && !value.equalsIgnoreCase( "all" ) )
				matchedAttributes++;
			buf.append( convert2LDAP( key, value ));
		}
		buf.append( ")" );
		setFilter( buf.toString() );
	}

	public int getMatchedAttributes() {
		return matchedAttributes;
	}

	public boolean match( Dictionary system ) {

		return target.match( system );
	}

	protected void setFilter( String filter ) {
		target = Activator.createFilter( filter );
		Logger.info("adding target:" + target);
	}

	/**
	 * A null key or value adds nothing, and so does a value made only of commas such as ",,",
	 * which split turns into an empty array. The values are not trimmed after splitting.
	 */
	protected static String convert2LDAP( String key, String value) {
		if (key != null && value != null) {
			String[] values = value.split( SEPERATOR );
			if (values.length==0)
				return EMPTY;
			if (values.length == 1)			
				return "(" + key + "=" + value + ")";
			else if (values.length>1) {
				StringBuffer buf = new StringBuffer();
				buf.append( "(|" );
				for (int i=0; i<values.length; i++) 
					buf.append( "(" + key+ "=" + values[i] +")");
				buf.append( ")" );
				return buf.toString();
			} else
				throw new IllegalStateException( "Invalid target selector value: " + key + " " + value );
		}
		return EMPTY;
	}

/**
 * Standalone check that prints whether a sample filter matches a sample dictionary.
 */
public static void main(String[] args) throws InvalidSyntaxException {
	         
	String filterString="(&(*=*))";
	
	Filter filter=FrameworkUtil.createFilter(filterString);
	
	Dictionary dic = new Hashtable();
	dic.put("file_name_pattern","C:\\Program Files\\8832.998.10A67.ServiceableProblems.123030");				
	if (filter.match(dic))
		System.out.println("filter " + filter.toString() + " matches " + dic.toString());
	else
		System.out.println("filter " + filter.toString() + " DOES NOT matches " + dic.toString());		

}

public String getFilterString() {
	return target.toString();
}

}
