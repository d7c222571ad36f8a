/*
 * Exercises the transmit plug-in through its public services: IIBMCommunicator submissions,
 * checked by their reports in the store and their lines in Communicator0.log; IWorkflowAdmin case
 * control; bootstrap workflows contributed to the extension registry at run time; and the
 * descriptor selector with its file-name formatters. Where no processor for a content type is
 * shown, a Processor registered on the framework's own context collects whatever is queued. The
 * bootstrap test stops and restarts the bundle so that the contributed workflows run at start, and
 * counts their task runs through the static Probe counter.
 */
package com.ibm.esa.transmit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.esa.comm.IIBMCommunicator;
import com.ibm.esa.eed.ExtendedErrorData;
import com.ibm.esa.heartbeat.Heartbeat;
import com.ibm.esa.inventory.Inventory;
import com.ibm.esa.license.LicenseKeyContent;
import com.ibm.esa.resource.IResource;
import com.ibm.esa.transmit.acl.AclUpdate;
import com.ibm.esa.transmit.descriptor.Descriptor;
import com.ibm.esa.transmit.descriptor.FileNameFormatter;
import com.ibm.esa.transmit.descriptor.IDescriptorSelector;
import com.ibm.esa.transmit.internal.model.ProblemRecord;
import com.ibm.esa.transmit.problem.input.ProblemInput;
import com.ibm.esa.transmit.problem.input.ProblemNote;
import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.ITask;
import com.ibm.esa.workflow.ITrigger;
import com.ibm.esa.workflow.IWorkflowCase;
import com.ibm.esa.workflow.admin.IWorkflowAdmin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.core.runtime.Platform;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.ServiceRegistration;

/**
 * Submissions run through the workflow engine to the processors; the workflow admin; the
 * bootstrap workflows; the descriptors.
 */
public class WorkflowTest {

    static IIBMCommunicator communicator() throws Exception {
        return TestFramework.service(IIBMCommunicator.class);
    }

    @Test
    public void submittedSymptomIsReported() throws Exception {
        // A result code of 0 means the submission was accepted; the report itself arrives
        // asynchronously, hence the wait below.
        assertEquals(0, communicator().submitSymptom(ProblemTest.symptom("P-submit")).getResultCode());
        // The null check comes first because the record may not exist yet while the submission is
        // still being processed.
        TestFramework.waitFor("the report", () -> ProblemTest.record("P-submit") != null && ProblemTest.record("P-submit").getPmr() != null);
        assertEquals("P-submit", ProblemTest.report(ProblemTest.record("P-submit")).getProperty("localProblemId"));
        assertTrue(TestFramework.log("Communicator0.log").contains("Fan failure P-submit"));
    }

    @Test
    public void submittedEedInventoryAndHeartbeatReachTheirProcessors() throws Exception {
        // A problem that already has a PMR, so its EED can be sent at once.
        ProblemRecord record = ProblemTest.reported("P-submit-eed");
        File eed = ProcessingTest.file("submitted.log");
        communicator().submitExtendedErrorData(new ExtendedErrorData[] { new ExtendedErrorData("PrimarySystem", "P-submit-eed", eed, false) });
        // Counts are taken before submitting, so each wait below only has to see the folder grow.
        int inventories = TestFramework.count("inventory");
        int statuses = TestFramework.count("status");
        communicator().submitInventory(new Inventory("PrimarySystem", "ESA/SD", ProcessingTest.file("submitted.xml"), "data/ibm.inventory"));
        communicator().submitHeartbeat(new Heartbeat(new String[] { "PrimarySystem" }));
        TestFramework.waitFor("the EED file", ProcessingTest.stored("problems", record.getPmr(), "submitted.log")::isFile);
        TestFramework.waitFor("the inventory report", () -> TestFramework.count("inventory") > inventories);
        TestFramework.waitFor("the status report", () -> TestFramework.count("status") > statuses);
        String log = TestFramework.log("Communicator0.log");
        assertTrue(log, log.contains("submitted.log") && log.contains("submitted.xml") && log.contains("Heartbeat[systemId=[PrimarySystem]]"));
    }

