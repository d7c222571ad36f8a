/*
 * Tests the problem path end to end inside the running framework. A symptom is put on the Queue
 * service, becomes a ProblemRecord and is submitted to a file-based service provider under
 * TestFramework.ECC, whose report.properties the tests read and edit. The tests then check record
 * states, TestFramework.EVENTS entries of the form "type:id", and the audit and notification logs.
 * Failures are caused by moving provider folders away, which finally blocks undo; retry settings
 * are changed through ConfigurationAdmin and put back to 3 tries every 15 in finally.
 */
package com.ibm.esa.transmit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.esa.problems.IProblemEntry;
import com.ibm.esa.problems.IProblemReader;
import com.ibm.esa.problems.IProblemRetry;
import com.ibm.esa.symptom.Symptom;
import com.ibm.esa.transmit.internal.CLIProvider;
import com.ibm.esa.transmit.internal.TransmitManager;
import com.ibm.esa.transmit.internal.model.ProblemRecord;
import com.ibm.esa.transmit.internal.problems.ProblemRefreshJob;
import com.ibm.esa.transmit.internal.processors.ProcessorManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.osgi.framework.console.CommandInterpreter;
import org.eclipse.osgi.framework.console.CommandProvider;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.cm.ConfigurationAdmin;

/**
 * Problems: from a symptom on the transmit queue to a report of the service provider and back
 * into the database, the events and the audit log; failures, retries and the problem services.
 */
public class ProblemTest {

    /**
     * The EVENT_ID property becomes the record id that record() and the event strings use. The
     * error code and description are built from it, so "P-fail" gives "FAN-P-fail" and "Fan
     * failure P-fail".
     */
    static Symptom symptom(String eventId) {
        Symptom symptom = new Symptom();
        symptom.setSystemId("PrimarySystem");
        symptom.setDescription("Fan failure " + eventId);
        symptom.setErrorCode("FAN-" + eventId);
        symptom.setErrorDate(new Date());
        Hashtable<String, Object> props = new Hashtable<>();
        props.put("EVENT_ID", eventId);
        symptom.setProperties(props);
        return symptom;
    }

    /**
     * Hands any object, not only a symptom, to the registered Queue service.
     */
    static void enqueue(Object object) throws Exception {
        TestFramework.service(Queue.class).enqueue(object);
    }

    /**
     * Reads the database afresh on every call; the result is null when no record has that id.
     */
    static ProblemRecord record(String id) throws Exception {
        TestFramework.context();
        return TransmitManager.getInstance().getPersistenceMgr().getProblemRecord(id);
    }

    /** Sends the symptom and waits until its record holds the report URI. */
    static ProblemRecord reported(String eventId) throws Exception {
        enqueue(symptom(eventId));
        // Both checks are needed, because the record is stored before it has a report URI.
        TestFramework.waitFor("the report of " + eventId, () -> record(eventId) != null && record(eventId).getReportUri() != null);
        return record(eventId);
    }

    static Properties report(ProblemRecord record) throws Exception {
        // The provider keeps one report per service request number, in a folder named after the
        // record's PMR.
        return TestFramework.stored("problems/" + record.getPmr() + "/report.properties");
    }

    /**
     * Rewrites the provider's report file with a new state, so the next state read sees the
     * provider's change.
     */
    static void setReportState(ProblemRecord record, String state) throws Exception {
        Properties report = report(record);
        report.setProperty("state", state);
        try (OutputStream out = new FileOutputStream(new File(TestFramework.ECC, "provider/problems/" + record.getPmr() + "/report.properties"))) {
            report.store(out, null);
        }
    }

    /** Configures pid com.ibm.esa.Retry and waits until the retry service has the values. */
    static void configureRetry(boolean reportAutomatically, int quantity, int interval) throws Exception {
        Hashtable<String, Object> props = new Hashtable<>();
        props.put("report.problems.automatically", reportAutomatically);
        props.put("retry.automatically", Boolean.TRUE);
        props.put("retry.unlimited", Boolean.FALSE);
        props.put("retry.quantity", quantity);
        props.put("retry.interval", interval);
        TestFramework.service(ConfigurationAdmin.class).getConfiguration("com.ibm.esa.Retry", null).update(props);
        BundleContext context = TestFramework.context();
        // The service properties are compared as Integer and Boolean objects, the same boxed types
        // the configuration was given.
        TestFramework.waitFor("the retry service", () -> {
            ServiceReference<?> ref = context.getServiceReference(IProblemRetry.class.getName());
            return ref != null && Integer.valueOf(quantity).equals(ref.getProperty("retry.quantity"))
                && Integer.valueOf(interval).equals(ref.getProperty("retry.interval"))
                && Boolean.valueOf(reportAutomatically).equals(ref.getProperty("report.problems.automatically"))
                // a new service is visible before the retry monitor has taken it in
                && TransmitManager.getInstance().getProblemRetryMonitor().getServiceReference() != null;
        });
    }

