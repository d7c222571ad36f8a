/*
 * Holds one shared TransmitManager, created lazily by getInstance or installed with
 * setTransmitManager, that owns and hands out the transmit subsystem's managers. setBundleContext
 * must be called before startServices, because registering the service, creating trackers and
 * locating files all go through the stored BundleContext. startServices opens the system provider
 * tracker and the primary system monitor, constructs the managers, registers this object as
 * TransmitManagerService and schedules a problem refresh job. shutdown stops each component that
 * exists, drops the context and clears the shared instance, so the next getInstance call builds a
 * fresh, context-less manager. The problem reader is created only by initProblemReader, separately
 * from startServices.
 */
package com.ibm.esa.transmit.internal;

import com.ibm.ecc.common.Config;
import com.ibm.ecc.common.ECCException;
import com.ibm.ecc.common.ProfileContext;
import com.ibm.ecc.problemreportingservice.ProblemReportContext;
import com.ibm.ecc.protocol.problemreport.ServiceProviderReport;
import com.ibm.esa.logging.Log;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.problems.IProblemEntry;
import com.ibm.esa.problems.ProblemEvent;
import com.ibm.esa.transmit.ProblemState;
import com.ibm.esa.transmit.SystemProvider;
import com.ibm.esa.transmit.TransmitManagerService;
import com.ibm.esa.transmit.internal.comm.Communicator;
import com.ibm.esa.transmit.internal.dao.PersistenceManager;
import com.ibm.esa.transmit.internal.enable.EnableManager;
import com.ibm.esa.transmit.internal.handlers.HandlerManager;
import com.ibm.esa.transmit.internal.model.ProblemRecord;
import com.ibm.esa.transmit.internal.monitors.MonitorManager;
import com.ibm.esa.transmit.internal.monitors.PrimarySystemMonitor;
import com.ibm.esa.transmit.internal.monitors.ProblemRetryMonitor;
import com.ibm.esa.transmit.internal.problems.ProblemListenerTracker;
import com.ibm.esa.transmit.internal.problems.ProblemReader;
import com.ibm.esa.transmit.internal.problems.ProblemRecordProxy;
import com.ibm.esa.transmit.internal.problems.ProblemRefreshJob;
import com.ibm.esa.transmit.internal.problems.RetryConfiguration;
import com.ibm.esa.transmit.internal.processors.ProcessorManager;
import com.ibm.esa.transmit.internal.profile.ProfileFactory;
import com.ibm.esa.transmit.internal.queues.QueueManager;
import com.ibm.sysmgmt.sysctxt.SystemContext;
import com.ibm.sysmgmt.sysctxt.SystemContextException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Properties;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * Central owner of the transmit services. One shared instance sits in the static field instance.
 * startServices builds the managers, and shutdown tears them down and clears instance.
 */
public class TransmitManager implements TransmitManagerService 
{
    private Communicator communicator;

    private ProblemRefreshJob probRefreshJob;
    
    private QueueManager queueMgr;

    private HandlerManager handlerMgr;

    private PersistenceManager persistenceMgr;

    private MonitorManager monitorMgr;

	/**
	 * Tracks registered SystemProvider services. getSystemProvider falls back to systemMonitor
	 * when nothing is tracked.
	 */
	private ServiceTracker systemProviderTkr;

	private PrimarySystemMonitor systemMonitor;

	private EnableManager enableMgr;

	private ProblemReader problemReader;

	private ProblemListenerTracker problemListeners;

	private ProblemRetryMonitor probRetryMonitor;

	private RetryConfiguration retryConfig;

	private ServiceRegistration transmitMgrReg;

	private BundleContext context;
	
	/**
	 * Shared instance returned by getInstance. shutdown resets it to null.
	 */
	private static TransmitManager instance;

    /**
     * Protected so that instances come from getInstance or from a subclass installed through
     * setTransmitManager.
     */
    protected TransmitManager()
	{
	}

    /**
     * Delegates to the stored BundleContext. Before setBundleContext or after shutdown the context
     * is null, and this call fails with a NullPointerException.
     */
    public ServiceRegistration registerService(String serviceName,
		Object service, Dictionary props)
	{
		return getContext().registerService(serviceName, service, props);
	}

