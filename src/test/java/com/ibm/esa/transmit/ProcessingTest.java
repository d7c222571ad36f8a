/*
 * Tests put content on the transmit queue through ProblemTest.enqueue and then poll the
 * service-provider store under TestFramework.ECC with TestFramework.waitFor until the expected
 * file or properties appear. The file helper writes a small input file, and stored builds the path
 * where the processed copy should land. Failures are forced by moving the store folder aside or
 * putting a plain file in place of a folder, and finally blocks restore it so later tests see a
 * working store. All tests share one framework and store, so a test counts existing entries before
 * enqueueing to predict the id of the next report.
 */
package com.ibm.esa.transmit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.esa.eed.ExtendedErrorData;
import com.ibm.esa.enable.IContact;
import com.ibm.esa.enable.ILocation;
import com.ibm.esa.heartbeat.Heartbeat;
import com.ibm.esa.inventory.Inventory;
import com.ibm.esa.transmit.enable.ProfileTransactionInput;
import com.ibm.esa.transmit.internal.TransmitManager;
import com.ibm.esa.transmit.internal.model.ProblemRecord;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;

import org.junit.Test;
import org.osgi.framework.ServiceRegistration;

/**
 * Extended error data, inventory, heartbeats and profiles put on the transmit queue reach the
 * service provider's store.
 */
public class ProcessingTest {