    @Test
    public void otherSubmissionsAreLoggedAndQueued() throws Exception {
        List<Object> queued = Collections.synchronizedList(new ArrayList<>());
        // Registered on the framework's own context; the method reference makes this processor add
        // every item it is handed to the list.
        ServiceRegistration<?> reg = TestFramework.system().registerService(Processor.class, queued::add, null);
        try {
            ProblemInput close = new ProblemInput("P-close", "ecc://problems/SR1", "fixed", "closed", "PrimarySystem");
            ProblemNote note = new ProblemNote("P-note", "ecc://problems/SR1", "PrimarySystem", "a note");
            LicenseKeyContent license = new LicenseKeyContent("PrimarySystem", new Hashtable<>());
            Hashtable<String, Object> acl = new Hashtable<>();
            acl.put("managedEndpointGuid", "PrimarySystem");
            acl.put("problemID", "P-acl");
            // A close and a close request both queue the same close object, which is why it is
            // expected twice.
            communicator().submitProblemClose(close);
            communicator().submitProblemCloseRequest(close);
            communicator().addProblemNote(note);
            communicator().submitLicenseRequest(license);
            communicator().submitAcl(acl);
            // The ACL map is submitted last and arrives as an AclUpdate, so waiting for it means
            // the earlier items have been queued too.
            TestFramework.waitFor("the queued contents", () -> queued.stream().anyMatch(o -> o instanceof AclUpdate));
            assertEquals(2, queued.stream().filter(close::equals).count());
            assertTrue(queued.contains(note) && queued.contains(license));
            String log = TestFramework.log("Communicator0.log");
            assertTrue(log, log.contains("Closing Problem " + close) && log.contains(note.toString()) && log.contains(license.toString()));
        } finally {
            reg.unregister();
        }
    }

    @Test
    public void workflowAdminCreatesAndControlsCases() throws Exception {
        IWorkflowAdmin admin = TestFramework.service(IWorkflowAdmin.class);
        Heartbeat heartbeat = new Heartbeat(new String[] { "PrimarySystem" });
        ICaseContext context = admin.createContext(heartbeat);
        assertEquals(heartbeat, context.getProperties().get(ICaseContext.CONTENT));
        assertEquals("PrimarySystem", ((IResource) context.getProperties().get(ICaseContext.SYSTEM)).getName());
        assertNotNull(context.getProperties().get(ICaseContext.ID));
        // A context can be created without content; CONTENT is then null.
        assertNull(admin.createContext(null).getProperties().get(ICaseContext.CONTENT));

        IWorkflowCase workflowCase = admin.createCase(context);
        assertEquals("Transmit", workflowCase.getWorkflowName());
        assertTrue(admin.pauseWorkflowCase(workflowCase.getId()));
        assertTrue(workflowCase.isPaused());
        assertTrue(admin.resumeWorkflowCase(workflowCase.getId()));
        assertFalse(workflowCase.isPaused());
        // A stopped case reports itself as paused.
        admin.stopWorkflowCase(workflowCase.getId());
        assertTrue(workflowCase.isPaused());
        admin.resumeWorkflowCase(workflowCase.getId());
        // stopWorkflows leaves the resumed case paused again.
        admin.stopWorkflows();
        assertTrue(workflowCase.isPaused());
        // An unknown case id makes pause and resume return false rather than throw.
        assertFalse(admin.pauseWorkflowCase("no such case"));
        assertFalse(admin.resumeWorkflowCase("no such case"));
        // The case log is written in the plug-in's state area under the workspace.
        File log = new File(TestFramework.STATE, "cases/workflowcase.log.0");
        TestFramework.waitFor("the case log", () -> log.isFile() && Files.readString(log.toPath()).contains("Started WorkflowCase Id:" + workflowCase.getId()));
    }

    /** The plainest bootstrap workflow a test can contribute: counts its runs. */
    public static class Probe implements ITrigger, ITask {
        /**
         * Static so the count survives the bundle being stopped and started.
         */
        static final AtomicInteger RUNS = new AtomicInteger();

