package com.ibm.esa.transmit;

/**
 * Queue
 *
 * Provides generic queueing facility
 * 
 * 
 */

public interface Queue {
	/**
	 * Add an object to the end of the queue
	 * 
	 * @param object 
	 */
	public void enqueue(Object object);

	/**
	 * Gets and removes the head of this queue, or returns null if this queue is empty.
	 * 
	 * @return first Object on queue or null if queue is empty
	 */
	public Object dequeue();
	
}
