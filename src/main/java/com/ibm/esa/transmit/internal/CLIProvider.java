/*
 * Supplies OSGi console commands for inspecting and exercising the transmit bundle. When started
 * as a bundle activator, it registers itself as a CommandProvider, and the console then invokes
 * its public methods whose names begin with an underscore. The dump commands open a ServiceTracker
 * only long enough to log each matching registered service, and bracket their log output with
 * printHeader and printFooter. The other commands reset the database, push a test symptom and
 * inventory onto a Queue service, or register sample contact and location services through the
 * inner classes.
 */
package com.ibm.esa.transmit.internal;

import com.ibm.ecc.protocol.Address;
import com.ibm.ecc.protocol.Contact;
import com.ibm.esa.enable.IContact;
import com.ibm.esa.enable.IContactSelector;
import com.ibm.esa.enable.IContactSelectorService;
import com.ibm.esa.enable.ILocation;
import com.ibm.esa.enable.ILocationSelector;
import com.ibm.esa.enable.ILocationSelectorService;
import com.ibm.esa.inventory.Inventory;
import com.ibm.esa.symptom.Symptom;
import com.ibm.esa.transmit.PersistenceProvider;
import com.ibm.esa.transmit.Processor;
import com.ibm.esa.transmit.Queue;
import com.ibm.esa.transmit.QueueDispatcher;
import com.ibm.esa.transmit.internal.model.ProblemRecord;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;

import org.eclipse.osgi.framework.console.CommandInterpreter;
import org.eclipse.osgi.framework.console.CommandProvider;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.Filter;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * Each _name method becomes the console command name. The CommandInterpreter is passed to every
 * command, but only _sendTestProblem reads an argument from it, and all output goes through
 * TransmitManager.log rather than to the interpreter.
 */
public class CLIProvider implements BundleActivator, CommandProvider {
	/* (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		// An empty property table is passed, so the registration carries only the properties the
		// framework adds itself, such as objectClass and service.id.
		context.registerService(CommandProvider.class.getName(), this, new Hashtable());
	}

	/* (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		
	}

	/**
	 * Reset the database by cleaning it and initializing a fresh instance
	 * @param ci
	 * @throws Exception
	 */
	public void _initESADB(CommandInterpreter ci) throws Exception {
		// cleanDB runs before initDB, so the store is emptied and then set up again; unlike the
		// dump commands, this one prints no header or footer.
		TransmitManager.getInstance().getPersistenceMgr().cleanDB();
		TransmitManager.getInstance().getPersistenceMgr().initDB();
	}
	
	/**
	 * Do a dump* of all types.
	 * @param ci
	 * @throws Exception
	 */
	public void _dumpAll(CommandInterpreter ci) throws Exception {
		// Runs each dump command in turn with the same interpreter. None of the calls is wrapped
		// in a try, so an exception from any one of them stops the ones after it.
		_dumpESADB(ci);
		_dumpDefaultContact(ci);
		_dumpDefaultLocation(ci);
		_dumpAllContacts(ci);
		_dumpAllLocations(ci);
		_dumpQueues(ci);
		_dumpQueuesDispatchers(ci);
		_dumpProcessors(ci);
		_dumpPersistProviders(ci);
		_dumpSelectorServices(ci);
		_dumpLocationSelectors(ci);
		_dumpContactSelectors(ci);
	}
	
	/**
	 * Dump all ProblemRecords from the database
	 * @param ci
	 * @throws Exception
	 */
	public void _dumpESADB(CommandInterpreter ci) throws Exception {
		printHeader("_dumpESADB");	
			// Each record is logged through its toString; an empty array leaves only the header
			// and footer in the log.
			ProblemRecord[] records =TransmitManager.getInstance().getPersistenceMgr().getAllProblemRecords(); 
			for (int i = 0; i < records.length; i++){
				TransmitManager.log(records[i].toString());
			}

		printFooter();
	}
	
