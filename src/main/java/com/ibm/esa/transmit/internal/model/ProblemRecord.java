/*
 * Carries one problem report as a serializable record. It extends Record with an error code, event
 * id, occurrence date, description, severity, subject identities, state, test flag, pmr and report
 * URI, each held in a plain field behind a getter and setter. The state field is a free string:
 * the constants below give known state codes and state prefixes, but the setter does not check
 * values against them. toString builds on Record's text and adds most of these fields.
 */
package com.ibm.esa.transmit.internal.model;

import com.ibm.ecc.protocol.Identity;

import java.util.Date;

public class ProblemRecord extends Record {

	private String errorCode;

	private String eventId;

	private Date occurance;

	private String problemDescription;

	private int severity;

	private Identity subject;

	private Identity[] subjectEnvironment;

	private String state;

	private boolean test;

	private String pmr;

	private String reportUri;

	/**
	 * Fixes the serialization stream version so records written earlier can still be read after
	 * compatible field changes.
	 */
	static final long serialVersionUID = 10000L;

	//  Known problem states.
	public static final String PROBLEM_STATE_OPEN = "PRT";
	public static final String PROBLEM_STATE_CLOSED = "CCO";
	public static final String PROBLEM_STATE_CANCELLED = "CCI";
	public static final String PROBLEM_STATE_DEFERRED = "DEF";
	public static final String PROBLEM_STATE_HELD = "HLD";

	//	Retain problem state prefixes.
	public static final String RETAIN_PROBLEM_STATE_OP_PREFIX = "OP";
	public static final String RETAIN_PROBLEM_STATE_CL_PREFIX = "CL";
	public static final String RETAIN_PROBLEM_STATE_CQ_PREFIX = "CQ";
	public static final String RETAIN_PROBLEM_STATE_CP_PREFIX = "CP";
	public static final String RETAIN_PROBLEM_STATE_CV_PREFIX = "CV";

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public Date getOccurance() {
		return occurance;
	}

	public void setOccurance(Date occurance) {
		this.occurance = occurance;
	}

	public String getProblemDescription() {
		return problemDescription;
	}

	public void setProblemDescription(String problemDescription) {
		this.problemDescription = problemDescription;
	}

	public int getSeverity() {
		return severity;
	}

	public void setSeverity(int severity) {
		this.severity = severity;
	}
	
	public Identity getSubject() {
		return subject;
	}

	public void setSubject(Identity subject) {
		this.subject = subject;
	}

	public Identity[] getSubjectEnvironment() {
		return subjectEnvironment;
	}

	/**
	 * Stores the caller's array itself, so later changes to its elements show through this record.
	 */
	public void setSubjectEnvironment(Identity[] subjectEnvironment) {
		this.subjectEnvironment = subjectEnvironment;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public boolean isTest() {
		return test;
	}

	public void setTest(boolean test) {
		this.test = test;
	}

	public String getPmr() {
		return pmr;
	}

	public void setPmr(String pmr) {
		this.pmr = pmr;
	}

	public String getReportUri() {
		return reportUri;
	}

	public void setReportUri(String reportUri) {
		this.reportUri = reportUri;
	}
	
	@Override
	public String toString() {
		// Prints numberOfAttempts here because Record.toString leaves it out; subject,
		// subjectEnvironment and test are not printed, and null fields appear as the text null.
		return super.toString()
			+ " ErrorCode:" + getErrorCode()
			+ " EventId:" + getEventId()
			+ " NumOfAttempts:" + getNumberOfAttempts()
			+ " pmr:" + getPmr()
			+ " probDescript:" + getProblemDescription()
			+ " reportUri:" + getReportUri()
			+ " severity:" + getSeverity()
			+ " state:" + getState()
			+ " occurance:" + getOccurance();
	}

}
