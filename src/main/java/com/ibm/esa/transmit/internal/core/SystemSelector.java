package com.ibm.esa.transmit.internal.core;

import com.ibm.esa.eed.ExtendedErrorData;
import com.ibm.esa.heartbeat.Heartbeat;
import com.ibm.esa.inventory.Inventory;
import com.ibm.esa.license.LicenseKeyContent;
import com.ibm.esa.resource.IResource;
import com.ibm.esa.resource.IResourceAdmin;
import com.ibm.esa.symptom.Symptom;
import com.ibm.esa.transmit.enable.ProfileTransactionInput;
import com.ibm.esa.transmit.internal.Activator;
import com.ibm.esa.transmit.problem.input.ProblemInput;
import com.ibm.esa.transmit.problem.input.ProblemNote;

import java.util.logging.Logger;

import org.osgi.framework.ServiceReference;

/**
 * Provides mechanism to select a System Resource for a specific content object/
 */
public class SystemSelector 
{
//= Fields 
    public static final String copyright = 
        "Licensed Materials - Property of Example Vendor, 5722-SSI, 5765-E73, 5639-N89\n\n" +
        "(C) Copyright Example Vendor 2012. All Rights Reserved.\n\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    /** 
     * Service property holding the service's persistent id.
     */
    private static final String SERVICE_PID = "service.pid";

    /** Logger used for this class*/
    public static final Logger logger = 
        Logger.getLogger(SystemSelector.class.getName());

    /**
     * Get system based upon specific input type.
     * @param content input content (i.e. Inventory, Symptom, Heartbeat, etc)
     * @return <code>IResouce</code> for requested input
     */
    public IResource getSystem(Object content)
    {
        logger.fine("get system for: " + content );
        // The checks run on the runtime type, so each branch reaches the matching overload below.
        // A null or unrecognised content matches nothing and falls to PrimarySystem.
        if( content instanceof Inventory )
        {
            return getSystem((Inventory)content);
        }
        else if( content instanceof Symptom )
        {
            return getSystem((Symptom)content);
        }
        else if( content instanceof Heartbeat )
        {
            return getSystem((Heartbeat)content);
        }
        else if( content instanceof ExtendedErrorData[] )
        {
            // The array case is tested here and not through an overload, because the overload is
            // chosen by the static type Object.
            return getSystem((ExtendedErrorData[])content);
        }
        else if( content instanceof ProblemInput )
        {
            return getSystem((ProblemInput)content);
        }
        else if( content instanceof ProfileTransactionInput )
        {
            return getSystem( (ProfileTransactionInput)content );
        }
        else if( content instanceof ServiceReference){
            return getSystem( (ServiceReference)content );
        }
        else if( content instanceof ProblemNote )
        {
            return getSystem( (ProblemNote)content );
        }
        else if( content instanceof LicenseKeyContent)
        {
            return getSystem( (LicenseKeyContent)content);
        }
        else
        {
            logger.fine("Using PrimarySystem as resource");
            // Any content type not listed here is attributed to PrimarySystem.
            return getSystem("PrimarySystem");
        }
    }

    /**
     * Get system resource for specific symptom.
     * @param content symptom to get system resource for
     * @return <code>IResource</code> system for specific symptom.
     */
    protected IResource getSystem(Symptom content)
    {
        return getSystem(content.getSystemId());
    }

    /**
     * The service's persistent id is used as the resource id.
     */
    protected IResource getSystem(ServiceReference content)
    {
        return getSystem((String) content.getProperty(SERVICE_PID));
    }

    /**
     * Get system resource for specific inventory.
     * @param content input inventory for system resource query
     * @return system resource for specific inventory
     */
    protected IResource getSystem(Inventory content)
    {
        return getSystem(content.getSystemId());
    }
    
    /**
     * Get resource for specific symptom extended error data.
     * @param content symptom extended error data used for identifying system
     * @return system resource for symptom extended error data parameter
     */
    protected IResource getSystem(ExtendedErrorData[] content)
    {
        // A null or empty array returns null directly, without the PrimarySystem fallback the
        // other paths get. Only the first element's system id is used.
        if(content!=null && content.length > 0)
        {
            return getSystem(content[0].getSystemId());
        }
        return null;
    }
    
    /**
     * Get system resource for a problem note.
     * @param problemNote problem note to get system resource for.
     * @return system resource for problem, or null, if one can not be found.
     */
    protected IResource getSystem(ProblemNote problemNote)
    {
        return getSystem(problemNote.getSystemId());
    }
    
    /**
     * Get system resource for license key content.
     * @param content license key content to get system resource for
     * @return <code>IResource</code> for specific license key content
     */
    protected IResource getSystem(LicenseKeyContent content)
    {
        String systemId = content.getSystemId();
        return getSystem(systemId);
    }
    
   
    /**
     * Get system resource for specific problem input
     * @param content input problem
     * @return <code>IResource</code> for specific problem
     */
    protected IResource getSystem(ProblemInput content)
    {
        return getSystem(content.getSystemId());
    }
    
    /**
     * Get system resource for agent heartbeat.
     * @param content heartbeat to use when looking up system resource.
     * @return system resource for agent heart beat.
     */
    protected IResource getSystem(Heartbeat content)
    {
        // Heartbeats always map to PrimarySystem; their content is not consulted.
        return getSystem("PrimarySystem");
    }
    
    protected IResource getSystem(ProfileTransactionInput content)
    {
        return getSystem(content.getSystemId());
    }
    /**
     * Obtain a system with a given system resource id.
     * @param id system resource id of system to obtain.
     * @return system resource for given system resource id.
     */
    public IResource getSystem(String id)
    {
        IResourceAdmin admin = getResourceAdmin();
        IResource system = admin.getResource(id);
        if(system != null)
        {
            logger.info("found system resource for: " + id);
            return system;
        }
        else if(id != null && id.equals("PrimarySystem"))
        {
            return null;
        }
        else
        {
            return getSystem("PrimarySystem");
        }
    }


    /**
     * Get the resource admin service.
     * @return resource admin service.
     */
    protected IResourceAdmin getResourceAdmin()
    {
        // The service is looked up again on every call and released at once; no reference is
        // held between lookups.
        ServiceReference ref = Activator.context.getServiceReference(IResourceAdmin.class.getName());
        IResourceAdmin admin = (IResourceAdmin) Activator.context.getService(ref);
        Activator.context.ungetService(ref);
        return admin;
    }
}
