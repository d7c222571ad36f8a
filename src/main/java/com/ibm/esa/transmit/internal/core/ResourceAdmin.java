/*
 * Treats every tracked IMonitoredSystem service as a managed system. On each lookup it builds new
 * Resource snapshots from the current service references, optionally filters them with an LDAP
 * filter, and finds a system by its system.id. Nothing is seen until the inherited tracker has
 * been opened.
 */
package com.ibm.esa.transmit.internal.core;

import com.ibm.esa.monitor.IMonitoredSystem;
import com.ibm.esa.resource.IResource;
import com.ibm.esa.resource.IResourceAdmin;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Filter;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

/**
 * The managed systems: every registered IMonitoredSystem service, as a resource named by its
 * system.id and holding a copy of its service properties.
 */
public class ResourceAdmin extends ServiceTracker implements IResourceAdmin
{
    public ResourceAdmin(BundleContext context)
    {
        // The null customizer keeps the default tracking; until open() is called,
        // getServiceReferences returns null and every lookup finds no systems.
        super(context, IMonitoredSystem.class.getName(), null);
    }

    public IResource getResource(String id)
    {
        // Builds snapshots of all systems and scans them in order. If two systems share a
        // system.id, the first one met is returned.
        for (IResource system : getResources((Filter) null))
        {
            // A null id matches no system, so the result is null.
            if (id != null && id.equals(system.getName()))
            {
                return system;
            }
        }
        return null;
    }

    public IResource[] getResources(String filter) throws InvalidSyntaxException
    {
        // Malformed filter text raises InvalidSyntaxException; a null filter selects every system.
        return getResources(filter != null ? FrameworkUtil.createFilter(filter) : null);
    }

    protected IResource[] getResources(Filter filter)
    {
        List<IResource> systems = new ArrayList<IResource>();
        // Null when no service is tracked, which the loop condition treats as an empty list.
        ServiceReference[] refs = getServiceReferences();
        for (int i = 0; refs != null && i < refs.length; i++)
        {
            // Each call makes a fresh copy of the properties, so changes callers make to a
            // returned resource never reach the service or any later lookup.
            Resource system = new Resource(refs[i]);
            if (filter == null || filter.match(system.getProperties()))
            {
                systems.add(system);
            }
        }
        return systems.toArray(new IResource[systems.size()]);
    }

    public String toString()
    {
        return "ESA Resource Admin";
    }

    /**
     * A snapshot of one system; callers may add properties to it.
     */
    static class Resource implements IResource
    {
        private final Dictionary properties = new Hashtable();

        Resource(ServiceReference ref)
        {
            String[] keys = ref.getPropertyKeys();
            for (int i = 0; i < keys.length; i++)
            {
                properties.put(keys[i], ref.getProperty(keys[i]));
            }
        }

        public String getName()
        {
            // Null when the service has no system.id property; a value that is not a String throws
            // ClassCastException.
            return (String) properties.get("system.id");
        }

        public Dictionary getProperties()
        {
            return properties;
        }

        public String toString()
        {
            return "Resource " + getName() + " " + properties;
        }
    }
}
