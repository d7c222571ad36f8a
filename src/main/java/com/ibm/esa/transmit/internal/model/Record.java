/*
 * Serves as the serializable base for transmitted records and holds their send bookkeeping: last
 * send time, record id, success flag, eligible system ids, an attempt counter and an attachment
 * list that is created only when first needed.
 */
package com.ibm.esa.transmit.internal.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class Record implements Serializable {

	private Date lastSent;

	private String recordId;

	private boolean sentSuccess;
	
	private String[] systemId;
	
	/**
	 * Starts at zero and only grows through incAttempts; there is no setter to reset it.
	 */
	private int numberOfAttempts;
	
	/**
	 * Stays null until the first add, so getAttachments has to handle the null case.
	 */
	private List attachments;

	public Date getLastSent() {
		return lastSent;
	}

	public void setLastSent(Date lastSent) {
		this.lastSent = lastSent;
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String uuid) {
		this.recordId = uuid;
	}

	public boolean isSentSuccess() {
		return sentSuccess;
	}

	public void setSentSuccess(boolean sentStatus) {
		this.sentSuccess = sentStatus;
	}

	public String[] getSystemId() {
		return systemId;
	}

	public void setSystemId(String[] eligibleSystems) {
		this.systemId = eligibleSystems;
	}

	public int getNumberOfAttempts() {
		return numberOfAttempts;
	}
	
	public void incAttempts() {
		numberOfAttempts++;
	}

	public void addAttachment(AttachmentRecord att) {
		if (attachments == null) attachments = new ArrayList();
		attachments.add(att);
	}
	
	public void addAttachments(Collection atts) {
		if (attachments == null) attachments = new ArrayList();
		attachments.addAll(atts);
	}
	
	public AttachmentRecord[] getAttachments() {
		if (attachments == null) return new AttachmentRecord[0];
		AttachmentRecord[] list = new AttachmentRecord[attachments.size()];
		// toArray fills the presized array and returns it, so the cast holds; the caller gets a
		// fresh array while the list itself stays private.
		return (AttachmentRecord[])attachments.toArray(list);
	}

	@Override
	public String toString() {
		return " recordId:" + getRecordId()
			+ " systemId:" + Arrays.toString(getSystemId())
			+ " lastSent:" + getLastSent()
			+ " sentSuccess:" + isSentSuccess();
	}

}
