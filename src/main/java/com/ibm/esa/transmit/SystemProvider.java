package com.ibm.esa.transmit;

import java.util.Dictionary;
import java.util.List;

/**
 * SystemProvider
 *
 * Gets information about the system.
 */

public interface SystemProvider {
	/**
	 *  Return a list of all <b>Dictionary</b> objects that contain the
	 *  system property values.
	 *  
	 * @return Java.util.List
	 */
	public List getSystems();
	
	/**
	 * Return a <b>Dictionary</b> object that contains the system property values
	 * about a particular system.
	 * 
	 * @param systemId
	 * @return java.util.Dictionary
	 */
	public Dictionary getSystem(String systemId);
}