	/**
	 * Dump the default Contact
	 * @param ci
	 * @throws Exception
	 */
	public void _dumpDefaultContact(CommandInterpreter ci) throws Exception {
		printHeader("dumpDefaultContact");	
		// getContact is called with a null argument; when it returns null, the body is skipped and
		// only the header and footer appear.
		Contact contact = TransmitManager.getInstance().getEnableMgr().getContact(null);
		if (contact != null){
			TransmitManager.log(contact.toString());
			TransmitManager.log(contact.getName());
			// Only the first address entry is logged, and only when the array is non-null and
			// non-empty; the voice numbers below get the same guard.
			if (contact.getAddress() != null && contact.getAddress().length > 0)
			{
				TransmitManager.log(contact.getAddress()[0].getCity());
				TransmitManager.log(contact.getAddress()[0].getState());
				TransmitManager.log(contact.getAddress()[0].getCountry());
			}
			if (contact.getVoice() != null && contact.getVoice().length > 0)
				TransmitManager.log(contact.getVoice()[0].getNumber());
			TransmitManager.log(contact.getOrganization());
		}
		printFooter();
	}
	
	/**
	 * Dump the default location
	 * @param ci
	 * @throws Exception
	 */
	public void _dumpDefaultLocation(CommandInterpreter ci) throws Exception {
		printHeader("_dumpDefaultLocation");	
		// getLocation is called with a null argument, and a null result skips the body just as in
		// _dumpDefaultContact.
		Address addr = TransmitManager.getInstance().getEnableMgr().getLocation(null);
		if (addr != null){
			TransmitManager.log(addr.toString());
			TransmitManager.log(addr.getCity());
			TransmitManager.log(addr.getState());
			TransmitManager.log(addr.getCountry());
		}
		printFooter();
	}
	
	/**
	 * Dump all IContact services
	 * @param ci
	 * @throws Exception
	 */
	public void _dumpAllContacts(CommandInterpreter ci) throws Exception {
		printHeader("_dumpAllContacts");	
	    // addingService returns null, so the tracker holds no service and modifiedService and
	    // removedService are never called. Services already registered are logged during open(),
	    // and the tracker is closed again right after.
	    ServiceTracker tkr = new ServiceTracker(TransmitManager.getInstance().getContext(), IContact.class.getName(),
	    		new ServiceTrackerCustomizer(){
					// Logs each property key and value of the reference between star lines. The
					// service object itself is never fetched here, so no getService and
					// ungetService pair is needed, unlike the later dumps.
					public Object addingService(ServiceReference ref) {
						TransmitManager.log("*************************");
						dumpServiceReference(ref);
						TransmitManager.log("*************************");
						return null;
					}
	
					public void modifiedService(ServiceReference reference, Object service) {
					}
	
					public void removedService(ServiceReference reference, Object service) {
					}
	    	});
	    tkr.open();  
	    tkr.close();
		printFooter();
	}
	
	/**
	 * Dump all ILocation Services
	 * @param ci
	 * @throws Exception
	 */
	public void _dumpAllLocations(CommandInterpreter ci) throws Exception {
		printHeader("_dumpAllLocations");	
	   	ServiceTracker tkr = new ServiceTracker(TransmitManager.getInstance().getContext(), 
	   			ILocation.class.getName(), new ServiceTrackerCustomizer(){
					// Same pattern as _dumpAllContacts: only the reference properties are logged,
					// and returning null keeps the tracker from holding the service.
					public Object addingService(ServiceReference ref) {
						TransmitManager.log("*************************");
						dumpServiceReference(ref);
						TransmitManager.log("*************************");
						return null;
					}
	
					public void modifiedService(ServiceReference reference, Object service) {	}
					public void removedService(ServiceReference reference, Object service) { }
	    	});
	   	tkr.open();  
	   	tkr.close();
		printFooter();
	}
	
