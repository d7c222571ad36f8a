/*
 * Tests run inside the framework that TestFramework starts. They register contact, location and
 * registered-user services through the system bundle context, then watch the plug-in's stored
 * profile files and audit log for the results. Every registration is unregistered in a finally
 * block, so later tests start from the default state. Waits poll through TestFramework.waitFor,
 * and fixed sleeps appear only where a test checks that something did not happen.
 */
package com.ibm.esa.transmit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.esa.comm.IIBMCommunicator;
import com.ibm.esa.enable.IContact;
import com.ibm.esa.enable.ILocation;
import com.ibm.esa.enable.IRegisteredUser;
import com.ibm.esa.heartbeat.Heartbeat;
import com.ibm.esa.symptom.Symptom;
import com.ibm.esa.transmit.internal.Activator;
import com.ibm.esa.transmit.internal.TransmitManager;
import com.ibm.esa.transmit.internal.model.Profile;
import com.ibm.esa.transmit.internal.monitors.MonitorManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;
import org.osgi.framework.ServiceRegistration;

/**
 * Contacts, locations and registered users that other bundles register, and the transmission
 * switch.
 */
public class EnablementTest {

    /**
     * Builds a complete default contact; passing an empty phone gives the incomplete contact that
     * incompleteContactIsNotSent expects to be held back.
     */
    static Hashtable<String, Object> contact(String name, String phone) {
        Hashtable<String, Object> props = new Hashtable<>();
        props.put("contact.name", name);
        props.put("contact.company", "Example Corp");
        props.put("contact.phone", phone);
        props.put("contact.email", "ops@example.com");
        props.put("contact.country", "US");
        props.put("contact.city", "Austin");
        // with a zip the two contact monitors' checksums in their shared cache differ
        props.put("contact.zip", "78701");
        // The default flag is a Boolean object, not the string "true".
        props.put("contact.isDefault", Boolean.TRUE);
        return props;
    }

    /**
     * The phone is built from the city, so "Round Rock" gives "555-Round Rock" and two different
     * cities always differ in phone.
     */
    static Hashtable<String, Object> location(String city) {
        Hashtable<String, Object> props = new Hashtable<>();
        props.put("location.address.1", "1 Main Street");
        props.put("location.city", city);
        props.put("location.state", "TX");
        props.put("location.zip", "78701");
        props.put("location.country", "US");
        // the default location monitor notices a change of phone or country only
        props.put("location.phone", "555-" + city);
        props.put("location.isDefault", Boolean.TRUE);
        return props;
    }

    /**
     * Chooses the service object by interface: an empty IContact, an empty ILocation, or an empty
     * IRegisteredUser for any other type. Registering through the system bundle lets the plug-in
     * see it like a service from another bundle.
     */
    static ServiceRegistration<?> register(Class<?> type, Dictionary<String, Object> props) throws Exception {
        Object service = type == IContact.class ? new IContact() {
            public void close() {
            }

            public void setProperties(Dictionary properties) {
            }
        } : type == ILocation.class ? new ILocation() {
            public void close() {
            }

            public void setProperties(Dictionary properties) {
            }
        } : new IRegisteredUser() {
        };
        return TestFramework.system().registerService(type.getName(), service, props);
    }

    @Test
    public void defaultContactAndLocationReachTheProfiles() throws Exception {
        ServiceRegistration<?> location = register(ILocation.class, location("Round Rock"));
        ServiceRegistration<?> contact = register(IContact.class, contact("Pat Doe", "555-0101"));
        try {
            // The plug-in stores the contact's name as contact.0.name in
            // profile/default.properties once it has processed the registration.
            TestFramework.waitFor("the profile", () -> "Pat Doe".equals(
                TestFramework.stored("profile/default.properties").getProperty("contact.0.name")));
            assertEquals("Round Rock", TestFramework.stored("profile/default.properties").getProperty("location.city"));
            // the contact and location monitors' profile cases reach the primary system's profile
            TestFramework.waitFor("the system's profile", () -> "Pat Doe".equals(
                TestFramework.stored("profile/system-PrimarySystem.properties").getProperty("contact.0.name"))
                && "Round Rock".equals(TestFramework.stored("profile/system-PrimarySystem.properties").getProperty("location.city")));
        } finally {
            // Unregisters in reverse order of registration.
            contact.unregister();
            location.unregister();
        }
    }

    @Test
    public void incompleteContactIsNotSent() throws Exception {
        // Waiting for the location first shows that the plug-in is processing services, so the
        // later absence of the contact means something.
        ServiceRegistration<?> location = register(ILocation.class, location("Cedar Park"));
        TestFramework.waitFor("the location", () -> "Cedar Park".equals(
            TestFramework.stored("profile/default.properties").getProperty("location.city")));
        ServiceRegistration<?> contact = register(IContact.class, contact("No Phone", ""));
        try {
            // A fixed wait for an event that must not happen; a shorter delay could pass only
            // because processing had not run yet.
            Thread.sleep(7000);
            assertNotEquals("No Phone", TestFramework.stored("profile/default.properties").getProperty("contact.0.name"));
            assertNotEquals("No Phone", TestFramework.stored("profile/system-PrimarySystem.properties").getProperty("contact.0.name"));
        } finally {
            contact.unregister();
            location.unregister();
        }
    }

