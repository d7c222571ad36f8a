package com.ibm.esa.transmit;

/**
 * Dispatcher
 * 
 * Dispatches queued Objects.
 */

public interface QueueDispatcher{
	/**
	 * Called when a Queue is added.
	 * 
	 * @param service The Queue
	 */
	public void addingQueue(Queue service);
	
	
	/**
	 * Called when a Queue is removed.
	 * 
	 * @param service The Queue
	 */
	public void removingQueue(Queue service);

}
