package com.ibm.esa.transmit;

/**
 * Processor
 *
 * Processes submitted Objects.
 */

public interface Processor {
	/**
	 * Process the queued Object.
	 * 
	 * @param object
	 */
	public void process(Object object);
	
}
