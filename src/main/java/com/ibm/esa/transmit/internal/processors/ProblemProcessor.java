/*
 * Turns incoming Symptom objects, or stored ProblemRecord objects, into problem reports and
 * submits them through the manager's problem handler. For a symptom, process builds the report
 * context from the system provider's data, derives a record from that context, stores it and fires
 * a problem event, then sends the report. A ProblemRecord is rebuilt into a report and sent again
 * without a new event. sendReport checks the automatic-reporting switch, loads a profile, counts
 * and stores the attempt, and then submits. Failures reach process, which logs, audits, marks the
 * record unsent and sends a failure notification.
 */
package com.ibm.esa.transmit.internal.processors;

import com.ibm.ecc.common.CredentialHandle;
import com.ibm.ecc.common.ECCException;
import com.ibm.ecc.problemreportingservice.ProblemReportContext;
import com.ibm.ecc.problemreportingservice.ProblemReportData;
import com.ibm.ecc.problemreportingservice.ProblemReportIBMForm;
import com.ibm.ecc.problemreportingservice.TransmissionControl;
import com.ibm.ecc.protocol.Address;
import com.ibm.ecc.protocol.Contact;
import com.ibm.ecc.protocol.DataType;
import com.ibm.ecc.protocol.Descriptor;
import com.ibm.ecc.protocol.Identity;
import com.ibm.ecc.protocol.IdentityType;
import com.ibm.esa.audit.AuditLogManager;
import com.ibm.esa.problems.ProblemEvent;
import com.ibm.esa.symptom.Symptom;
import com.ibm.esa.transmit.Processor;
import com.ibm.esa.transmit.SystemProvider;
import com.ibm.esa.transmit.internal.TransmitManager;
import com.ibm.esa.transmit.internal.exceptions.TransmitException;
import com.ibm.esa.transmit.internal.model.ProblemRecord;
import com.ibm.esa.transmit.internal.problems.ProblemRecordProxy;
import com.ibm.esa.transmit.internal.profile.CredentialFactory;
import com.ibm.esa.transmit.internal.profile.ProfileFactory;
import com.ibm.esa.transmit.internal.utils.NotificationHelper;
import com.ibm.sysmgmt.sysctxt.SystemContextException;

import java.math.BigInteger;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.osgi.framework.ServiceRegistration;

/**
 *  Takes events and creates necessary problem reports and then submits them.
 *  
 */
public class ProblemProcessor implements Processor {
    static final String COPYRIGHT = "Licensed Materials - Property of IBM, " + "6948-19H (C) COPYRIGHT 2005.  All Rights Reserved. "
            + "US Government Users restricted Rights - Use, Duplication or Disclosure " + "restricted by GSA ADP Schedule Contract with IBM Corp.";
    private final String UNKNOWN_REASON = "Unknown reason";
    private TransmitManager manager;
    private ServiceRegistration reg;
    /**
     * Built lazily by getSubmitter and reused for every later report; shutdown clears it, so the
     * next call after that rebuilds it.
     */
    private Identity submitter = null;

    public ProblemProcessor() {
        manager = TransmitManager.getInstance();
        // Registering here makes this instance visible to anything tracking the Processor service
        // name. The handle is kept so that shutdown can unregister it.
        reg = manager.registerService(Processor.class.getName(), this, null);
    }

