/*
 * Builds communicator events and broadcasts them to every listener registered in the OSGi service
 * registry. A caller chains EventBuilder methods to set a reason code, an event type code, the
 * system, the content and any extra properties, then calls build() to get an IBMCommunicatorEvent
 * and passes it to notifyListeners. notifyListeners depends on Activator.context holding the
 * bundle context.
 */
package com.ibm.esa.transmit.utils;

import com.ibm.esa.comm.IBMCommunicatorEvent;
import com.ibm.esa.comm.IIBMCommunicatorListener;
import com.ibm.esa.eed.ExtendedErrorData;
import com.ibm.esa.inventory.Inventory;
import com.ibm.esa.resource.IResource;
import com.ibm.esa.transmit.acl.IAclUpdate;
import com.ibm.esa.transmit.internal.Activator;
import com.ibm.esa.transmit.internal.Logger;

import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

public class CommunicatorEventHelper {

    static public final String copyright = "Licensed Materials - Property of Example Vendor, 5722-SSI, 5765-E73, 5639-N89\n\n"
            + "(C) Copyright Example Vendor 2012. All Rights Reserved.\n\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    static public class EventBuilder {

        /**
         * A Hashtable backs the property dictionary, so a null key or value passed to any of the
         * put-based methods throws NullPointerException.
         */
        Dictionary props = new Hashtable();
        boolean success = false;
        String systemId = null;
        String descriptor = null;
        /**
         * Type and reason start at 0 and stay there unless a type or reason method is called; the
         * last call of each kind wins.
         */
        int type = 0;
        Throwable t = null;
        int reason = 0; // SUCCESS

        public EventBuilder success() {
            reason = 0;
            return this;
        }

        public EventBuilder failure() {
            reason = 1;
            return this;
        }

        public EventBuilder outofsequence() {
            reason = 2;
            return this;
        }

        public EventBuilder inventoryFailed() {
            type = 0x031;
            return this;
        }

        public EventBuilder inventory() {
            type = 0x030;
            return this;
        }

        public EventBuilder status() {
            type = 0x050;
            return this;
        }

        public EventBuilder system(final IResource system) {
            // The system id is read from the resource's system.id property and must be a String or
            // the cast fails; the whole resource is also kept under the system key.
            systemId = (String) system.getProperties().get("system.id");
            props.put("system", system);
            return this;
        }

        /**
         * All content overloads share the content key, so only the last content set survives.
         */
        public EventBuilder content(final Inventory contents) {
            props.put("content", contents);
            return this;
        }

        public EventBuilder content(final ExtendedErrorData error) {
            props.put("content", error);
            return this;
        }

        public EventBuilder content(final IAclUpdate update) {
            props.put("content", update);
            return this;
        }

        public EventBuilder setProperty(final Object property, final Object value) {
            props.put(property, value);
            return this;
        }

        public EventBuilder exception(final Throwable t) {
            this.t = t;
            return this;
        }

        public EventBuilder descriptor(final String descriptor) {
            this.descriptor = descriptor;
            return this;
        }

        /**
         * Logs the full builder state, property dictionary included, then creates the event with a
         * null first argument; the builder's fields are not reset, so the same builder can be
         * built again.
         */
        public IBMCommunicatorEvent build() {
            Logger.info("IBMCommunicatorEvent.build() - creating Communicator Event: " + type + " " + systemId + " "
                    + descriptor + " " + t + " " + reason + " " + props);
            return new IBMCommunicatorEvent(null, type, systemId, descriptor,
                    t, reason, props);
        }
    }

    /**
     * Each listener is fetched, notified and released in turn; an exception from one listener,
     * including the NullPointerException when getService returns null for a listener unregistered
     * in the meantime, is logged and the loop moves on to the next.
     */
    public static void notifyListeners(IBMCommunicatorEvent event) {
        try {
            ServiceReference[] refs = Activator.context.getServiceReferences(
                    IIBMCommunicatorListener.class.getName(), null);
            // no references are returned when no listener is registered
            if (refs == null) {
                return;
            }
            for (ServiceReference ref : refs) {
                try {
                    IIBMCommunicatorListener l = (IIBMCommunicatorListener) Activator.context.getService(ref);
                    l.commEvent(event);
                } catch (Exception e) {
                    Logger.warn("Exception notifying communicator listeners.", e);
                } finally {
                    Activator.context.ungetService(ref);
                }
            }
        } catch (InvalidSyntaxException e) {
            Logger.warn("Exception notifying communicator listeners.", e);
        }
    }
}
