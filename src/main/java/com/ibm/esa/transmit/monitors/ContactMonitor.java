package com.ibm.esa.transmit.monitors;

import com.ibm.esa.enable.IContact;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.resource.IResource;
import com.ibm.esa.resource.IResourceAdmin;
import com.ibm.esa.transmit.enable.ContactLocationSelector;
import com.ibm.esa.transmit.enable.ProfileTransactionInput;
import com.ibm.esa.transmit.internal.Activator;
import com.ibm.esa.transmit.utils.DataFieldValidator;
import com.ibm.esa.transmit.utils.EnableConfigCache;
import com.ibm.esa.utils.LocationHelper;
import com.ibm.esa.workflow.ICaseContext;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * Monitors the enablement framework to detect when contact details have
 * changed.
 */
public class ContactMonitor extends AbstractMonitor
{
//= Fields 
    public static final String copyright = 
        "Licensed Materials - Property of Example Vendor, 5722-SSI, 5765-E73, 5639-N89\n\n" +
        "(C) Copyright Example Vendor 2012. All Rights Reserved.\n\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    private static final String CLASS_NAME = ContactMonitor.class.getName();
    private static final Logger logger = Logger.getLogger(CLASS_NAME);
    private static final String SERVICE_PID = "service.pid";
    /**
     * This is the last complete default contact seen. It stays null until one arrives, and
     * incomplete or non-default contacts never replace it.
     */
    private ServiceReference ivServiceReference;

    //= Methods 
    
    /**
     * Constructor.
     * @param context bundle context
     */
    public ContactMonitor(BundleContext context)
    {
        super(context, IContact.class);
        logger.setLevel(LogFactory.getJavaLogLevel());
    }

    /**
     * Start this monitor.
     */
    public void start()
    {
        // Unlike the base class, this opens without first checking that a workflow admin is set.
        open();
    }

    /**
     * Reports on the remembered default contact only. It returns false until a complete default
     * contact has been added or modified.
     */
    public boolean hasAllRequiredData()
    {
    	return hasAllRequiredData(ivServiceReference);
    }
    
    /**
     * Company, name, phone, email and country must all be valid. Extension, state, zip and fax are
     * optional.
     */
    private boolean hasAllRequiredData(ServiceReference contactRef)
    {
    	//Check to make sure it is a viable service object before method continues.
    	if(contactRef == null)
    	{
    		return false;
    	}
    	
    	String comp = DataFieldValidator.safeGet(contactRef, "contact.company");
        String name = DataFieldValidator.safeGet(contactRef, "contact.name");
        String phone = DataFieldValidator.safeGet(contactRef, "contact.phone");
        String email = DataFieldValidator.safeGet(contactRef, "contact.email");
        String country = DataFieldValidator.safeGet(contactRef, "contact.country");
        
        if(!DataFieldValidator.isValid(comp))
        {
            return false;
        }
        
        if(!DataFieldValidator.isValid(name))
        {
            return false;
        }
        
        if(!DataFieldValidator.isValid(phone))
        {
            return false;
        }
        
        if(!DataFieldValidator.isValid(email))
        {
            return false;
        }
        
        if(!DataFieldValidator.isValid(country))
        {
            return false;
        }
    	
    	return true;
    }
    
    /**
     * A contact is the default either by its fixed pid or by a Boolean true in contact.isDefault.
     * A non-Boolean value in that property throws ClassCastException.
     */
    private boolean isDefaultContact(ServiceReference ref)
    {
    	String servPid = (String) ref.getProperty(SERVICE_PID);
    	
		if("com.ibm.esa.DefaultContact".equals(servPid))
		{
			return true;
		}
		else
		{
			Boolean bool = (Boolean) ref.getProperty("contact.isDefault");

			if(bool != null && bool.booleanValue())
			{
				return true;
			}
		}
		return false;
    }
    
    /**
     * Called when tracked service is first being added.
     * @param ref service reference for added service.
     */
    public Object addingService(ServiceReference ref)
    {
        //Remember a complete default contact's ServiceReference so it can be
        //checked later through hasAllRequiredData().

        if(hasAllRequiredData(ref) && isDefaultContact(ref))
    	{
    		if(logger.isLoggable(Level.FINE))
            {
                logger.fine("addingService() Default Contact: " + ref);
            }
            ivServiceReference = ref;
    	}
        
        // obtain the Bundle Context 
        BundleContext bCtxt = ref.getBundle().getBundleContext();
        // use the bCtxt to obtain the Contact Service
        bCtxt.getService(ref);
        
        //also get service
        final IContact contact = (IContact) context.getService(ref);
        // The change is processed on a new thread so this callback returns without waiting for the
        // workflows. processChange is synchronized, so it is serialised with calls made from
        // modifiedService.
        Thread t = new Thread()
        {
        	public void run()
        	{
        		processChange(ref);
        	}
        };
        t.start();
        // The returned object becomes the tracked service. Returning null would make the tracker
        // drop this service.
        return contact;
    }
    