    /**
     *  Creates problem reports for Symptoms/Problem Records and submits them.
     *  Takes input objects and if instance of Symptom or ProblemRecord then the problem report
     * 	will be created an submitted. 
     */
    public void process(Object obj) {
        TransmitManager.log("PROBLEM PROCESSOR got: " + obj);
        ProblemReportContext report = null;
        ProblemRecord record = null;
        String errorMsg = UNKNOWN_REASON;
        // Objects of any other type are only logged above and otherwise ignored.
        if (obj instanceof Symptom) {
            Symptom symptom = (Symptom)obj;
            try {
                // The report is built first because createProblemRecord copies the id,
                // description, test flag, subject and environment from it. sendProblemEvent then
                // stores the record before listeners hear of it, and only after that is the report
                // sent.
                report = createProblemReport(symptom);
                record = createProblemRecord(symptom, report);
                TransmitManager.log("Creating new problem record: " + record);
                sendProblemEvent(record);
                sendReport(report, record);
            } catch (Exception e) {
                e.printStackTrace();
                // An exception may carry no message, so its toString is used instead. That keeps
                // the log, audit and notification text from being null.
                errorMsg = (e.getMessage() != null) ? e.getMessage() : e.toString();
                TransmitManager.log("Problem Not Reported Due to " + errorMsg);
                AuditLogManager.log("ea_service_request_open_failure_i", new Object[] { symptom.getErrorCode(), errorMsg });

                //If the problem record exists, set its status to false and update it
                if (record != null && record.getRecordId() != null) {
                    record.setSentSuccess(false);
                    manager.getPersistenceMgr().updateProblemRecord(record);
                }
                NotificationHelper.sendFailedProblemReportNotification(record, errorMsg);
                return;
            }
        } else if (obj instanceof ProblemRecord) {
            // A stored record is not announced again as a problem event. It is only rebuilt into a
            // report and sent.
            record = (ProblemRecord)obj;
            try {
                report = createProblemReport(record);
                sendReport(report, record);
            } catch (Exception e) {
                e.printStackTrace();
                errorMsg = (e.getMessage() != null) ? e.getMessage() : e.toString();
                TransmitManager.log("Problem Not Reported Due to " + errorMsg);
                AuditLogManager.log("ea_service_request_open_failure_i", new Object[] { record.getErrorCode(), errorMsg });

                //If the problem record exists, set its status to false and update it
                if (record != null) {
                    record.setSentSuccess(false);
                    manager.getPersistenceMgr().updateProblemRecord(record);
                }
                NotificationHelper.sendFailedProblemReportNotification(record, errorMsg);
                return;
            }
        }
    }

    public void shutdown() {
        reg.unregister();
        reg = null;
        submitter = null;
    }

    /**
     * Builds the record from the finished report. Both the event id and the record id take the
     * report's local problem id. The occurrence is the current time, not the symptom's error date.
     * The system id array holds the single symptom system id, which the ProblemRecord path later
     * reads back at index 0.
     */
    protected ProblemRecord createProblemRecord(Symptom symptom, ProblemReportContext report) {
        ProblemRecord record = new ProblemRecord();
        String id = report.getLocalProblemID();
        record.setProblemDescription(report.getProblemDescription());

        //Symptom properties for ProfileEvent
        //  event id
        record.setEventId(id);
        //  system id
        record.setSystemId(new String[] { symptom.getSystemId() });
        //  test
        record.setTest(report.getTest());
        //Symptom properties for ProblemEvent
        //  record id
        record.setRecordId(id);
        //  error code
        record.setErrorCode(symptom.getErrorCode());
        //  occurence date
        record.setOccurance(new Date());
        //  subject
        record.setSubject(report.getSubject());
        //  subject environment
        record.setSubjectEnvironment(report.getSubjectEnvironment());
        //  severity
        record.setSeverity(2);        
        return record;
    }