    /**
     * The tracker is returned unopened, so the caller must call open on it. A null customizer
     * makes the OSGi ServiceTracker use its default behaviour.
     */
    public ServiceTracker createTracker(String serviceName,
		ServiceTrackerCustomizer customizer)
	{
		return new ServiceTracker(getContext(), serviceName,
			customizer);
	}

    public PersistenceManager getPersistenceMgr()
	{
		return persistenceMgr;
	}

    /**
     * Not stored here but fetched from the queue manager on each call, so it fails once shutdown
     * has cleared queueMgr.
     */
    public ProcessorManager getProcessorMgr()
	{
		return queueMgr.getProcessorManager();
	}

    public HandlerManager getHandlerManager()
	{
		return handlerMgr;
	}

    public QueueManager getQueueMgr()
	{
		return queueMgr;
	}

    public MonitorManager getMonitorMgr()
	{
		return monitorMgr;
	}

    public ProblemRetryMonitor getProblemRetryMonitor()
	{
		return probRetryMonitor;
	}

    public EnableManager getEnableMgr()
	{
		return enableMgr;
	}

    /**
     * Prefers a SystemProvider registered in the service registry and falls back to the built-in
     * PrimarySystemMonitor. The result can still be null if the monitor was never created.
     */
    public SystemProvider getSystemProvider()
	{
		SystemProvider provider = (SystemProvider)systemProviderTkr.getService();
		if (provider == null)
		{
			provider = systemMonitor;
		}
		return provider;
	}

	/**
	 * A null filter asks the reader for all problems. A filter syntax error yields an empty array
	 * instead of an exception. The reader must first have been created by initProblemReader.
	 */
	public IProblemEntry[] getProblemEntry()
	{
        try
    	{
			return problemReader.listProblems(null);
    	}
        catch (InvalidSyntaxException e)
    	{
    		return new ProblemRecordProxy[0];
    	}
	}

	/**
	 * The record holds the numeric state (ProblemState). A closed problem skips the remote lookup.
	 * Any other state is refreshed from the report URI and saved back to the record.
	 */
	public int retrieveProblemState(String recordId)
	{
		if (recordId == null)
		{
			throw new IllegalArgumentException("recordId cannot be null");
		}

		ProblemRecord record = getPersistenceMgr().getProblemRecord(recordId);
		if (record == null) 
		{
			throw new RuntimeException("Cannot find record " + recordId);
		}

		// The stored state is a decimal string of a ProblemState constant. The Integer.parseInt
		// calls below throw NumberFormatException if it is anything else.
		String state = record.getState();
		
		if(state.equals(String.valueOf(ProblemState.CLOSED)))
		{
			return ProblemState.CLOSED;
		}
		else
		{
			String uri = record.getReportUri();
			if(uri == null || uri.length() <= 0)
			{
				logError("Problem record uri is invalid");
				return Integer.parseInt(state);
			}
			
			try
			{
				// Only the report URI is supplied. The null arguments leave the other context
				// settings unset for this read.
				ProblemReportContext context = new ProblemReportContext(uri, null, null, null);
				
				context.readReport();
				ServiceProviderReport[] spr = context.getServiceProviderReport();
				
				if((spr != null) && (spr.length > 0))
				{
					String newState = spr[0].getState();
					// The provider's state code is mapped to a ProblemState int and then stored as
					// its decimal string. For example, a code equal to PROBLEM_STATE_CLOSED is
					// saved as the string form of ProblemState.CLOSED, so later calls take the
					// early return.
					newState = convertServiceProviderState(newState) + "";
					
					record.setState(newState);
					log("Updated the state of Problem Record:" + record.getRecordId() + " Service Request: " + record.getPmr() +
							" State: " + record.getState());
					// The new state is persisted before being returned, so the next call starts
					// from it even if the remote read then fails.
					getPersistenceMgr().updateProblemRecord(record);
					state = newState;
				}
				else
				{
					logError("ServiceProviderReport not available for record " + recordId);
				}
			}
			catch(ECCException e)
			{
				e.printStackTrace();
			}
			// When the remote read fails or returns no report, the state already held by the
			// record is returned.
			return Integer.parseInt(state);
		}
	}