    /**
     * Called when tracked service is removed.
     * @param ref service reference of removed service.
     * @param obj underling service
     */
    public void removedService(ServiceReference ref, Object obj)
    {
        // release the service obtained through the registering bundle's context; an
        // unregistered service has no bundle and the framework has released it already
        Bundle bundle = ref.getBundle();
        BundleContext bCtxt = bundle == null ? null : bundle.getBundleContext();
        if(bCtxt != null)
        {
            bCtxt.ungetService(ref);
        }
        //remove service
        this.context.ungetService(ref);
    }
    
    /**
     * Called when tracked service is modified.
     * @param ref service reference of modified service.
     * @param obj underling service
     */
    public void modifiedService(ServiceReference ref, Object obj)
    {
    	//A complete default contact replaces the remembered ServiceReference.
    	//Services no longer matching the filter are removed, others are processed.
    	
    	if(hasAllRequiredData(ref) && isDefaultContact(ref)){
    		
    		if(logger.isLoggable(Level.FINE))
            {
                logger.fine("modifiedService() A new Service Reference will be used for Contact: " + ref);
            }
            ivServiceReference = ref;
    	}
        
    	// This uses the tracker's own filter. remove() stops tracking the service and leads to
    	// removedService.
    	if((!super.filter.match(ref)))
    	{
            this.remove(ref);
    	}
        else
    	{
            // Unlike addingService, this runs on the caller's thread.
            processChange(ref);
    	}
    }
    
