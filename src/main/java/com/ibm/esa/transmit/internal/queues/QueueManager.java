/*
 * Owns the single transmit queue. It publishes the queue as the Queue service and hands it to
 * every QueueDispatcher service, through tracker callbacks when dispatchers come and go. The
 * ProcessorManager thread that drains the queue works on the same object. stop undoes these steps
 * in reverse: first the thread, then the dispatchers, then the service registration.
 */
package com.ibm.esa.transmit.internal.queues;

import com.ibm.esa.transmit.Queue;
import com.ibm.esa.transmit.QueueDispatcher;
import com.ibm.esa.transmit.internal.TransmitManager;
import com.ibm.esa.transmit.internal.processors.ProcessorManager;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * Owns the transmit queue: registers it as the Queue service, hands it to every QueueDispatcher
 * service, and runs the ProcessorManager thread that drains it.
 */
public class QueueManager implements ServiceTrackerCustomizer {

	private final TransmitQueue queue = new TransmitQueue();

	private final ServiceRegistration queueReg;

	private final ServiceTracker dispatcherTkr;

	private final ProcessorManager processorMgr;

	public QueueManager() {
		TransmitManager manager = TransmitManager.getInstance();
		queueReg = manager.registerService(Queue.class.getName(), queue, null);
		dispatcherTkr = manager.createTracker(QueueDispatcher.class.getName(), this);
		// Opening the tracker calls addingService for dispatchers that are already registered, so
		// each one gets the queue straight away.
		dispatcherTkr.open();
		// Receives the same queue object that the dispatchers and the transmit task feed.
		processorMgr = new ProcessorManager(queue);
		processorMgr.start();
	}

	public ProcessorManager getProcessorManager() {
		return processorMgr;
	}

	/**
	 * The interrupted ProcessorManager shuts its processors down before its thread ends.
	 */
	public void stop() {
		processorMgr.interrupt();
		try {
			// Waits at most ten seconds; if the thread is still running after that, shutdown
			// continues anyway.
			processorMgr.join(10000);
		} catch (InterruptedException e) {
			// Restores the interrupt flag for the caller and still finishes the shutdown.
			Thread.currentThread().interrupt();
		}
		// Closing the tracker calls removedService for each dispatcher, which takes the queue back
		// and releases the service.
		dispatcherTkr.close();
		queueReg.unregister();
	}

	public Object addingService(ServiceReference ref) {
		// Each getService here is matched by the ungetService in removedService.
		QueueDispatcher dispatcher = (QueueDispatcher) TransmitManager.getInstance().getContext().getService(ref);
		dispatcher.addingQueue(queue);
		return dispatcher;
	}

	public void modifiedService(ServiceReference ref, Object service) {
	}

	public void removedService(ServiceReference ref, Object service) {
		((QueueDispatcher) service).removingQueue(queue);
		TransmitManager.getInstance().getContext().ungetService(ref);
	}

	/**
	 * Thread-safe first-in first-out queue.
	 */
	static class TransmitQueue implements Queue {

		private final ConcurrentLinkedQueue<Object> items = new ConcurrentLinkedQueue<Object>();

		public void enqueue(Object object) {
			items.add(object);
		}

		public Object dequeue() {
			// Returns null when the queue is empty, without blocking.
			return items.poll();
		}

		public String toString() {
			// The count walks the whole queue and may already be out of date under concurrent use.
			return "Transmit Queue: " + items.size() + " waiting";
		}
	}
}