    //Set the necessary fields for the problem report of a symptom.
    protected ProblemReportContext createProblemReport(Symptom symptom) {

        // Throws TransmitException(30) when no SystemProvider is available, and on ECCException,
        // which then carries the library's error. process counts either as a failed report.
        Dictionary primary;

        try {
            //This dictionary holds all the extra properties of the Symptom Object.
            Dictionary props = symptom.getProperties();

            //get the systems vpd.
            SystemProvider systemProvider = manager.getSystemProvider();
            if (systemProvider == null) {
                TransmitManager.log("Profile Provider Not Available");
                throw new TransmitException(TransmitException.PROBLEM_FAILURE);
            }
            // The returned dictionary holds system properties under keys such as
            // "system.ibm.machine.type". getSubject, getSubjectEnv and attachIBMForm all read from
            // it.
            primary = systemProvider.getSystem(symptom.getSystemId());

            // For a test symptom, values from the local system context are written into the same
            // dictionary in place, so the lookups below see them. Only keys whose context value is
            // non-null are added.
            if (isTest(props)) {
                TransmitManager.log("Test Problem Detected");
                //  Add necessary fields to ProfileFactory Context.
                populateLocalSystemVPD(primary);
            }

            // All fields of the context are filled in by the setters that follow.
            ProblemReportContext context = new ProblemReportContext(null, null, null);
            context.setLocalProblemID(symptom.getSymptomId());
            context.setProblemDescription(symptom.getDescription());
            // Severity is fixed at 2 whatever the symptom says, matching the severity that
            // createProblemRecord stores.
            context.setSeverity(BigInteger.valueOf(2L));

            Calendar date = Calendar.getInstance();
            // Calendar.setTime throws NullPointerException for a null date, so a symptom without
            // an error date ends as a failed report in process.
            date.setTime(symptom.getErrorDate());

            context.setOccurrenceDateTime(date);
            // isTest is evaluated again on the same properties. A TEST value that is not a Boolean
            // throws ClassCastException.
            context.setTest(isTest(props));

            context.setContact(getContact(symptom.getSystemId()));

            // The subject must be set before attachIBMForm, which reads the serial number,
            // platform and platform version back from the context's subject.
            context.setSubject(getSubject(primary));

            context.setSubmitter(getSubmitter());

            context.setSubjectLocation(getLocation(symptom.getSystemId()));

            // getSubjectEnv throws IllegalArgumentException when the OS name or version, or the
            // machine type, model or serial, is missing. That exception is not caught here and
            // reaches process.
            context.setSubjectEnvironment(getSubjectEnv(primary));

            // Every non-null symptom property becomes a "key :: value" note.
            context.setNotes(createNotes(symptom.getProperties()));
            //Attach Extra Form to Report
            attachIBMForm(context, symptom, primary);

            return context;
        } catch (ECCException eccExc) {
            eccExc.printStackTrace();
            throw new TransmitException(TransmitException.PROBLEM_FAILURE, eccExc);
        }
    }
    
    //Set the necessary fields for the problem report of a stored problem record.
    protected ProblemReportContext createProblemReport(ProblemRecord record) {

        Dictionary primary;

        try {
            // Unlike the symptom path, the context is filled before the provider check, and no
            // notes are set because a stored record keeps no properties here.
            ProblemReportContext context = new ProblemReportContext(null, null, null);
            // The event id equals the record id, which createProblemRecord set from the original
            // symptom id, so a resent report keeps its local problem id.
            context.setLocalProblemID(record.getEventId());
            context.setProblemDescription(record.getProblemDescription());
            context.setSeverity(BigInteger.valueOf(2L));

            Calendar date = Calendar.getInstance();
            date.setTime(record.getOccurance());

            context.setOccurrenceDateTime(date);
            context.setTest(record.isTest());

            //get the systems vpd.
            SystemProvider systemProvider = manager.getSystemProvider();
            if (systemProvider == null) {
                TransmitManager.log("Profile Provider Not Available");
                throw new TransmitException(TransmitException.PROBLEM_FAILURE);
            }
            
            //Querry the SystemProvider for VPD based on the systemId found in the SystemID array
            String systemId = record.getSystemId()[0];
            // Only the first system id is looked up; createProblemRecord stores exactly one.
            primary = systemProvider.getSystem(systemId);

            if (record.isTest()) {
                TransmitManager.log("Test Problem Detected");
                //  Add necessary fields to ProfileFactory Context.
                populateLocalSystemVPD(primary);
            }

            context.setSubmitter(getSubmitter());

            context.setSubject(getSubject(primary));

            context.setContact(getContact(systemId));

            context.setSubjectLocation(getLocation(systemId));

            context.setSubjectEnvironment(getSubjectEnv(primary));

            //Attach Extra Form to Report
            attachIBMForm(context, record, primary);

            return context;
        } catch (ECCException eccExc) {
            eccExc.printStackTrace();
            throw new TransmitException(TransmitException.PROBLEM_FAILURE, eccExc);
        }
    }