    /**
     * Called when modified or added service data is processed. Enabled 
     * properties are obtained and a workflow is created to manage the actual
     * sending of the data.
     * @param contactRef service reference from enable
     */
    protected synchronized void processChange(ServiceReference contactRef)
    {
        // The method is synchronized so the checksum comparison and the cache write cannot
        // interleave between two calls.
        if(logger.isLoggable(Level.FINER))
        {
            logger.entering(CLASS_NAME,"processChange");
        }
    	//    	Both Default Contacts and contact transactions should be checked when the process change
    	//    	method is invoked.
    	
    	if(!hasAllRequiredData(contactRef))
    	{
    		if(logger.isLoggable(Level.FINE))
            {
                logger.fine("Missing Required Data: " + contactRef);
            }
    		return;
    	}

    	
    	if(logger.isLoggable(Level.INFO))
        {
            logger.info("contactRef=" + contactRef);
            logger.info("proccessing activation contacts");
        }
    	
    	//If the enable data cache file exists, check against the old value before 
    	//invoking the workflow
        String comp = DataFieldValidator.safeGet(contactRef, "contact.company");
        String name = DataFieldValidator.safeGet(contactRef, "contact.name");
        String phone = DataFieldValidator.safeGet(contactRef, "contact.phone");
        String ext = DataFieldValidator.safeGet(contactRef, "contact.phone.extension");
        String email = DataFieldValidator.safeGet(contactRef, "contact.email");
        String state = DataFieldValidator.safeGet(contactRef, "contact.state");
        String zip = DataFieldValidator.safeGet(contactRef, "contact.zip");
        String fax = DataFieldValidator.safeGet(contactRef, "contact.fax");
        String country = DataFieldValidator.safeGet(contactRef, "contact.country");
        
        // The fields are joined with no separator. Company "ab" with name "c" gives the same text
        // as "a" with "bc", so such a change matches the old checksum and is skipped.
        StringBuffer buf = new StringBuffer();
        buf.append(comp);
        buf.append(name);
        buf.append(phone);
        buf.append(ext);
        buf.append(email);
        buf.append(state);
        buf.append(zip);
        buf.append(fax);
        buf.append(country);
        
        // getBytes() uses the platform default charset, so the checksum depends on it.
        ByteArrayInputStream in = new ByteArrayInputStream(buf.toString().getBytes());
            
        try
        {
            long newSum = EnableConfigCache.computeCheckSum(in);
            
            //Use the contact.cache only in the processChange method.
            EnableConfigCache cache = new EnableConfigCache(getStateLocationPath(), CONTACT_CACHE_ID);
            // With no cache file yet, workflows always start.
            if(EnableConfigCache.exists(getStateLocationPath(), CONTACT_CACHE_ID))
            {
                if(logger.isLoggable(Level.FINE))
                {
                    logger.fine("Found Contact Enable Configuration Cache.");
                }
                // An unchanged checksum since the last write means the contact data was already
                // sent.
                if(cache.equals(newSum))
                {
                    return;
                }
            }
            
            // Before starting the workflow, branch logic based on whether 
            // the contact is the default or not.
            // When default contact monitor is executing, send profiles for all systems.
            // When contact transaction is detected, send profile for impacted system.
            // Differentiate between default and transactional contact based on service.pid
            // and/or whether or not contact.isDefault is true.
            boolean isDefault = isDefaultContact(contactRef);

            if(logger.isLoggable(Level.FINE))
                {
                    logger.fine("contact isDefault: " + isDefault);
                }
    		
            if(isDefault)
            {
                ContactLocationSelector contactLocationSelector = new ContactLocationSelector();
                
                IResource[] systems = getSystems();
                // A missing resource admin or a filter error gives no systems. Nothing is sent,
                // but the cache is still written below, so the same data will not trigger again.
                if (systems == null)
                    systems = new IResource[0];
                
                if(logger.isLoggable(Level.FINE))
                {
                    logger.fine("Contact monitor detected a change to the default contact and will now send profile updates for " + systems.length + " systems.");
                }
                
                for (IResource system : systems)
                {
                    String systemId = system.getName();
                    
                    if(logger.isLoggable(Level.FINE))
                    {
                        logger.fine("Contact monitor is starting a workflow to update the profile for the system: " + systemId);
                    }
                    
                    ServiceReference contactServiceRef = contactLocationSelector
                                    .getContact(systemId);
                    
                    if(contactServiceRef == null){
                    	logger.warning("ServiceReference set as null for contactLocationSelector.getContact(systemId): systemId = " + systemId);
                    	logger.warning("Workflow execution will be bypassed for this system.");
                    	
                    	// The remaining systems still get their cases, and the cache is written
                    	// below.
                    	continue;
                    }
                     
                    ProfileTransactionInput input = new ProfileTransactionInput(contactServiceRef, systemId);
                    ICaseContext context = getWorkflowAdmin().createContext(input);
                    getWorkflowAdmin().createCase(context);
                }
                contactLocationSelector.stop();
                
            }
            else
            {
                // A transactional contact names its one system in system.id. If the property is
                // absent, null is passed on.
                String systemId = (String) contactRef.getProperty("system.id");
                ProfileTransactionInput input = new ProfileTransactionInput(contactRef, systemId);
                ICaseContext context = getWorkflowAdmin().createContext(input);
                getWorkflowAdmin().createCase(context);
            }
            
            //After calling the workflow, write the cache file to make sure multiple rapid enablement 
            //of enable data doesn't cause the workflow to be executed more then it needs to be executed.
            cache.write(newSum);
            
        }
        catch(IOException e)
        {
            logger.warning("Error processing Enable Config Changes: " + e.getMessage());
        }
        if(logger.isLoggable(Level.FINER))
        {
            logger.exiting(CLASS_NAME,"processChange");
        }
    }
    
    /**
     * Gets a list of all registered systems.
     * @return list of registered systems.
     */
    protected static IResource[] getSystems()
    {
        try
        {    
            ServiceReference resourceAdminRef = 
                Activator.context.getServiceReference(IResourceAdmin.class.getName());
            // Without a registered resource admin there is no reference and no admin.
            IResourceAdmin admin = resourceAdminRef == null ? null : (IResourceAdmin)Activator.context.getService(resourceAdminRef);
            if (admin != null)
            {
                IResource[] systems = admin.getResources(null);
                Activator.context.ungetService(resourceAdminRef);
                return systems;
            }
            else
            {
                if(logger.isLoggable(Level.FINE))
                {
                    logger.fine("ResourceAdmin not available yet.");
                }
            }
        }
        catch(InvalidSyntaxException e)
        {
            logger.warning("error creating resource filter: " + 
                            e.getMessage());
        }
        return null;    
    }


    /**
     * Gets the state location of this bundle.
     * @return state location directory
     */
    protected File getStateLocationPath()
    {
        // The RuntimeException is not caught by processChange's IOException handler. It escapes to
        // the caller, or ends the thread started in addingService.
        File file = LocationHelper.getStateLocation( super.context
            .getBundle() );
        if ( file == null )
        {
            throw new RuntimeException();
        }
        return file;
    }
    
    /**
     * One cache holds the checksum for both default and transactional contacts, so it always
     * reflects whichever contact was processed last.
     */
    private static final String CONTACT_CACHE_ID = "contact.cache";
}