    @Test
    public void sendTestProblemIsReportedWithItsEed() throws Exception {
        BundleContext context = TestFramework.context();
        List<String> before = new ArrayList<>(TestFramework.EVENTS);
        // A proxy interpreter whose every method returns null, so the command gets no arguments.
        CommandInterpreter noArguments = (CommandInterpreter) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { CommandInterpreter.class }, (proxy, method, args) -> null);
        for (ServiceReference<?> ref : context.getServiceReferences(CommandProvider.class.getName(), null)) {
            if (context.getService(ref) instanceof CLIProvider) {
                ((CLIProvider) context.getService(ref))._sendTestProblem(noArguments);
            }
        }
        TestFramework.waitFor("a new problem", () -> TestFramework.EVENTS.size() > before.size());
        // The first new event is this problem's; substring(2) drops a one-digit "type:" prefix, so
        // "1:X" gives "X".
        String id = TestFramework.EVENTS.get(before.size()).substring(2);
        TestFramework.waitForEvent(2, id);
        // For the same problem, the type 1 event must come before the type 2 event.
        assertTrue(TestFramework.EVENTS.indexOf("1:" + id) < TestFramework.EVENTS.indexOf("2:" + id));

        ProblemRecord record = record(id);
        assertTrue(record.getPmr().startsWith("SR"));
        assertEquals("ecc://problems/" + record.getPmr(), record.getReportUri());
        assertEquals(String.valueOf(ProblemState.OPEN), record.getState());
        assertTrue(record.isTest() && record.isSentSuccess());
        Properties report = report(record);
        assertEquals(id, report.getProperty("localProblemId"));
        assertEquals("true", report.getProperty("test"));
        assertEquals("06ABCDE", report.getProperty("subject.serialNumber"));
        assertTrue(TestFramework.log("audit.log").contains("ea_service_request_opened [" + record.getPmr() + ", Electronic Service Agent Test Problem]"));
        File eed = new File(TestFramework.ECC, "provider/problems/" + record.getPmr() + "/eed.data.test");
        TestFramework.waitFor("the test EED file", eed::isFile);
        // The EED attachment is sent on its own, so this waits until exactly one attachment is
        // marked as sent.
        TestFramework.waitFor("the EED attachment", () -> record(id).getAttachments().length == 1
            && record(id).getAttachments()[0].isSentSuccess());
    }

    @Test
    public void failedSubmitIsRetriedUpToTheLimit() throws Exception {
        File problems = new File(TestFramework.ECC, "provider/problems");
        File saved = new File(TestFramework.ECC, "provider/problems.saved");
        // Automatic reporting with one retry and an interval of zero.
        configureRetry(true, 1, 0);
        problems.getParentFile().mkdirs();
        // An empty file takes the place of the problems folder, so each submission fails while the
        // ECC root itself still exists.
        problems.renameTo(saved);
        problems.createNewFile();
        try {
            enqueue(symptom("P-fail"));
            TestFramework.waitForEvent(4, "P-fail");
            TestFramework.waitFor("the second failure", () -> TestFramework.log("notification.log").contains("Fan failure P-fail"));
            assertTrue(TestFramework.log("audit.log").contains("ea_service_request_open_failure_i [FAN-P-fail, "));
            ProblemRecord record = record("P-fail");
            assertFalse(record.isSentSuccess());
            // The first try plus one retry gives two attempts, and the type 4 event is heard once
            // for each failure.
            assertEquals(2, record.getNumberOfAttempts());
            assertEquals(2, TestFramework.EVENTS.stream().filter("4:P-fail"::equals).count());
        } finally {
            problems.delete();
            saved.renameTo(problems);
            configureRetry(true, 3, 15);
        }
    }

    @Test
    public void submitWithoutRootFailsAtOnce() throws Exception {
        File saved = new File(TestFramework.WORK, "ecc.saved");
        TestFramework.context();
        // With the whole ECC root gone the submit fails at once: no type 4 event is seen and no
        // report URI is set.
        TestFramework.ECC.renameTo(saved);
        try {
            enqueue(symptom("P-noroot"));
            TestFramework.waitFor("the failure", () -> TestFramework.log("audit.log").contains("ea_service_request_open_failure_i [FAN-P-noroot, "));
            TestFramework.waitFor("the notification", () -> TestFramework.log("notification.log").contains("Fan failure P-noroot"));
            ProblemRecord record = record("P-noroot");
            assertFalse(record.isSentSuccess());
            assertNull(record.getReportUri());
            assertFalse(TestFramework.EVENTS.contains("4:P-noroot"));
        } finally {
            saved.renameTo(TestFramework.ECC);
        }
    }

    @Test
    public void problemWhoseRecordCannotBeStoredIsAFailure() throws Exception {
        TestFramework.context();
        Symptom symptom = symptom("P-long");
        // The record cannot be stored with a 5000-character description, so the problem is audited
        // as a failure and no record exists.
        symptom.setDescription("x".repeat(5000));
        enqueue(symptom);
        TestFramework.waitFor("the failure", () -> TestFramework.log("audit.log").contains("ea_service_request_open_failure_i [FAN-P-long, "));
        assertNull(record("P-long"));
    }

    @Test
    public void retryConfigurationReachesTheRetryMonitor() throws Exception {
        // With report.problems.automatically off, the problem gets its type 1 event but is not
        // sent.
        configureRetry(false, 2, 7);
        try {
            assertEquals(2, TransmitManager.getInstance().getProblemRetryMonitor().getNumberOfRetries());
            assertEquals(7, TransmitManager.getInstance().getProblemRetryMonitor().getRetryIntervalInMinutes());
            enqueue(symptom("P-manual"));
            TestFramework.waitForEvent(1, "P-manual");
            // The sleep gives a send time to happen if one were coming; then the test checks for
            // zero attempts and no PMR.
            Thread.sleep(1500);
            ProblemRecord record = record("P-manual");
            assertEquals(0, record.getNumberOfAttempts());
            assertNull(record.getPmr());
        } finally {
            configureRetry(true, 3, 15);
        }
    }

    @Test
    public void refreshJobUpdatesStatesAndResendsUnsentProblems() throws Exception {
        ProblemRecord open = reported("P-refresh");
        // The provider now reports "CLS", which the refresh job must map to CLOSED.
        setReportState(open, "CLS");
        // An unsent record written straight to the database, which the refresh job is expected to
        // send.
        ProblemRecord unsent = PersistenceTest.record("P-unsent");
        TransmitManager.getInstance().getPersistenceMgr().updateProblemRecord(unsent);
        ProblemRefreshJob job = new ProblemRefreshJob();
        try {
            job.schedule();
            TestFramework.waitFor("the closed state", () -> String.valueOf(ProblemState.CLOSED).equals(record("P-refresh").getState()));
            TestFramework.waitFor("the resent problem", () -> record("P-unsent").getPmr() != null);
            // a closed problem is not read again
            setReportState(open, "OPN");
            job.cancel();
            job.schedule();
            // Waits until the resent record still has only one attempt and the job is in the
            // SLEEPING state, before checking the closed state.
            TestFramework.waitFor("the second run", () -> record("P-unsent").getNumberOfAttempts() == 1 && job.getState() == org.eclipse.core.runtime.jobs.Job.SLEEPING);
            assertEquals(String.valueOf(ProblemState.CLOSED), record("P-refresh").getState());
        } finally {
            // Cancelling in finally keeps the job from running on into later tests.
            job.cancel();
        }
    }

    @Test
    public void transmitManagerServiceReadsStatesEntriesAndDeletes() throws Exception {
        TransmitManagerService service = TestFramework.service(TransmitManagerService.class);
        ProblemRecord record = reported("P-service");
        assertEquals(ProblemState.OPEN, service.retrieveProblemState("P-service"));
        // The provider's state "CCO" must come back as CLOSED, and the same state is also written
        // to the record.
        setReportState(record, "CCO");
        assertEquals(ProblemState.CLOSED, service.retrieveProblemState("P-service"));
        assertEquals(String.valueOf(ProblemState.CLOSED), record("P-service").getState());

        // getProblemEntry returns all entries, so the test picks this one by its id.
        IProblemEntry entry = Arrays.stream(service.getProblemEntry()).filter(e -> e.getId().equals("P-service")).findFirst().get();
        assertEquals("FAN-P-service", entry.getProperties(null).get("ErrorCode"));
        assertEquals(record.getPmr(), entry.getProperties(null).get("PMRNumber"));
        assertEquals(ProblemState.CLOSED, entry.getProperties(null).get("PMRStatus"));

        // The entity ID must match the entityId stored in the default profile.
        assertEquals(TestFramework.stored("profile/default.properties").getProperty("entityId"), service.retrieveEntityID("P-service"));

        service.deleteProblemEntry("P-service");
        assertNull(record("P-service"));
        // Deleting the entry publishes a type 5 event with a null id as the latest event.
        assertEquals("5:null", TestFramework.EVENTS.get(TestFramework.EVENTS.size() - 1));
    }

    @Test
    public void problemReaderListsProblemsAndRejectsBadFilters() throws Exception {
        TestFramework.context();
        TransmitManager.getInstance().getPersistenceMgr().updateProblemRecord(PersistenceTest.record("P-reader"));
        IProblemReader reader = TestFramework.service(IProblemReader.class);
        assertTrue(Arrays.stream(reader.listProblems(null)).anyMatch(e -> e.getId().equals("P-reader")));
        try {
            // "(broken" has no closing parenthesis; reaching the next line means no exception was
            // thrown, which fails the test.
            reader.listProblems("(broken");
            throw new AssertionError("a bad filter is rejected");
        } catch (InvalidSyntaxException expected) {
            // as the interface says
        }
    }

    @Test
    public void everyProblemListenerHearsTheEvents() throws Exception {
        List<String> heard = new ArrayList<>();
        BundleContext system = TestFramework.system();
        ServiceRegistration<?> reg = system.registerService(com.ibm.esa.problems.IProblemListener.class,
            event -> heard.add(event.getType() + ":" + event.getEntry().getId()), null);
        // two listeners that leave while they hear their first event of the problem
        Map<Integer, Integer> first = new ConcurrentHashMap<>();
        List<ServiceRegistration<?>> leaving = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            int n = i;
            leaving.add(system.registerService(com.ibm.esa.problems.IProblemListener.class, event -> {
                // putIfAbsent keeps only the first event type per listener and unregisters the
                // listener on that event, so the map must end as {0=1, 1=1}.
                if (event.getEntry() != null && "P-listeners".equals(event.getEntry().getId()) && first.putIfAbsent(n, event.getType()) == null) {
                    leaving.get(n).unregister();
                }
            }, null));
        }
        try {
            enqueue(symptom("P-listeners"));
            TestFramework.waitForEvent(2, "P-listeners");
            // The remaining listener still hears type 2, although two listeners left while type 1
            // was being delivered.
            TestFramework.waitFor("the second listener", () -> heard.contains("2:P-listeners"));
            assertTrue(heard.contains("1:P-listeners"));
            assertEquals(Map.of(0, 1, 1, 1), first);
        } finally {
            reg.unregister();
        }
    }

    @Test
    public void processorManagerTracksAddedAndRemovedProcessors() throws Exception {
        BundleContext context = TestFramework.context();
        ProcessorManager manager = TransmitManager.getInstance().getProcessorMgr();
        for (ServiceReference<?> ref : context.getServiceReferences(Processor.class.getName(), null)) {
            // Every Processor already registered is tracked, so addingService returns null for
            // each of them.
            assertNull("already tracked: " + ref, manager.addingService(ref));
        }
        List<String> logged = Collections.synchronizedList(new ArrayList<>());
        // Captures TransmitManager's log messages so the test can read what notifyProcessors
        // logged.
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        };
        Logger.getLogger(TransmitManager.class.getName()).addHandler(handler);
        try {
            // two processors of the same ranking both take part
            Hashtable<String, Object> ranked = new Hashtable<>();
            ranked.put("service.ranking", 7);
            List<Object> seen = Collections.synchronizedList(new ArrayList<>());
            List<Object> alsoSeen = Collections.synchronizedList(new ArrayList<>());
            // Both processors have ranking 7 and record every object they receive.
            ServiceRegistration<?> reg = TestFramework.system().registerService(Processor.class, seen::add, ranked);
            ServiceRegistration<?> reg2 = TestFramework.system().registerService(Processor.class, alsoSeen::add, ranked);
            enqueue("first");
            TestFramework.waitFor("the added processors", () -> seen.contains("first") && alsoSeen.contains("first"));
            reg2.unregister();
            reg.unregister();
            // Clearing the log here means only messages from the second object count.
            logged.clear();
            enqueue("second");
            TestFramework.waitFor("the second object", () -> logged.contains("notifyProcessors - #5"));
            assertFalse(logged.contains("notifyProcessors - #6"));
        } finally {
            // Removing the handler in finally stops it from collecting messages from other tests.
            Logger.getLogger(TransmitManager.class.getName()).removeHandler(handler);
        }
    }
}
