/*
 * Tests the problem database through the PersistenceProvider service and the PersistenceManager
 * that TransmitManager holds. Records come from record(); they are written with
 * updateProblemRecord, read back and deleted within the same test, so the tests leave no rows
 * behind. The last test instead empties the whole database through the console command.
 */
package com.ibm.esa.transmit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.esa.transmit.internal.CLIProvider;
import com.ibm.esa.transmit.internal.TransmitManager;
import com.ibm.esa.transmit.internal.dao.PersistenceManager;
import com.ibm.esa.transmit.internal.model.AttachmentRecord;
import com.ibm.esa.transmit.internal.model.ProblemRecord;

import java.sql.ResultSet;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.osgi.framework.console.CommandProvider;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The problem database that the plug-in creates on start.
 */
public class PersistenceTest {

    /**
     * Also used by ProblemTest to write a problem straight into the database; the record is marked
     * as a test problem.
     */
    static ProblemRecord record(String id) {
        ProblemRecord record = new ProblemRecord();
        record.setRecordId(id);
        record.setEventId(id);
        record.setSystemId(new String[] { "PrimarySystem" });
        record.setErrorCode("E1");
        record.setProblemDescription("disk failed");
        // A fixed millisecond value, so the read-back can compare the exact time.
        record.setOccurance(new Date(1700000000000L));
        record.setSeverity(2);
        record.setTest(true);
        return record;
    }

    @Test
    public void createsTheTablesOnStart() throws Exception {
        PersistenceProvider provider = TestFramework.service(PersistenceProvider.class);
        Set<String> tables = new HashSet<>();
        // Lists the tables in schema ESA from the standard INFORMATION_SCHEMA view.
        try (ResultSet rs = provider.getConnection().createStatement()
                .executeQuery("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'ESA'")) {
            while (rs.next()) {
                tables.add(rs.getString(1));
            }
        }
        // Comparing whole sets means that an extra table fails the test just as a missing one
        // does.
        assertEquals(Set.of("RECORD", "PROBLEM_RECORD", "ATTACHMENT_RECORD", "ATTACH_LIST"), tables);
    }

    @Test
    public void storesAndReadsProblemRecordsWithAttachments() throws Exception {
        TestFramework.context();
        PersistenceManager db = TransmitManager.getInstance().getPersistenceMgr();
        ProblemRecord record = record("P-store");
        AttachmentRecord attachment = new AttachmentRecord();
        attachment.setRecordId("P-store-a1");
        attachment.setHandle("/tmp/eed.data");
        attachment.setSystemId(record.getSystemId());
        record.addAttachment(attachment);
        // One call stores the record together with its attachment.
        db.updateProblemRecord(record);

        ProblemRecord read = db.getProblemRecord("P-store");
        assertEquals("E1", read.getErrorCode());
        assertEquals("P-store", read.getEventId());
        assertEquals("disk failed", read.getProblemDescription());
        assertEquals("PrimarySystem", read.getSystemId()[0]);
        assertEquals(1700000000000L, read.getOccurance().getTime());
        assertTrue(read.isTest());
        // A newly stored record reads back with state "0", although the test never set a state.
        assertEquals("0", read.getState());
        assertEquals(1, read.getAttachments().length);
        assertEquals("/tmp/eed.data", read.getAttachments()[0].getHandle());

        // a second write of the same id updates the row
        read.setPmr("SR1");
        read.setState("1");
        read.setReportUri("ecc://problems/SR1");
        read.setSentSuccess(true);
        read.incAttempts();
        db.updateProblemRecord(read);
        ProblemRecord updated = db.getProblemRecord("P-store");
        assertEquals("SR1", updated.getPmr());
        assertEquals("1", updated.getState());
        assertEquals("ecc://problems/SR1", updated.getReportUri());
        assertTrue(updated.isSentSuccess());
        // A single incAttempts call, stored and read back, gives one attempt.
        assertEquals(1, updated.getNumberOfAttempts());
        // Rewriting the record keeps one attachment, not a duplicate.
        assertEquals(1, updated.getAttachments().length);

        db.deleteProblemRecord("P-store");
        assertNull(db.getProblemRecord("P-store"));
    }

    @Test
    public void recordsOutlastConcurrentWritersAndAProviderWithoutConnection() throws Exception {
        TestFramework.context();
        PersistenceManager db = TransmitManager.getInstance().getPersistenceMgr();
        // a second provider that gives no connection leaves the working one
        TestFramework.system().registerService(PersistenceProvider.class, () -> null, null).unregister();
        db.updateProblemRecord(record("P-rewritten"));
        // one thread writes new records while another rewrites an existing one
        Thread writer = new Thread(() -> {
            for (int i = 0; i < 200; i++) {
                db.updateProblemRecord(record("P-many-" + i));
            }
        });
        writer.start();
        // The main thread keeps rewriting the same id for as long as the writer runs, so the two
        // threads write at the same time.
        while (writer.isAlive()) {
            db.updateProblemRecord(record("P-rewritten"));
        }
        writer.join();
        // All 200 records must be present; each is deleted once it has been checked.
        for (int i = 0; i < 200; i++) {
            assertNotNull("P-many-" + i, db.getProblemRecord("P-many-" + i));
            db.deleteProblemRecord("P-many-" + i);
        }
        db.deleteProblemRecord("P-rewritten");
    }

    @Test
    public void initESADBEmptiesTheDatabase() throws Exception {
        BundleContext context = TestFramework.context();
        PersistenceManager db = TransmitManager.getInstance().getPersistenceMgr();
        db.updateProblemRecord(record("P-init"));
        assertFalse(db.getAllProblemRecords().length == 0);
        // Finds the console command provider among all CommandProvider services and calls
        // _initESADB with a null interpreter.
        for (ServiceReference<?> ref : context.getServiceReferences(CommandProvider.class.getName(), null)) {
            if (context.getService(ref) instanceof CLIProvider) {
                ((CLIProvider) context.getService(ref))._initESADB(null);
            }
        }
        // After the reset no record remains, including the one written just before it.
        assertEquals(0, db.getAllProblemRecords().length);
        assertNull(db.getProblemRecord("P-init"));
    }
}
