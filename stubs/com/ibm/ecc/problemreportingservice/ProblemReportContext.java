/*
 * Stand-in for the service-provider client library: a problem report sent to the service
 * provider. "Sending" keeps the report in <root>/provider/problems/<service request number>/
 * (report.properties and copies of the attached files), where its state can be changed as the
 * service provider would. Its report URI is ecc://problems/<service request number>.
 * Not the real library.
 */
package com.ibm.ecc.problemreportingservice;

import com.ibm.ecc.common.ECCException;
import com.ibm.ecc.common.ProviderStore;
import com.ibm.ecc.protocol.Address;
import com.ibm.ecc.protocol.Contact;
import com.ibm.ecc.protocol.Identity;
import com.ibm.ecc.protocol.problemreport.ServiceProviderReport;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

public class ProblemReportContext {

    private static final String URI_PREFIX = "ecc://problems/";
    private static final String REPORT_FILE = "report.properties";
    private static final String AUTHORITY = "provider";
    private static final String OPEN = "OPN";
    /** How long after a submit or update returns the callback comes, as from a network. */
    private static final long CALLBACK_DELAY_MILLIS = 500;

    /** The service request number; null until the report is stored. */
    private String id;
    private ProblemReportContextState state = ProblemReportContextState.created;
    private ECCException[] exceptions = new ECCException[0];
    private ServiceProviderReport[] serviceProviderReports = new ServiceProviderReport[0];
    private final List<ProblemReportData> attachments = new ArrayList<>();

    private String localProblemID;
    private String problemDescription;
    private BigInteger severity;
    private Calendar occurrenceDateTime;
    private boolean test;
    private Contact[] contacts;
    private Identity subject;
    private Identity submitter;
    private Address subjectLocation;
    private Identity[] subjectEnvironment;
    private String[] notes;

    /** A context for the stored report that the URI names (null: a new report). */
    public ProblemReportContext(String reportURI, Object b, Object c, Object d) throws ECCException {
        if (reportURI != null) {
            if (!reportURI.startsWith(URI_PREFIX) || reportURI.length() == URI_PREFIX.length()) {
                throw new ECCException("Unknown report URI: " + reportURI);
            }
            id = reportURI.substring(URI_PREFIX.length());
        }
    }

    /** A context for a new report. */
    public ProblemReportContext(Object a, Object b, Object c) throws ECCException {
    }

    /** Loads the stored report as the store holds it now, its state included. */
    public void readReport() throws ECCException {
        File file = new File(folder(), REPORT_FILE);
        try {
            Properties report = ProviderStore.load(file);
            localProblemID = report.getProperty("localProblemId");
            problemDescription = report.getProperty("description");
            test = Boolean.parseBoolean(report.getProperty("test"));
            serviceProviderReports = new ServiceProviderReport[] { new ServiceProviderReport(
                    report.getProperty("id"), report.getProperty("authority"), report.getProperty("state")) };
            state = ProblemReportContextState.completed;
        } catch (IOException e) {
            failed(e);
            throw exceptions[0];
        }
    }

    /**
     * Returns at once; the report is stored and the handler called back from another thread a
     * moment later: submitReportComplete, or submitReportFail with getExceptions() set.
     */
    public void submitReport(ProblemServiceCallbackIfc handler) throws ECCException {
        File problems = ProviderStore.path("problems");
        List<ProblemReportData> sending = takeAttachments();
        state = ProblemReportContextState.pending;
        later(() -> {
            try {
                String number = ProviderStore.nextId("problem", "SR");
                File folder = new File(problems, number);
                if (!folder.mkdirs()) {
                    throw new IOException("Cannot create the folder " + folder);
                }
                store(sending, folder);
                ProviderStore.save(toProperties(number), new File(folder, REPORT_FILE));
                id = number;
                serviceProviderReports = new ServiceProviderReport[] { new ServiceProviderReport(number, AUTHORITY, OPEN) };
                state = ProblemReportContextState.completed;
            } catch (IOException | ECCException e) {
                failed(e);
                handler.submitReportFail(this);
                return;
            }
            handler.submitReportComplete(this);
        });
    }

    /**
     * Returns at once; the attached files are added to the stored report and the handler called
     * back from another thread a moment later: updateReportComplete or updateReportFail.
     */
    public void updateReport(ProblemServiceCallbackIfc handler) throws ECCException {
        File folder = folder();
        List<ProblemReportData> sending = takeAttachments();
        state = ProblemReportContextState.pending;
        later(() -> {
            try {
                store(sending, folder);
                state = ProblemReportContextState.completed;
            } catch (IOException e) {
                failed(e);
                handler.updateReportFail(this);
                return;
            }
            handler.updateReportComplete(this);
        });
    }