    protected void sendReport(ProblemReportContext report, ProblemRecord record) {
        try {
            // With automatic reporting off, the method returns without error and leaves the record
            // untouched. process therefore treats the report as handled, and sentSuccess keeps its
            // earlier value.
            if (!manager.getProblemRetryMonitor().reportAutomatically()) {
                TransmitManager.log("Not reporting problem for: " + record.getSystemId() + " " + record.getProblemDescription()
                        + " because automatic problem reporting is disabled.");
                return;
            }

            //Get a credential for the remote service
            if (record.isTest()) {
                // Test records use the default profile. All others first get a credential for the
                // first system id and then load that system's profile with it.
                ProfileFactory.getDefaultProfile();
            } else {
                CredentialHandle ch = CredentialFactory.getCredential(record.getSystemId()[0]);
                ProfileFactory.getProfile(record.getSystemId()[0], ch);
            }
            // The attempt is counted and stored before submitting, so the stored count includes a
            // submission that later fails.
            record.incAttempts();
            manager.getPersistenceMgr().updateProblemRecord(record);

            //Send the report
            TransmitManager.log(report.toString());
            report.submitReport(manager.getHandlerManager().getProblemHandler());

            // The success flag and time are set only after submitReport returns without an
            // ECCException.
            record.setSentSuccess(true);
            record.setLastSent(new Date());
            manager.getPersistenceMgr().updateProblemRecord(record);
            AuditLogManager.log("ea_problem_submit", report.getLocalProblemID());
        } catch (ECCException eccExc) {
            eccExc.printStackTrace();
            record.setSentSuccess(false);
            manager.getPersistenceMgr().updateProblemRecord(record);
            throw new TransmitException(TransmitException.PROBLEM_FAILURE);
        }
    }

    /**
     * The record is stored first so that the event's proxy, which carries only the record id,
     * refers to a stored record. RuntimeExceptions are logged and swallowed, so a failed event
     * does not stop sendReport from running.
     */
    protected void sendProblemEvent(ProblemRecord record) {
        try {
            // Store the problem record first
            manager.getPersistenceMgr().updateProblemRecord(record);
            ProblemRecordProxy proxy = new ProblemRecordProxy(record.getRecordId());
            ProblemEvent event = new ProblemEvent(1, proxy);
            manager.sendProblemEvent(event);
        } catch (RuntimeException re) {
            re.printStackTrace();
            TransmitManager.log("Failed to Send Problem Event: " + re.getMessage());
        }
    }

    /**
     * Copies six local system context values into props. Values that are null are skipped, so an
     * existing entry under the same key is kept. Exceptions from reading the context are logged,
     * and props stays unchanged.
     */
    protected void populateLocalSystemVPD(Dictionary props) {
        try {
            if (props == null) {
                props = new Hashtable(7);
            }
            Dictionary context = manager.getSystemContext();
            if (context != null) {
                safePut(props, "system.ibm.machine.type", context.get("system.ibm.machine.type"));
                safePut(props, "system.ibm.machine.model", context.get("system.ibm.machine.model"));
                safePut(props, "system.serial", context.get("system.serial"));
                safePut(props, "system.os.name", context.get("system.os.name"));
                safePut(props, "system.os.version", context.get("system.os.version"));
                safePut(props, "system.host.name", context.get("system.host.name"));
            }
        } catch (UnknownHostException uhost) {
            uhost.printStackTrace();
            TransmitManager.logError(uhost.getMessage());
        } catch (SystemContextException sysContExcep) {
            sysContExcep.printStackTrace();
            TransmitManager.logError(sysContExcep.getMessage());
        }
    }

    /**
     * The enablement manager is asked first, and the monitor manager's default address is the
     * fallback. The result is null when neither has an address.
     */
    protected Address getLocation(String systemId) {
        // Try to get the location information from the enablement
        // manager first
        Address subjLoc = manager.getEnableMgr().getLocation(systemId);

        // If it failed, try to get default address information
        if (subjLoc == null) {
            TransmitManager.logError("Using back-up default location look-up");
            subjLoc = manager.getMonitorMgr().getDefaultLocation();
        }
        return subjLoc;
    }

    /**
     * The primary contact comes from the enablement manager, or from the monitor manager's default
     * when that is missing. A separate location contact, if present, becomes a second element,
     * giving one or two entries.
     */
    protected Contact[] getContact(String systemId) {
        // Try to get the contact information from the enablement
        // manager first
        Contact contact = manager.getEnableMgr().getContact(systemId);
        if (contact == null) {
            TransmitManager.logError("Using back-up default contact look-up");
            contact = manager.getMonitorMgr().getDefaultContact();
        }

        // If a separate contact is specified for the location, add
        // it to the returned array.
        Contact locContact = manager.getEnableMgr().getLocationContact(systemId);
        if (locContact != null) {
            return new Contact[] { contact, locContact };
        }
        return new Contact[] { contact };
    }

