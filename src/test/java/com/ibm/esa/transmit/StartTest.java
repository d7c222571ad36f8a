/*
 * Stops and restarts the plug-in bundle in the shared framework, comparing the objectClass names
 * of its registered services before the stop and after the restart. A system location registered
 * while the bundle is stopped must not keep it from reaching ACTIVE. A symptom submitted after the
 * restart must be logged exactly once across the Communicator log files.
 */
package com.ibm.esa.transmit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.esa.comm.IIBMCommunicator;
import com.ibm.esa.enable.ILocation;
import com.ibm.esa.problems.IProblemReader;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import org.eclipse.osgi.framework.console.CommandProvider;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * The plug-in starts the transmit manager and the console commands, and its stop takes them away.
 * A location registered before the start does not stop it.
 */
public class StartTest {

    @Test
    public void startsAndStopsTheTransmitParts() throws Exception {
        // Ensures the shared framework is running before the bundle is looked up.
        TestFramework.context();
        Bundle bundle = TestFramework.bundle();
        Set<String> expected = new HashSet<>();
        // These seven service names must be among those the bundle registers; other services may
        // be registered as well.
        for (Class<?> service : new Class<?>[] { Queue.class, QueueDispatcher.class, Processor.class,
                PersistenceProvider.class, TransmitManagerService.class, IProblemReader.class, CommandProvider.class }) {
            expected.add(service.getName());
        }
        assertTrue(registered(bundle).containsAll(expected));
        bundle.stop();
        // A stopped bundle has no registered services, so this returns null rather than an empty
        // array.
        assertNull(bundle.getRegisteredServices());
        // a location of a system, registered while the plug-in is stopped, is there at its start
        Hashtable<String, Object> location = EnablementTest.location("Georgetown");
        location.remove("location.isDefault");
        location.put("system.id", "PrimarySystem");
        ServiceRegistration<?> reg = EnablementTest.register(ILocation.class, location);
        try {
            bundle.start();
            assertEquals(Bundle.ACTIVE, bundle.getState());
            assertTrue(registered(bundle).containsAll(expected));
            // the communicator of the earlier start no longer logs
            TestFramework.service(IIBMCommunicator.class).submitSymptom(ProblemTest.symptom("P-restart"));
            int logged = 0;
            for (File log : new File(TestFramework.WORKSPACE, "logs").listFiles((dir, name) -> name.startsWith("Communicator"))) {
                // Splitting with limit -1 yields matches plus one pieces, hence the minus one.
                logged += Files.readString(log.toPath()).split("Fan failure P-restart", -1).length - 1;
            }
            assertEquals(1, logged);
        } finally {
            reg.unregister();
        }
    }

    /**
     * Gathers every interface name under which each of the bundle's services is registered, taken
     * from its objectClass property.
     */
    private static Set<String> registered(Bundle bundle) {
        Set<String> names = new HashSet<>();
        for (ServiceReference<?> ref : bundle.getRegisteredServices()) {
            names.addAll(Arrays.asList((String[]) ref.getProperty("objectClass")));
        }
        return names;
    }
}