	/**
	 * Returns the entity ID of the default profile. An empty string is returned when there is no
	 * profile, the profile has no entity ID, or reading it throws ECCException. The id argument
	 * does not affect the result.
	 */
	public String retrieveEntityID(String id)
	{
		ProfileContext profile = ProfileFactory.getDefaultProfile();
		
		try
		{
			if (profile != null && profile.getEntityId() != null)
			    return profile.getEntityId();
		}
		catch (ECCException e)
		{
			logError("retrieveEntityID()", e);
		}

		logError("retrieveEntityID() - profile not found.");
		return "";
	}

	/**
	 * Exact codes are checked first, then prefixes, and matching is case-sensitive. For example,
	 * "OPN" gives OPEN, "CLS" gives CLOSED, and null or "XYZ" gives UNKNOWN.
	 */
	public static int convertServiceProviderState(String state)
	{
		if (state == null) {
			return ProblemState.UNKNOWN;
		}

		if (ProblemRecord.PROBLEM_STATE_CLOSED.equals(state)) {
			return ProblemState.CLOSED;
		}

		if (ProblemRecord.PROBLEM_STATE_CANCELLED.equals(state)) {
			return ProblemState.CLOSED;
		}

		if (ProblemRecord.PROBLEM_STATE_OPEN.equals(state)) {
			return ProblemState.OPEN;
		}

		if (ProblemRecord.PROBLEM_STATE_DEFERRED.equals(state)) {
			return ProblemState.OPEN;
		}

		if (ProblemRecord.PROBLEM_STATE_HELD.equals(state)) {
			return ProblemState.OPEN;
		}

		// The prefix checks are reached only when no exact code matched. The first prefix that
		// matches decides the result, so a state starting with the OP prefix is OPEN even if it
		// would also match a later prefix.
		if (state.startsWith(ProblemRecord.RETAIN_PROBLEM_STATE_OP_PREFIX)) {
			return ProblemState.OPEN;
		}

		if (state.startsWith(ProblemRecord.RETAIN_PROBLEM_STATE_CL_PREFIX)) {
			return ProblemState.CLOSED;
		}

		if (state.startsWith(ProblemRecord.RETAIN_PROBLEM_STATE_CQ_PREFIX)) {
			return ProblemState.CLOSED;
		}

		if (state.startsWith(ProblemRecord.RETAIN_PROBLEM_STATE_CP_PREFIX)) {
			return ProblemState.CLOSED;
		}

		if (state.startsWith(ProblemRecord.RETAIN_PROBLEM_STATE_CV_PREFIX)) {
			return ProblemState.CLOSED;
		}

		return ProblemState.UNKNOWN;
	}

	/**
	 * Any failure to obtain SystemContext yields an empty table. A failed local host lookup leaves
	 * the host name out.
	 */
	public Dictionary getSystemContext()
	throws SystemContextException, UnknownHostException
	{
		log("getSysCtxt()");

		SystemContext sysCtxtData = null;
		try 
		{
			// Every Throwable is caught here, so a failure to build the context never propagates
			// and only leads to the empty table below.
			sysCtxtData = SystemContext.getContext(new Properties());
		} 
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		if (sysCtxtData == null)
		{
			return new Hashtable();
		}

		// Holds only the properties whose values are non-null, because safePut skips nulls. The
		// initial capacity of 20 leaves room for the ten keys that can be set.
		Dictionary props = new Hashtable(20);
		String type = sysCtxtData.getMachineType();
		String model = sysCtxtData.getModelNumber();
		String manufacturer = sysCtxtData.getManufacturer();
		Object serial = sysCtxtData.getSerialNumber();
		Object osName = sysCtxtData.getOperatingSystemType();
		Object osVer = sysCtxtData.getOperatingSystemVersion();
		Object sysName = sysCtxtData.getSystemName();
		Object hostName = null;
		try
		{
			hostName = InetAddress.getLocalHost().getHostName();
		}
		catch (UnknownHostException e)
		{
			// a host name that does not resolve leaves system.host.name out
		}

		log("MTMS: " + serial + " " + type + " " + model);
		safePut(props, "system.manufacturer", manufacturer);
		safePut(props, "system.serial", serial);
		safePut(props, "system.os.name", osName);
		safePut(props, "system.os.version", osVer);
		safePut(props, "system.name", sysName);
		// use machine model as the system type in every case
		safePut(props, "system.model", model);
		safePut(props, "system.host.name", hostName);

		// if this IS an IBM machine, set the machine type, machine model and
		// make the proper ECC system type string and place it in system.model
		if ("IBM".equalsIgnoreCase(manufacturer)
		|| "LENOVO".equalsIgnoreCase(manufacturer))
		{
			// Builds the combined model from type plus model. For example, type "AAAA" and model
			// "BB" give "AAAABB", and a null model gives just "AAAA". With a null type the value
			// stays null, safePut skips it, and system.model keeps the plain model stored above.
			String ibmSystemModel = null;
			if (type != null) 
			{
				if (model == null) 
				{
					ibmSystemModel = type;
				} 
				else 
				{
					ibmSystemModel = type + model;
				}
			}
			safePut(props, "system.model", ibmSystemModel);
			safePut(props, "system.ibm.machine.model", model);
			safePut(props, "system.ibm.machine.type", type);
		}
		
		log(props.toString());

        return props;
	}