	/**
	 * Dump all ESA Queue implementations
	 * @param ci
	 * @throws Exception
	 */
	public void _dumpQueues(CommandInterpreter ci) throws Exception {
		printHeader("_dumpQueues");	
	    // Unlike the contact and location dumps, this one logs the service object's own toString,
	    // so it has to fetch the service.
	    ServiceTracker tkr = new ServiceTracker(TransmitManager.getInstance().getContext(), Queue.class.getName(), new ServiceTrackerCustomizer() {
	        public Object addingService(ServiceReference ref) {
	            // Each getService is followed at once by ungetService, so the use count taken here
	            // returns to its earlier value before the tracker moves on to the next service.
	            TransmitManager.log(TransmitManager.getInstance().getContext().getService(ref).toString());
	            TransmitManager.getInstance().getContext().ungetService(ref);
	            // Returning null tells the tracker not to track this service, so close below has
	            // nothing to remove and removedService is not reached.
	            return null;
	        }
	
	        public void modifiedService(ServiceReference reference, Object service) {
	        }
	        public void removedService(ServiceReference reference, Object service) {
	        }
	    });
	    // open calls addingService synchronously for each matching service already registered; the
	    // close right after ends tracking, so services registered later are not reported.
	    tkr.open();		
	    tkr.close();
		printFooter();
	}
	
	/**
	 * Dump all QueueDispatcher service implementations
	 * @param ci
	 * @throws Exception
	 */
	public void _dumpQueuesDispatchers(CommandInterpreter ci) throws Exception {
		printHeader("_dumpQueuesDispatchers");	
	    // Same fetch, log and release pattern as _dumpQueues, applied to QueueDispatcher services.
	    ServiceTracker tkr = new ServiceTracker(TransmitManager.getInstance().getContext(), QueueDispatcher.class.getName(), new ServiceTrackerCustomizer() {
	        public Object addingService(ServiceReference ref) {
	            TransmitManager.log(TransmitManager.getInstance().getContext().getService(ref).toString());
	            TransmitManager.getInstance().getContext().ungetService(ref);
	            return null;
	        }
	
	        public void modifiedService(ServiceReference reference, Object service) {
	        }
	
	        public void removedService(ServiceReference reference, Object service) {
	        }
	    });
	    tkr.open();		
	    tkr.close();
		printFooter();
	}
	
	/**
	 * Dump all Processor service implementations
	 * @param ci
	 * @throws Exception
	 */
	public void _dumpProcessors(CommandInterpreter ci) throws Exception {
		printHeader("_dumpProcessors");	
	    // Same fetch, log and release pattern as _dumpQueues, applied to Processor services.
	    ServiceTracker tkr = new ServiceTracker(TransmitManager.getInstance().getContext(), Processor.class.getName(), new ServiceTrackerCustomizer() {
	        public Object addingService(ServiceReference ref) {
	            TransmitManager.log(TransmitManager.getInstance().getContext().getService(ref).toString());
	            TransmitManager.getInstance().getContext().ungetService(ref);
	            return null;
	        }
	
	        public void modifiedService(ServiceReference reference, Object service) {
	        }
	
	        public void removedService(ServiceReference reference, Object service) {
	        }
	    });
	    tkr.open();
	    tkr.close();
		printFooter();
	}
	
	/**
	 * Dump all PersistenceProvider service implementations
	 * @param ci
	 * @throws Exception
	 */
	public void _dumpPersistProviders(CommandInterpreter ci) throws Exception {	
		printHeader("_dumpPersistProviders");	
	    // Same fetch, log and release pattern, applied to PersistenceProvider services.
	    ServiceTracker tkr = new ServiceTracker(TransmitManager.getInstance().getContext(), PersistenceProvider.class.getName(), new ServiceTrackerCustomizer() {
	        public Object addingService(ServiceReference ref) {
	            TransmitManager.log(TransmitManager.getInstance().getContext().getService(ref).toString());
	            TransmitManager.getInstance().getContext().ungetService(ref);
	            return null;
	        }
	
	        public void modifiedService(ServiceReference reference, Object service) {
	        }
	
	        public void removedService(ServiceReference reference, Object service) {
	        }
	    });
	    tkr.open();		
	    tkr.close();
	    printFooter();
	}
	