    /**
     * Creates any missing parent folders and writes "data of <name>", so the file exists and is
     * not empty; an existing file of the same name is overwritten.
     */
    static File file(String name) throws Exception {
        File file = new File(TestFramework.WORK, "data/" + name);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), "data of " + name);
        return file;
    }

    /**
     * Builds a path only and does not check that it exists; for example stored("problems", "SR1",
     * "fan.log") gives ECC/provider/problems/SR1/fan.log.
     */
    static File stored(String folder, String id, String name) {
        return new File(TestFramework.ECC, "provider/" + folder + "/" + id + "/" + name);
    }

    @Test
    public void eedIsAttachedToItsReportedProblem() throws Exception {
        // The record's PMR names the store folder where this problem's attachments are expected.
        ProblemRecord record = ProblemTest.reported("P-eed");
        File eed = file("fan.log");
        // The first entry names P-none, which the test never reports, so its lost.log is expected
        // never to reach the store (checked below); only the P-eed entry should be attached.
        ProblemTest.enqueue(new ExtendedErrorData[] { new ExtendedErrorData("PrimarySystem", "P-none", file("lost.log"), false),
                new ExtendedErrorData("PrimarySystem", "P-eed", eed, false) });
        TestFramework.waitFor("the attached file", stored("problems", record.getPmr(), "fan.log")::isFile);
        // Exactly one attachment shows that the entry for the other problem id added nothing to
        // this record.
        TestFramework.waitFor("the attachment record", () -> ProblemTest.record("P-eed").getAttachments().length == 1);
        assertEquals(eed.getAbsolutePath(), ProblemTest.record("P-eed").getAttachments()[0].getHandle());
        assertFalse(stored("problems", record.getPmr(), "lost.log").exists());

        // a file that cannot be sent stays on the record, unsent
        File unsent = file("unsent.log");
        // Moving the whole store away makes the send fail; the finally block moves it back,
        // without which every later test would find no store.
        File saved = new File(TestFramework.WORK, "ecc.saved");
        TestFramework.ECC.renameTo(saved);
        try {
            ProblemTest.enqueue(new ExtendedErrorData[] { new ExtendedErrorData("PrimarySystem", "P-eed", unsent, false) });
            // The attachment is matched by its absolute source path and must be recorded with
            // isSentSuccess false.
            TestFramework.waitFor("the unsent attachment", () -> Arrays.stream(ProblemTest.record("P-eed").getAttachments())
                .anyMatch(a -> a.getHandle().equals(unsent.getAbsolutePath()) && !a.isSentSuccess()));
        } finally {
            saved.renameTo(TestFramework.ECC);
        }
    }

    @Test
    public void eedWaitsForTheReportOfItsProblem() throws Exception {
        // Starts the framework first, because the TransmitManager singleton is used directly on
        // the next line.
        TestFramework.context();
        // Writes the record straight into persistence without reporting it, so it has no PMR yet.
        TransmitManager.getInstance().getPersistenceMgr().updateProblemRecord(PersistenceTest.record("P-later"));
        ProblemTest.enqueue(new ExtendedErrorData[] { new ExtendedErrorData("PrimarySystem", "P-later", file("later.log"), false) });
        TestFramework.waitFor("the pending attachment", () -> ProblemTest.record("P-later").getAttachments().length == 1);
        // With no PMR there is nowhere to send the file, so the attachment is kept as not sent.
        assertFalse(ProblemTest.record("P-later").getAttachments()[0].isSentSuccess());

        // Enqueuing the record itself reports it; once it has a PMR, the pending attachment is
        // expected to be sent into that problem's folder.
        ProblemTest.enqueue(ProblemTest.record("P-later"));
        TestFramework.waitFor("the report", () -> ProblemTest.record("P-later").getPmr() != null);
        TestFramework.waitFor("the sent attachment", () -> stored("problems", ProblemTest.record("P-later").getPmr(), "later.log").isFile());
    }

    @Test
    public void inventoryBecomesAnInventoryReport() throws Exception {
        // A contact and a location are registered so that the report carries them; both are
        // unregistered in finally so they do not leak into other tests.
        ServiceRegistration<?> contact = EnablementTest.register(IContact.class, EnablementTest.contact("Inv Contact", "555-0102"));
        ServiceRegistration<?> location = EnablementTest.register(ILocation.class, EnablementTest.location("Inv City"));
        try {
            // The next report id comes from the number of existing entries: a count of 2 gives
            // INV000003, which assumes the missing-file inventory uses up no id.
            int count = TestFramework.count("inventory");
            // an inventory whose file is not there sends no report
            ProblemTest.enqueue(new Inventory("PrimarySystem", "ESA/SD", new File(TestFramework.WORK, "data/missing.xml"), "data/ibm.inventory"));
            ProblemTest.enqueue(new Inventory("PrimarySystem", "ESA/SD", file("inventory.xml"), "data/ibm.inventory"));
            String id = String.format("INV%06d", count + 1);
            // stored returns empty Properties while the file is absent, so waiting for the "id"
            // key waits for the report to be written.
            TestFramework.waitFor("the inventory report", () -> TestFramework.stored("inventory/" + id + "/inventory.properties").containsKey("id"));
            Properties report = TestFramework.stored("inventory/" + id + "/inventory.properties");
            assertEquals("data/ibm.inventory", report.getProperty("descriptor"));
            assertEquals(TestFramework.stored("profile/default.properties").getProperty("entityId"), report.getProperty("subject.id"));
            // The product value comes from the sysctxt manufacturer, machine type and model system
            // properties that TestFramework sets.
            assertEquals("IBM/7915/AC1", report.getProperty("submitter.product"));
            assertEquals("Inv Contact", report.getProperty("contact.0.name"));
            assertEquals("Inv City", report.getProperty("location.city"));
            assertTrue(stored("inventory", id, "inventory.xml").isFile());
        } finally {
            contact.unregister();
            location.unregister();
        }
    }

    @Test
    public void heartbeatBecomesAStatusReportAndItsFailureANotification() throws Exception {
        File status = new File(TestFramework.ECC, "provider/status");
        // With a count of 0 the expected report is status/ST000001.properties.
        int count = TestFramework.count("status");
        ProblemTest.enqueue(new Heartbeat(new String[] { "PrimarySystem" }));
        String name = "status/" + String.format("ST%06d", count + 1) + ".properties";
        TestFramework.waitFor("the status report", () -> TestFramework.stored(name).containsKey("id"));
        Properties report = TestFramework.stored(name);
        String agent = TestFramework.stored("profile/default.properties").getProperty("entityId");
        assertEquals(agent, report.getProperty("subject.id"));
        // Environment 0 is the system's own profile and environment 1 is the agent profile, which
        // is also the report's subject.
        assertEquals(TestFramework.stored("profile/system-PrimarySystem.properties").getProperty("entityId"), report.getProperty("environment.0.id"));
        assertEquals(agent, report.getProperty("environment.1.id"));
        assertEquals("Heartbeat", report.getProperty("reason.0.description"));
        TestFramework.waitFor("the audit entry", () -> TestFramework.log("audit.log").contains("ea_heartbeat_send_success"));

        // The status folder is moved aside and a plain file of the same name put in its place, so
        // writing the next status report fails.
        File saved = new File(TestFramework.ECC, "provider/status.saved");
        status.renameTo(saved);
        status.createNewFile();
        // Splitting with limit -1 gives one more piece than there are matches; comparing this
        // number afterwards shows that no new success entry was logged.
        int successes = TestFramework.log("audit.log").split("ea_heartbeat_send_success", -1).length;
        try {
            ProblemTest.enqueue(new Heartbeat(new String[] { "PrimarySystem" }));
            TestFramework.waitFor("the notification", () -> TestFramework.log("notification.log").contains("Failed to Send Heart Beat"));
            assertTrue(TestFramework.log("audit.log").contains("ea_heartbeat_send_failed_i"));
            assertEquals(successes, TestFramework.log("audit.log").split("ea_heartbeat_send_success", -1).length);
        } finally {
            // The placeholder file has to be deleted before the rename, because renaming onto an
            // existing path can fail.
            status.delete();
            saved.renameTo(status);
        }
    }

    @Test
    public void profileTransactionSendsTheContactToTheSystemsProfile() throws Exception {
        Hashtable<String, Object> props = EnablementTest.contact("Sys Contact", "555-0103");
        // Without the default flag and with a system.id, the contact belongs to system S-profile
        // rather than to the default profile.
        props.remove("contact.isDefault");
        props.put("system.id", "S-profile");
        ServiceRegistration<?> contact = EnablementTest.register(IContact.class, props);
        try {
            // The transaction carries the contact's service reference and the id of the system
            // whose profile should receive it.
            ProblemTest.enqueue(new ProfileTransactionInput(contact.getReference(), "S-profile"));
            TestFramework.waitFor("the profile", () -> "Sys Contact".equals(
                TestFramework.stored("profile/system-S-profile.properties").getProperty("contact.0.name")));
        } finally {
            contact.unregister();
        }
    }
}