    /**
     * Resolves a bundle-relative path to a local File. FileLocator.toFileURL may extract the entry
     * to a cache when the bundle is packaged as a jar. A path that is not in the bundle raises
     * FileNotFoundException.
     */
    public File findPath(String path) throws IOException
	{
        if (path == null) 
        {
            throw new IllegalArgumentException();
        }
        URL url = FileLocator.find(getContext().getBundle(), new Path(path), null);
        if (url == null)
        {
            throw new FileNotFoundException(path);
        }
        url = FileLocator.toFileURL(url);
        return new File(url.getFile());
	}

    /**
     * Hashtable rejects null values with a NullPointerException. Routing every put through this
     * check lets optional system attributes simply be left out.
     */
    public static void safePut(Dictionary d, String property, Object value)
	{
		if (value != null)
		{
			d.put(property, value);
		}
	}

    /**
     * The record is removed before listeners are notified, so a listener that re-reads problems
     * after the event no longer finds it.
     */
    public void deleteProblemEntry(String id)
	{
        getPersistenceMgr().deleteProblemRecord(id);
        sendProblemEvent(new ProblemEvent(5, null));
	}

    /**
     * problemListeners exists only between startServices and shutdown, and this call fails outside
     * that window.
     */
    public void sendProblemEvent(ProblemEvent evt) 
	{
		problemListeners.sendEvent(evt);
	}

    /**
     * The only place the problem reader is created. startServices does not call this method, but
     * shutdown closes the reader if it exists.
     */
    public void initProblemReader()
	{
        problemReader = new ProblemReader();
	}

	protected void startServices()
	{
		log("TransmitManager - starting services");

		// The tracker is opened first so that getSystemProvider can answer as soon as the managers
		// below start using it.
		systemProviderTkr = createTracker(SystemProvider.class.getName(), null);
		systemProviderTkr.open();

		try 
		{
			// If opening the monitor throws InvalidSyntaxException, the error is logged and
			// startup continues with the monitor constructed but not opened.
			systemMonitor = new PrimarySystemMonitor();
			systemMonitor.open();
		} 
		catch (InvalidSyntaxException e) 
		{
			logError(e.getMessage(), e);
		}

		retryConfig = new RetryConfiguration();

		probRetryMonitor = new ProblemRetryMonitor();

		persistenceMgr = new PersistenceManager();

		queueMgr = new QueueManager();

		enableMgr = new EnableManager();

		monitorMgr = new MonitorManager();

		handlerMgr = new HandlerManager();

		problemListeners = new ProblemListenerTracker();

		communicator = new Communicator();

		// Registration comes after every manager is constructed, so a consumer that gets this
		// service through the registry finds the getters already populated.
		transmitMgrReg = registerService(TransmitManagerService.class.getName(), this, null);

		probRefreshJob = new ProblemRefreshJob();
        // The first refresh is delayed by 1000 * 60 * 5 = 300000 ms, which is five minutes after
        // startup.
        probRefreshJob.schedule(1000 * 60 * 5);
    }