	/**
	 * Dump all IContactSelector service implementations
	 * @param ci
	 * @throws Exception
	 */
	public void _dumpContactSelectors(CommandInterpreter ci) throws Exception {
		printHeader("_dumpContactSelectors");	
	    // Same fetch, log and release pattern, applied to IContactSelector services.
	    ServiceTracker tkr = new ServiceTracker(TransmitManager.getInstance().getContext(), IContactSelector.class.getName(), new ServiceTrackerCustomizer() {
	        public Object addingService(ServiceReference ref) {
	            TransmitManager.log(TransmitManager.getInstance().getContext().getService(ref).toString());
	            TransmitManager.getInstance().getContext().ungetService(ref);
	            return null;
	        }
	
	        public void modifiedService(ServiceReference reference, Object service) {
	        }
	
	        public void removedService(ServiceReference reference, Object service) {
	        }
	    });
	    tkr.open();		
	    tkr.close();
	    printFooter();
	}
	
	/**
	 * Dump all ILocationSelector service implementations
	 * @param ci
	 * @throws Exception
	 */
	public void _dumpLocationSelectors(CommandInterpreter ci) throws Exception {
		printHeader("_dumpLocationSelectors");	
	    // Same fetch, log and release pattern, applied to ILocationSelector services.
	    ServiceTracker tkr = new ServiceTracker(TransmitManager.getInstance().getContext(), ILocationSelector.class.getName(), new ServiceTrackerCustomizer() {
	        public Object addingService(ServiceReference ref) {
	            TransmitManager.log(TransmitManager.getInstance().getContext().getService(ref).toString());
	            TransmitManager.getInstance().getContext().ungetService(ref);
	            return null;
	        }
	
	        public void modifiedService(ServiceReference reference, Object service) {
	        }
	
	        public void removedService(ServiceReference reference, Object service) {
	        }
	    });
	    tkr.open();		
	    tkr.close();
	    printFooter();
	}
	
	/**
	 * Dump all IContactSelectorService and ILocationSelectorService service implementations
	 * @param ci
	 * @throws Exception
	 */
	public void _dumpSelectorServices(CommandInterpreter ci) throws Exception {
		printHeader("_dumpSelectorServices");	
		// Builds an LDAP OR filter on objectClass, of the form
		// (|(objectClass=...IContactSelectorService)(objectClass=...ILocationSelectorService)). A
		// service registered under both interfaces matches once, not twice.
		String filterStr = "(|(" + Constants.OBJECTCLASS + "=" + IContactSelectorService.class.getName() + ")" +  "(" + Constants.OBJECTCLASS + "=" + ILocationSelectorService.class.getName() + "))";
		// createFilter throws InvalidSyntaxException for a malformed string, and that exception
		// propagates out of the command.
		Filter filter = TransmitManager.getInstance().getContext().createFilter(
				filterStr ); 
		
	    // The Filter form of the constructor is used because the class-name form can match only
	    // one interface, not an OR of two.
	    ServiceTracker tkr = new ServiceTracker(TransmitManager.getInstance().getContext(), filter, new ServiceTrackerCustomizer() {
	        public Object addingService(ServiceReference ref) {
	            TransmitManager.log(TransmitManager.getInstance().getContext().getService(ref).toString());
	            TransmitManager.getInstance().getContext().ungetService(ref);
	            return null;
	        }
	
	        public void modifiedService(ServiceReference reference, Object service) {
	        }
	
	        public void removedService(ServiceReference reference, Object service) {
	        }
	    });
	    tkr.open();		
	    tkr.close();
	    printFooter();
	}
	
	
	