        public boolean trigger(ICaseContext context) {
            return true;
        }

        public boolean apply(ICaseContext context) {
            RUNS.incrementAndGet();
            return true;
        }
    }

    /** A bootstrap trigger that never accepts. */
    public static class Refusal implements ITrigger {
        public boolean trigger(ICaseContext context) {
            return false;
        }
    }

    @Test
    public void bootstrapWorkflowsRunOnceAtStartWhenTheirTriggerAccepts() throws Exception {
        TestFramework.context();
        Bundle bundle = TestFramework.bundle();
        // a task listed before the end runs too
        String task = "<task task_id=\"probe\" name=\"Probe\" class=\"" + Probe.class.getName() + "\">"
            + "<task task_id=\"probe-leaf\" name=\"Leaf\" class=\"" + Probe.class.getName() + "\"/><end/></task>";
        // Both workflows share the task tree; only the trigger differs, so only the accepted one
        // should add runs.
        String xml = "<plugin><extension point=\"com.ibm.esa.workflow.bootstrap\">"
            + "<workflow id=\"accepted\" name=\"Accepted\"><trigger class=\"" + Probe.class.getName() + "\"/>" + task + "</workflow>"
            + "<workflow id=\"refused\" name=\"Refused\"><trigger class=\"" + Refusal.class.getName() + "\"/>" + task + "</workflow>"
            + "</extension></plugin>";
        // A null token is passed, which TestFramework allows through the
        // eclipse.registry.nulltoken setting.
        assertTrue(Platform.getExtensionRegistry().addContribution(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
            ContributorFactoryOSGi.createContributor(bundle), false, "bootstrap test", null, null));
        int before = Probe.RUNS.get();
        bundle.stop();
        // Bootstrap workflows run at start, so a restart is what runs the new contribution.
        bundle.start();
        TestFramework.waitFor("the bootstrap case", () -> Probe.RUNS.get() == before + 2);
        // The extra second lets any second run or a refused workflow show up before the count is
        // checked again.
        Thread.sleep(1000);
        assertEquals(before + 2, Probe.RUNS.get());
    }

    @Test
    public void descriptorSelectorPicksTheDescriptorOfEachType() throws Exception {
        IDescriptorSelector selector = TestFramework.service(IDescriptorSelector.class);
        // For each type the descriptor chosen for PrimarySystem has that same type as its value.
        for (String type : new String[] { "data/ibm.xseries.hwproblem", "data/ibm.heartbeat", "data/inventory/vnd.ibm.csa-heartbeat" }) {
            Hashtable<String, Object> system = new Hashtable<>();
            system.put("system.id", "PrimarySystem");
            assertEquals(type, selector.getDescriptor(type, system).getValue());
        }
        // An unknown type yields null rather than a default descriptor.
        assertNull(selector.getDescriptor("data/unknown", new Hashtable<>()));
        Descriptor eed = selector.getDescriptor("data/ibm.xseries.hwproblem", new Hashtable<>());
        File formatted = eed.getFileNameFormatter().format(new File("/var/esa/fan.log"), "SR1", "P1", "7915", "AC1", "06ABCDE", "host");
        // The descriptor's syntax gives machine type, serial, base name, "sent", a number and the
        // extension, for example 7915.06ABCDE.fan.sent.<digits>.log.
        assertTrue(formatted.getName(), formatted.getName().matches("7915\\.06ABCDE\\.fan\\.sent\\.\\d+\\.log"));
        // a syntax that ends with a placeholder
        FileNameFormatter last = new FileNameFormatter("[MT].[FILENAME].[SERIAL]");
        // With a placeholder as the last part of the syntax, unformat must still recover a name
        // that starts with the original fan.log and carries neither the serial nor the machine
        // type.
        File sent = last.format(new File("/var/esa/fan.log"), "SR1", "P1", "7915", "AC1", "06ABCDE", "host");
        String name = last.unformat(sent, "SR1", "P1", "7915", "AC1", "06ABCDE", "host").getName();
        assertTrue(name, name.startsWith("fan.log") && !name.contains("06ABCDE") && !name.contains("7915"));
    }
}
