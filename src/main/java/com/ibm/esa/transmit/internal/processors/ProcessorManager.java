package com.ibm.esa.transmit.internal.processors;

import com.ibm.esa.transmit.Processor;
import com.ibm.esa.transmit.Queue;
import com.ibm.esa.transmit.internal.TransmitManager;
import com.ibm.esa.utils.SerializedTaskQueue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * A single thread drains the queue and hands each object to every tracked Processor through a
 * serialized task queue. It also acts as the TreeSet comparator, ordering service references by
 * service.ranking.
 */
public class ProcessorManager extends Thread implements ServiceTrackerCustomizer, Comparator {
	
	private int points = 0;
	private SerializedTaskQueue taskQueue; 
	private Queue queue;
	private EEDProcessor eedProc;
	private InventoryProcessor invProc;
	private ProblemProcessor probProc;
	private ProfileProcessor profileProc;
	private HeartbeatProcessor heartbeatProc;
	private ServiceTracker processorTracker;
	private SortedSet processors;

    /** Maximum group sleep time.
     */
	public static final long MAX_SLEEP = 5 * 1000;
	
	/** Growth unit for each non-empty iteration of the loop.<br>
     *  The more points are added the smaller the next sleep time will be. 
     */
	public static final int UNIT = 1 * 1000;
	
	private static final int MAX_PENDING_TASKS = 10;

    public ProcessorManager ( Queue queue ) {
    	super("ESA Queue Processor");
    	this.queue = queue;
    	taskQueue = new SerializedTaskQueue( "ProcessorManager" );
    	// Tracker callbacks and the run loop reach this set from different threads.
    	processors = Collections.synchronizedSortedSet( new TreeSet( this ));
    	// The tracker is opened before the processors are built, so each processor's registration
    	// in its constructor reaches addingService.
    	initTracker();
    	initProcessors();
    }

	
	
	public void run(){
		TransmitManager.log("ProcessorManager started");
		Object obj = null;
		do{
			// Adaptive polling: each dequeued item adds UNIT and each empty poll removes UNIT.
			// Three busy iterations give points=3000, so the sleep is 2000 ms. Five give 0 ms.
			// Idle polls return it to 5000 ms.
			if( (obj = queue.dequeue()) != null ){
				incPoints();
				try{
					notifyProcessors( obj );
				}
				catch( RuntimeException rte ){
					// keep the queue loop running
				}
			}
			else{
				decPoints();
			}
			
			try{
				Thread.sleep( calculateSleep() );
				// Either form of interruption shuts down the processors and ends the thread.
				if( isInterrupted() ){
					TransmitManager.log("Interrupted");
					shutdown();
					return;
				}
			} catch( InterruptedException e ){
				TransmitManager.log("Interrupted");
				shutdown();
				return;
			} 
		} while( true );
	}
	
	public void shutdown(){
		if( processorTracker != null ){
			processorTracker.close();
			processorTracker = null;
		}
		if( processors != null ){
			processors.clear();
			processors = null;
		}
		if( invProc != null ){
			invProc.shutdown();
			invProc = null;
		}
		if( eedProc != null ){
			eedProc.shutdown();
			eedProc = null;
		}
		if( probProc != null ){
			probProc.shutdown();
			probProc = null;
		}
		if( profileProc != null ){
			profileProc.shutdown();
			profileProc = null;
		}
		if( heartbeatProc != null ){
			heartbeatProc.shutdown();
			heartbeatProc = null;
		}
	}

	protected void notifyProcessors(final Object obj){
		TransmitManager.log("notifyProcessors - #" + processors.size());
		// A copy taken under the set's lock, so processors may come and go while it is walked.
		Iterator itr = Arrays.asList(processors.toArray()).iterator();
		while(itr.hasNext()){
			ServiceReference ref = (ServiceReference) itr.next();
			final Processor processor = getService( ref );
			// Blocks this loop in 1 s steps while more than MAX_PENDING_TASKS tasks are pending. An
			// interrupt here ends the notification and is kept, so the run loop shuts down.
			while( taskQueue.size() > MAX_PENDING_TASKS ){
				try {
					TransmitManager.log("notifyProcessors() - sleeping");
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					interrupt();
					return;
				}
			}
			taskQueue.add( new Runnable() {
				public void run() {
					processor.process( obj );
				}
			});
			TransmitManager.log("notifyProcessors() - worker threads = " + taskQueue.size());
		}
	} 

    protected long calculateSleep() {
        // points stays between 0 and MAX_SLEEP in UNIT steps, so the result is 0 to 5000 ms.
        return points <= MAX_SLEEP ? MAX_SLEEP - points : 0;
    }

    protected void incPoints() {
        if( points < MAX_SLEEP ){
            points += UNIT;
        }
    }

    protected void decPoints(){
        if (points > 0){
            points -= UNIT;
        }
    }

	/**
	 * Initializes an instance of a processor service tracker to keep track of services
	 * registered under the processor  interface.
	 */
	public void initTracker(){
		processorTracker = TransmitManager.getInstance().createTracker( Processor.class.getName(), this );
		processorTracker.open();
	}
	
	/**
	 * Initializes an instance for all of the services that implement the processor interface.
	 */
	public void initProcessors(){
		eedProc = new EEDProcessor();
		invProc = new InventoryProcessor();
		probProc = new ProblemProcessor();
		profileProc = new ProfileProcessor();
		heartbeatProc = new HeartbeatProcessor();
	}
	
	public Queue getQueue(){
		return queue;
	}

	// ServiceTrackerCustomizer interface methods ***********************************
	public Object addingService(ServiceReference ref) {
		// Returning null tells the tracker not to track this reference.
		Processor processor = getService( ref );
		if(!processors.contains(ref)){
			processors.add( ref );
			return processor;
		}
		return null;
	}

	public void modifiedService(ServiceReference ref, Object service) {
	}

	public void removedService(ServiceReference ref, Object obj) {
		if( processors.contains( ref )){
			processors.remove( ref );
		}
	}
	
	protected Processor getService(ServiceReference ref){
		return (Processor) TransmitManager.getInstance().getContext().getService(ref);
	}
	
	//Comparator interface methods ***********************************
	/**
	 * Sorts the list in decending order so that the bigger numbers come before the smaller numbers.
	 * 
	 *  @param o1
	 *  @param o2
	 *  @return int
	 */
	public int compare(Object o1, Object o2) {
		// Orders by ranking, highest first: rankings 10 and 5 give 5 - 10 = -5, so 10 comes first.
		// Missing or equal rankings fall back to the references' own order (ranking, then service
		// id), so a reference equals only itself and contains and remove find it.
		if( o1 == null || o2 == null ){
            return -1;
		}
		if( !(o1 instanceof ServiceReference) || !(o2 instanceof ServiceReference) ){
			throw new IllegalArgumentException();
		}
		ServiceReference ref1 = (ServiceReference) o1;
		ServiceReference ref2 = (ServiceReference) o2;
		Object prop1 = ref1.getProperty("service.ranking");
		Object prop2 = ref2.getProperty("service.ranking");
		if( prop1 == null || prop2 == null ){
		    return ref2.compareTo(ref1);
		}
		int val1 = Integer.parseInt(prop1.toString());
		int val2 = Integer.parseInt(prop2.toString());
		
		return val2 != val1 ? val2 - val1 : ref2.compareTo(ref1);
	}

}