	/**
	 * Send a Test Problem and Test EED Data through the 
	 * ESA Queue Service.
	 * 
	 * @param ci
	 * @throws Exception
	 */
	public void _sendTestProblem(CommandInterpreter ci) throws Exception {
		printHeader("_sendTestProblem");
		// The optional first argument; when it is null or empty, setSystemId is skipped. The same
		// value is still passed unchanged to the Inventory below.
		String guid = ci.nextArgument();
		//Send a problem for GUID
		Symptom symptom = new Symptom();

		symptom.setDescription("Electronic Service Agent Test Problem");
		symptom.setErrorCode("CIM.System.RAID.RAID_Array_Flash_Copy_Fail");
		
		if (guid != null && guid.length() > 0)
			symptom.setSystemId(guid);
		
		symptom.setErrorDate(new Date());
		symptom.setProviderId("ESA/SD");
		Hashtable props = new Hashtable();
		props.put("TEST", Boolean.TRUE);
		// The current time in milliseconds becomes the event id. It is stored in the symptom
		// properties and reused in the inventory name, so an id of 12345 yields EEDTEST/12345 and
		// ties the EED data to this problem.
		String evtId = String.valueOf(System.currentTimeMillis());
		props.put("EVENT_ID", evtId);
		symptom.setProperties(props);
		
		// When several Queue services are registered, getServiceReference returns the one with the
		// highest service ranking, and on a tie the lowest service id.
		ServiceReference ref = TransmitManager.getInstance().getContext().getServiceReference(
				Queue.class.getName());
		// Each early return still prints the footer, so the log output stays bracketed.
		if (ref == null) {
			TransmitManager.logError("No Queue  found!");
			printFooter();
			return;
		}
		Queue queue = (Queue)TransmitManager.getInstance().getContext().getService(ref);
		// getService returns null when the service was unregistered after its reference was
		// obtained.
		if (queue == null) {
			TransmitManager.logError("No Queue  service found!");
			printFooter();
			return;
		}
		// The symptom is enqueued first and the inventory second, as two separate objects on the
		// same queue.
		queue.enqueue(symptom);
		TransmitManager.log("Sent Test Problem");
		//Send test EED Data for test problem
		File path = TransmitManager.getStateLocationPath();
		// An empty placeholder file in the state location. createNewFile leaves an existing file
		// alone, and an IOException is only logged, so the inventory is still sent.
		File file = new File(path, "eed.data.test");
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			TransmitManager.logError(e.getMessage());
		}
		// The inventory reuses guid and evtId, so it can be matched to the test symptom queued
		// above.
		Inventory inv = new Inventory(guid, 
				"EEDTEST/" + evtId, 
				file, "data/ibm.xseries.hwproblem");
		queue.enqueue(inv);
		TransmitManager.log("Sent EED Data");
		