    /**
     * Sets the Config root data directory to a fixed path only when Config reports that no
     * directory has been set successfully. A failure is logged and startup goes on without it.
     */
    protected void initECC()
	{
		// Setup ECC Data Directory, if not already set
		if (!Config.isSetRootDataDirectorySuccessful()) 
		{
			try 
			{
				Config.setRootDataDirectory(new File(
					"C:\\Program Files\\IBM\\usmi\\lwi\\runtime\\core\\workspace\\.metadata\\.plugins\\com.ibm.usmi.services.updates.acquisition.eccbase\\ecc\\config"
					));
			} 
			catch (ECCException e) 
			{
				logError("Failed to Configure ECC Root Data Directory", e);
			}
		}
    }

	protected void setBundleContext(BundleContext context)
	{
		this.context = context;
	}

	public BundleContext getContext()
	{
		return context;
	}

	/**
	 * Each component is null-checked and then nulled, so shutdown does not fail after a partial
	 * start or when run a second time. The persistence manager is only dropped, with no stop call.
	 */
	protected void shutdown()
	{
		log("TransmitManager - shuting down services");

		if (communicator != null) 
		{
			communicator.stop();
			communicator = null;
		}

		if (systemProviderTkr != null) 
		{
			systemProviderTkr.close();
			systemProviderTkr = null;
		}

		if (problemReader != null) 
		{
			problemReader.close();
			problemReader = null;
		}

		if (queueMgr != null) 
		{
			queueMgr.stop();
			queueMgr = null;
		}

		if (persistenceMgr != null) 
		{
			persistenceMgr = null;
		}

		if (transmitMgrReg != null) 
		{
			transmitMgrReg.unregister();
			transmitMgrReg = null;
		}

		if (problemListeners != null) 
		{
			problemListeners.stop();
			problemListeners = null;
		}

		if (monitorMgr != null) 
		{
			monitorMgr.shutdown();
			monitorMgr = null;
		}

		if (probRefreshJob != null) 
		{
			probRefreshJob.cancel();
			probRefreshJob = null;
		}

		if (enableMgr != null) 
		{
			enableMgr.stop();
			enableMgr = null;
		}

		if (retryConfig != null)
		{
			retryConfig.close();
			retryConfig = null;
		}

		if (probRetryMonitor != null) 
		{
			probRetryMonitor.close();
			probRetryMonitor = null;
		}

		if(systemMonitor != null) 
		{
			systemMonitor.close();
			systemMonitor = null;
		}
		
		// After the context and the shared instance are cleared, getContext returns null, and the
		// next getInstance call returns a new manager that needs setBundleContext again.
		context = null;
		
		instance = null;
	}
	
	/**
	 * Creates the instance on first use. That instance has no context and no services until
	 * setBundleContext and startServices are called on it.
	 */
	public static TransmitManager getInstance() 
	{
		if (instance == null) 
		{
			instance = new TransmitManager();
		}
		return instance;
	}
	
	/**
	 * Replaces the shared instance outright, including with null. The previous instance is not
	 * shut down.
	 */
	public static void setTransmitManager(TransmitManager manager)
	{
		instance = manager;
	}
	
	/**
	 * Depends on the shared instance having a context. It throws RuntimeException when the
	 * platform gives no state location for the bundle.
	 */
	public static File getStateLocationPath()
	{
		IPath path = Platform.getStateLocation(getInstance().getContext().getBundle());
		if (path == null) 
		{
			throw new RuntimeException();
		}
		return path.toFile();
	}
	
	/**
	 * Each message goes both to the bundle logger and to the console stream, standard output here
	 * and standard error for the logError variants.
	 */
	public static void log(String msg)
	{
		LOGGER.info(msg);
		System.out.println(msg);
	}
	
	public static void logError(String msg)
	{
		LOGGER.error(msg);
		System.err.println(msg);
	}

	public static void logError(String msg, Throwable throwable)
	{
		LOGGER.error(msg,throwable);
		System.err.println(msg);
	}

	/**
	 * Assigned during class initialization, which finishes before any of the static log methods
	 * above can be called from outside the class.
	 */
	private static Log LOGGER = LogFactory.getLog(TransmitManager.class);
}