    /** Sent with the next submitReport or updateReport. */
    public void attach(ProblemReportData data) throws ECCException {
        synchronized (attachments) {
            attachments.add(data);
        }
    }

    public ServiceProviderReport[] getServiceProviderReport() {
        return serviceProviderReports;
    }

    public ProblemReportContextState getContextState() {
        return state;
    }

    public String getProblemReportURI() {
        return id == null ? null : URI_PREFIX + id;
    }

    public ECCException[] getExceptions() {
        return exceptions;
    }

    public String getLocalProblemID() {
        return localProblemID;
    }

    public void setLocalProblemID(String s) {
        localProblemID = s;
    }

    public String getProblemDescription() {
        return problemDescription;
    }

    public void setProblemDescription(String s) {
        problemDescription = s;
    }

    public void setSeverity(BigInteger b) {
        severity = b;
    }

    public void setOccurrenceDateTime(Calendar c) {
        occurrenceDateTime = c;
    }

    public boolean getTest() {
        return test;
    }

    public void setTest(boolean b) {
        test = b;
    }

    public void setContact(Contact[] c) {
        contacts = c;
    }

    public Identity getSubject() {
        return subject;
    }

    public void setSubject(Identity i) {
        subject = i;
    }

    public void setSubmitter(Identity i) {
        submitter = i;
    }

    public void setSubjectLocation(Address a) {
        subjectLocation = a;
    }

    public Identity[] getSubjectEnvironment() {
        return subjectEnvironment;
    }

    public void setSubjectEnvironment(Identity[] i) {
        subjectEnvironment = i;
    }

    public void setNotes(String[] s) {
        notes = s;
    }

    public String toString() {
        return "ProblemReportContext[localProblemID=" + localProblemID + ", uri=" + getProblemReportURI() + ", state="
                + state + ", description=" + problemDescription + "]";
    }

    /** The folder of the stored report that this context names. */
    private File folder() throws ECCException {
        File problems = ProviderStore.path("problems");
        if (id == null) {
            throw new ECCException("The context names no stored report");
        }
        File folder = new File(problems, id);
        if (!new File(folder, REPORT_FILE).isFile()) {
            throw new ECCException("Unknown report URI: " + getProblemReportURI());
        }
        return folder;
    }

    private Properties toProperties(String number) {
        Properties p = new Properties();
        p.setProperty("id", number);
        p.setProperty("authority", AUTHORITY);
        p.setProperty("state", OPEN);
        p.setProperty("uri", URI_PREFIX + number);
        ProviderStore.put(p, "localProblemId", localProblemID);
        ProviderStore.put(p, "description", problemDescription);
        ProviderStore.put(p, "severity", severity);
        if (occurrenceDateTime != null) {
            p.setProperty("occurrence", occurrenceDateTime.toInstant().toString());
        }
        p.setProperty("test", String.valueOf(test));
        ProviderStore.putIdentity(p, "subject.", subject);
        ProviderStore.putIdentity(p, "submitter.", submitter);
        ProviderStore.putIdentities(p, "environment.", subjectEnvironment);
        ProviderStore.putContacts(p, "contact.", contacts);
        ProviderStore.putAddress(p, "location.", subjectLocation);
        for (int n = 0; notes != null && n < notes.length; n++) {
            ProviderStore.put(p, "note." + n, notes[n]);
        }
        return p;
    }

    /** Files are copied into the folder under their own name; a form goes to form.properties. */
    private static void store(List<ProblemReportData> sending, File folder) throws IOException {
        for (ProblemReportData d : sending) {
            if (d.getData() instanceof UnstructuredData u) {
                ProviderStore.copy(u.getFile(), folder);
            } else if (d.getData() instanceof ProblemReportIBMForm form) {
                ProviderStore.save(form.toProperties(), new File(folder, "form.properties"));
            }
        }
    }

    private List<ProblemReportData> takeAttachments() {
        synchronized (attachments) {
            List<ProblemReportData> taken = new ArrayList<>(attachments);
            attachments.clear();
            return taken;
        }
    }

    private void failed(Exception e) {
        ECCException ecc = (e instanceof ECCException x) ? x
                : new ECCException("The service provider store failed: " + e.getMessage(), e);
        exceptions = new ECCException[] { ecc };
        state = ProblemReportContextState.error;
    }

    private static void later(Runnable task) {
        Thread thread = new Thread(() -> {
            try {
                Thread.sleep(CALLBACK_DELAY_MILLIS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            task.run();
        }, "problem-report-callback");
        thread.setDaemon(true);
        thread.start();
    }
}
