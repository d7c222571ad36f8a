package com.ibm.esa.transmit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.esa.problems.IProblemReader;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.osgi.framework.console.CommandProvider;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.ServiceReference;

/**
 * The plug-in starts the transmit manager and the console commands, and its stop takes them away.
 */
public class StartTest {

    @Test
    public void startsAndStopsTheTransmitParts() throws Exception {
        TestFramework.context();
        Bundle bundle = TestFramework.bundle();
        Set<String> expected = new HashSet<>();
        for (Class<?> service : new Class<?>[] { Queue.class, QueueDispatcher.class, Processor.class,
                PersistenceProvider.class, TransmitManagerService.class, IProblemReader.class, CommandProvider.class }) {
            expected.add(service.getName());
        }
        assertTrue(registered(bundle).containsAll(expected));
        bundle.stop();
        assertNull(bundle.getRegisteredServices());
        bundle.start();
        assertEquals(Bundle.ACTIVE, bundle.getState());
        assertTrue(registered(bundle).containsAll(expected));
    }

    private static Set<String> registered(Bundle bundle) {
        Set<String> names = new HashSet<>();
        for (ServiceReference<?> ref : bundle.getRegisteredServices()) {
            names.addAll(Arrays.asList((String[]) ref.getProperty("objectClass")));
        }
        return names;
    }
}