		// Released only on the success path, after both enqueues; the early returns above either
		// had no reference or got no service object.
		TransmitManager.getInstance().getContext().ungetService(ref);
		printFooter();
	}
	/**
	 * Register a sample default IContact service.
	 * @param ci
	 * @throws Exception
	 */
	public void _addContact(CommandInterpreter ci) throws Exception {
		printHeader("_addContact");
		
		// Keys carry the contact. prefix and become the service properties of the registered
		// IContact. contact.isDefault holds a Boolean rather than a String.
		Hashtable contact = new Hashtable();
		contact.put("contact.address.1", "100 Example Street");
		contact.put("contact.address.2", "Line 2");
		contact.put("contact.address.3", "Line 3");
		contact.put("contact.city", "Dallas");
		contact.put("contact.company", "Example Corp");
		contact.put("contact.country", "US");
		contact.put("contact.email", "none@none.example");
		contact.put("contact.email.alt", "none2@none2.example");
		contact.put("contact.fax", "555-555-5555");
		contact.put("contact.fax.alt", "555-555-5555");
		contact.put("contact.help.desk", "555-555-5555");
		contact.put("contact.isDefault", Boolean.TRUE);
		contact.put("contact.name", "Test Contact");
		contact.put("contact.pager", "555-555-5555");
		contact.put("contact.phone", "555-555-5555");
		contact.put("contact.state", "TX");
		contact.put("contact.zip", "75210");
		// The constructor performs the registration, and the instance is not kept, so registering
		// the service is the command's only lasting effect.
		new ContactImpl(contact);
		printFooter();
	}
	/**
	 * Register a sample default ILocation service.
	 * @param ci
	 * @throws Exception
	 */
	public void _addLocation(CommandInterpreter ci) throws Exception {
		printHeader("_addLocation");
		Hashtable location = new Hashtable();
		location.put("location.address.1", "100 Example Street");
		location.put("location.address.2", "Line 2");
		location.put("location.address.3", "Line 3");
		location.put("location.city", "Dallas");
		location.put("location.country", "US");
		location.put("location.isDefault", Boolean.TRUE);
		location.put("location.phone", "555-555-5555");
		location.put("location.state", "TX");
		location.put("location.zip", "75210");
		// As in _addContact, constructing the object registers the ILocation service, and the
		// instance itself is discarded.
		new LocationImpl(location);
		printFooter();
	}
	
	/**
	 * Logs one key=value line per property, in the order getPropertyKeys returns them.
	 */
	protected void dumpServiceReference(ServiceReference ref){
		String[] keys = ref.getPropertyKeys();
		for (int i = 0; i < keys.length; i++){
			TransmitManager.log(keys[i] + "=" + ref.getProperty(keys[i]));
		
		}
	}
	
	/**
	 * Uses the same dashed rule as printFooter, so each command's output is bracketed in the log.
	 */
	protected void printHeader(String name){
		TransmitManager.log("--------------------------------------------------------------");
		TransmitManager.log("Method Invoked: " + name);	

	}
	
	protected void printFooter(){
		TransmitManager.log("--------------------------------------------------------------");
	}
	/* (non-Javadoc)
	 * @see org.eclipse.osgi.framework.console.CommandProvider#getHelp()
	 */
	public String getHelp() {
		// Lists each command tab-indented on its own line, without the leading underscore that the
		// console strips; sendTestProblem shows its optional guid argument in brackets.
		StringBuilder builder = new StringBuilder();
		builder.append("\tinitESADB").append("\n");
		builder.append("\tdumpESADB").append("\n");
		builder.append("\tdumpDefaultContact").append("\n");
		builder.append("\tdumpDefaultLocation").append("\n");
		builder.append("\tdumpAllContacts").append("\n");
		builder.append("\tdumpAllLocations").append("\n");
		builder.append("\tdumpQueues").append("\n");
		builder.append("\tdumpQueuesDispatchers").append("\n");
		builder.append("\tdumpProcessors").append("\n");
		builder.append("\tdumpPersistProviders").append("\n");
		builder.append("\tsendTestProblem [guid]").append("\n");
		
		return builder.toString();
	}
	/**
	 * A sample ILocation that registers itself from its constructor. registration is null only
	 * before the first setProperties call or after close.
	 */
	class LocationImpl implements com.ibm.esa.enable.ILocation{
		static final long serialVersionUID = 10000L;
		private ServiceRegistration registration;

		
		/**
		 * 
		 * @param properties
		 */
		public LocationImpl(Dictionary properties) {
			// Registration happens inside this call, so constructing the object is what publishes
			// the ILocation service.
			setProperties(properties);
		}
		

		/**
		 * Unregisters and clears the field, so a second close does nothing, and a later
		 * setProperties registers anew.
		 */
		synchronized public void close() {
			if (registration != null) {
				registration.unregister();
				registration = null;
			}
		}

		/**
		 * The first call registers under ILocation with the given properties; later calls replace
		 * the properties on the existing registration instead of registering again.
		 */
		synchronized public void setProperties(Dictionary properties) {

			if (registration == null) {
				registration = TransmitManager.getInstance().getContext().registerService(ILocation.class.getName(), this, properties);
			}
			else {
				registration.setProperties(properties);
			}
		}
		

		/**
		 * Returns null after close, or if no registration exists.
		 */
		protected ServiceReference getReference() {
			if (registration != null) {
				return registration.getReference();
			}
			else {
				return null;
			}
		}
		
		
	}
	/**
	 * Same register-on-construct pattern as LocationImpl, but under IContact, with an alive flag
	 * that close clears.
	 */
	class ContactImpl implements com.ibm.esa.enable.IContact{
		static final long serialVersionUID = 10000L;
		private ServiceRegistration registration;
		private boolean alive = true;
		
		
		
		/**
		 * 
		 * @param properties
		 */
		public ContactImpl(Dictionary properties) {
			setProperties(properties);
		}
		

		synchronized public void close() {
			alive = false;
			if (registration != null) {
				registration.unregister();
				registration = null;
			}
		}

		/**
		 * As in LocationImpl, the first call registers the service and later calls only update its
		 * properties; both paths are synchronized with close.
		 */
		synchronized public void setProperties(Dictionary properties) {

			if (registration == null) {
				registration = TransmitManager.getInstance().getContext().registerService(IContact.class.getName(), this, properties);
			}
			else {
				registration.setProperties(properties);
			}
		}
		
		
	}
}