    /**
     * Example: {"TEST"=true, "slots"=["a","b"]} gives "TEST :: true" and "slots :: a b ". Entries
     * follow the dictionary's enumeration order, and null or empty input gives an empty array.
     */
    protected String[] createNotes(Dictionary symptomProps) {
        if (symptomProps == null || symptomProps.isEmpty()) {
            return new String[] {};
        }

        Enumeration keys = symptomProps.keys();
        List notes = new ArrayList();

        //get the key value pairs in string form.
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            if (key != null) {//Keys should not be null but just in case.
                Object value = symptomProps.get(key);//get the value.
                if (value != null)
                    notes.add(key.toString() + " :: " + objectToString(value));
            }
        }
        return (String[]) notes.toArray(new String[notes.size()]);
    }

    /**
     * Object arrays are joined with one space after each non-null element. For example, {"x",
     * null, "y"} gives "x y ". Primitive arrays are not Object[], so they fall through to
     * toString.
     */
    protected String objectToString(Object obj) {
        if (obj == null) {
            return "<null>";
        }
        if (obj instanceof Object[]) {
            Object[] arr = (Object[])obj;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < arr.length; i++) {
                if (arr[i] != null)
                    sb.append(arr[i].toString() + " ");
            }
            return sb.toString();
        }
        return obj.toString();
    }

    /**
     * Returns the stored "TEST" value itself. It is FALSE when the dictionary is null or empty or
     * has no such key.
     */
    protected Boolean isTest(Dictionary symptomProps) {
        if (symptomProps == null || symptomProps.isEmpty()) {
            return Boolean.FALSE;
        }
        Object obj = symptomProps.get("TEST");
        if (obj != null) {
            return (Boolean)obj;
        }
        return Boolean.FALSE;
    }

    /**
     * Returns three identities: OS software, a fixed platform group, and hardware. For example, OS
     * name "L" and version "1" give product "IBM/L" with version "1". Type "A1", model "B2" and
     * serial "S" give product "IBM/A1/B2" with serial "S". Any missing value throws
     * IllegalArgumentException.
     */
    protected Identity[] getSubjectEnv(Dictionary props) {
        if (props == null || props.isEmpty()) {
            throw new IllegalArgumentException();
        }
        Identity os = new Identity();
        os.setType(IdentityType.software);
        Object osName = props.get("system.os.name");
        Object osVer = props.get("system.os.version");
        if (osName != null && osVer != null) {
            os.setProduct("IBM/" + osName);
            os.setVersion(osVer.toString());
        } else {
            throw new IllegalArgumentException();
        }
        Identity platform = new Identity();
        platform.setType(IdentityType.group);
        // The platform product is constant and does not depend on props.
        platform.setProduct("IBM/xSeries");

        Identity hardware = new Identity();
        hardware.setType(IdentityType.hardware);
        Object type = props.get("system.ibm.machine.type");
        Object model = props.get("system.ibm.machine.model");
        Object serial = props.get("system.serial");

        if (type != null && model != null && serial != null) {
            hardware.setProduct("IBM/" + type + "/" + model);
            hardware.setSerialNumber(serial.toString());
        } else {
            throw new IllegalArgumentException();
        }

        return new Identity[] { os, platform, hardware };
    }

    /**
     * Unlike getSubjectEnv, missing values are only logged, not thrown. String concatenation turns
     * a missing part into the text null. For example, no manufacturer with type "T" and model "M"
     * gives "null/T/M".
     */
    protected Identity getSubject(Dictionary props) {
        if (props == null) {
            throw new IllegalArgumentException();
        }
        Identity subject = new Identity();
        subject.setType(IdentityType.hardware);
        Object manufacture = props.get("system.manufacturer");
        Object type = props.get("system.ibm.machine.type");
        Object model = props.get("system.ibm.machine.model");
        if (type == null || model == null) {
            TransmitManager.logError("ProblemProcessor.getSubject() - type/model null: " + type + " " + model);
        }
        subject.setProduct(manufacture + "/" + type + "/" + model);
        Object serial = props.get("system.serial");
        if (serial == null) {
            TransmitManager.logError("ProblemProcessor.getSubject() - type/model null: " + type + " " + model);
        }
        // Without a serial the subject's serial number stays unset, and attachIBMForm then copies
        // that unset value into the form.
        if (serial != null) {
            subject.setSerialNumber(serial.toString());
        } else {
            TransmitManager.logError("ProblemProcessor.getSubject() - serial is null");
        }

        Object host = props.get("system.host.name");

        // The host name is set only when present. The record version of attachIBMForm reads it
        // back as the failing resource.
        if (host != null) {
            subject.setHostName(host.toString());
        }
        return subject;

    }

    /**
     * Only UnknownHostException and SystemContextException are caught. After either one, product
     * and serial stay unset but the name is still set and the result is cached. A context without a
     * serial leaves the serial unset.
     */
    protected Identity getSubmitter() {
        if (submitter == null) {
            submitter = new Identity();
            try {
                Dictionary context = manager.getSystemContext();
                Object type = context.get("system.ibm.machine.type");
                Object model = context.get("system.ibm.machine.model");
                Object serial = context.get("system.serial");
                // A missing type or model shows up as the text null in the product string.
                submitter.setProduct("IBM/" + type + "/" + model);
                if (serial != null) {
                    submitter.setSerialNumber(serial.toString());
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (SystemContextException e) {
                e.printStackTrace();
            }
            // The name is set outside the try, so it is present even when reading the context
            // failed.
            submitter.setName("Service Agent");
        }
        return submitter;
    }

    /**
     * Needs machine type and model in primaryProps; if either is missing, toString throws
     * NullPointerException, which reaches process. It also needs the context's subject to be set
     * already, since it reads the serial, platform and platform version from it.
     */
    protected void attachIBMForm(ProblemReportContext context, Symptom symptom, Dictionary primaryProps) {
        symptom.getProperties();
        ProblemReportIBMForm form = new ProblemReportIBMForm();
        form.setFailingDeviceType(primaryProps.get("system.ibm.machine.type").toString());
        form.setFailingDeviceModel(primaryProps.get("system.ibm.machine.model").toString());
        form.setFailingDeviceSerial(context.getSubject().getSerialNumber());
        form.setFailingResource(symptom.getResourceName());
        form.setErrorCode(symptom.getErrorCode());
        if (symptom != null) {
            form.setSymptomString(symptom.toString());
        } else {
            form.setSymptomString(symptom.getErrorCode());
        }
        form.setLocalProblemID(context.getLocalProblemID());
        form.setOpSystem(context.getSubject().getPlatform());
        form.setOpSysRel(context.getSubject().getPlatformVersion());
        // An ECCException while building or attaching the form is printed and swallowed, so the
        // report is still submitted, just without the form.
        try {
            ProblemReportData prd = new ProblemReportData(form, "ProblemReportData", new Descriptor("ProblemReportIBMForm"), new DataType(
                    "ProblemReportIBMForm"), TransmissionControl.beforeSubmit,
                    "url");
            context.attach(prd);
        } catch (ECCException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Same form as the symptom version, except that the failing resource is the subject's host
     * name and the symptom string is the record's toString. The same preconditions on primaryProps
     * and the context's subject apply.
     */
    protected void attachIBMForm(ProblemReportContext context, ProblemRecord record, Dictionary primaryProps) {
        ProblemReportIBMForm form = new ProblemReportIBMForm();
        form.setFailingDeviceType(primaryProps.get("system.ibm.machine.type").toString());
        form.setFailingDeviceModel(primaryProps.get("system.ibm.machine.model").toString());
        form.setFailingDeviceSerial(context.getSubject().getSerialNumber());
        //The subject's host name stands in for the failing resource.
        form.setFailingResource(context.getSubject().getHostName());
        form.setErrorCode(record.getErrorCode());
        if (record != null) {
            form.setSymptomString(record.toString());
        } else {
            form.setSymptomString(record.getErrorCode());
        }
        form.setLocalProblemID(context.getLocalProblemID());
        form.setOpSystem(context.getSubject().getPlatform());
        form.setOpSysRel(context.getSubject().getPlatformVersion());
        try {
            ProblemReportData prd = new ProblemReportData(form, "ProblemReportData", new Descriptor("ProblemReportIBMForm"), new DataType(
                    "ProblemReportIBMForm"), TransmissionControl.beforeSubmit,
                    "url");
            context.attach(prd);
        } catch (ECCException eccExc) {
            eccExc.printStackTrace();
        }
    }

    /**
     * Null values are skipped because Hashtable.put throws NullPointerException for them. A value
     * already stored under the key stays as it is.
     */
    public static void safePut(Dictionary d, String property, Object value) {
        if (value != null) {
            d.put(property, value);
        }
    }

}