    @Test
    public void registeredUserIdIsSentOnce() throws Exception {
        // The first ID comes up twice. Each registration is unregistered at once, and the loop
        // waits for that ID's success line before it moves on.
        for (String id : new String[] { "first@example.com", "second@example.com", "first@example.com" }) {
            Hashtable<String, Object> props = new Hashtable<>();
            props.put("ibm.id", id);
            register(IRegisteredUser.class, props).unregister();
            TestFramework.waitFor("the IBM ID", () -> TestFramework.log("audit.log").contains("ea_auth_user_success [" + id + "]"));
        }
        Thread.sleep(1000);
        String audit = TestFramework.log("audit.log");
        // Equal first and last positions mean the first ID appears only once in the audit log,
        // even though it was registered twice.
        assertEquals(audit, audit.indexOf("[first@example.com]"), audit.lastIndexOf("[first@example.com]"));
        // Properties.toString prints key=value pairs, so this finds both IDs as values in the
        // profile, whatever their keys are.
        String associations = TestFramework.stored("profile/default.properties").toString();
        assertTrue(associations, associations.contains("=first@example.com") && associations.contains("=second@example.com"));

        // an ID whose send failed is sent at its next change
        Hashtable<String, Object> props = new Hashtable<>();
        props.put("ibm.id", "retry@example.com");
        // Moving the ECC folder away makes the send fail; the finally block moves it back even if
        // the wait times out.
        File saved = new File(TestFramework.WORK, "ecc.saved");
        TestFramework.ECC.renameTo(saved);
        ServiceRegistration<?> user;
        try {
            user = register(IRegisteredUser.class, props);
            TestFramework.waitFor("the failure", () -> TestFramework.log("audit.log").contains("ea_auth_user_failed_i [retry@example.com]"));
        } finally {
            saved.renameTo(TestFramework.ECC);
        }
        // Setting the same properties again is the next change that triggers the resend, now that
        // the ECC folder is back.
        user.setProperties(props);
        TestFramework.waitFor("the resent IBM ID", () -> TestFramework.log("audit.log").contains("ea_auth_user_success [retry@example.com]"));
        user.unregister();
    }

    @Test
    public void transmissionSwitchStopsEverySubmission() throws Exception {
        IIBMCommunicator communicator = TestFramework.service(IIBMCommunicator.class);
        // Transmission is switched off through a system property; clearing it in finally turns it
        // back on for later tests.
        System.setProperty("esa.transmission.enabled", "false");
        try {
            assertFalse(Activator.getControlService().isTransmissionEnabled());
            Symptom symptom = new Symptom();
            symptom.setDescription("switched off");
            // While transmission is off, each submit method returns null; submitAcl is even called
            // with null.
            assertNull(communicator.submitSymptom(symptom));
            assertNull(communicator.submitHeartbeat(new Heartbeat(new String[] { "PrimarySystem" })));
            assertNull(communicator.submitAcl(null));
            // The symptom's description must not reach the communicator log.
            assertFalse(TestFramework.log("Communicator0.log").contains("switched off"));
        } finally {
            System.clearProperty("esa.transmission.enabled");
        }
        // Once the property is cleared, the control service reports transmission enabled again,
        // without a restart.
        assertTrue(Activator.getControlService().isTransmissionEnabled());
    }

    @Test
    public void monitorManagerStopsEnqueuingToARemovedQueue() throws Exception {
        // TestFramework.context() is called before TransmitManager.getInstance(), as in the other
        // tests that read the manager.
        TestFramework.context();
        MonitorManager manager = TransmitManager.getInstance().getMonitorMgr();
        List<Object> items = new ArrayList<>();
        // A queue that only records what is put on it; dequeue is never needed here.
        Queue queue = new Queue() {
            public void enqueue(Object object) {
                items.add(object);
            }

            public Object dequeue() {
                return null;
            }
        };
        try {
            manager.addingQueue(queue);
            // One modified() call puts exactly one Profile on the added queue.
            manager.modified();
            assertEquals(1, items.size());
            assertTrue(items.get(0) instanceof Profile);
            manager.removingQueue(queue);
            manager.modified();
            // After the queue is removed, a further modified() call adds nothing more to it.
            assertEquals(1, items.size());
        } finally {
            // Adds the registered Queue service back to the manager afterwards, whatever the
            // assertions did.
            manager.addingQueue(TestFramework.service(Queue.class));
        }
    }
}
