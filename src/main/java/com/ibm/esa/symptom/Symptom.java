/*
 * Mutable, serializable description of a detected problem: its system, provider, error code, date,
 * text and a free property table. The symptom id is derived lazily from those properties and then
 * fixed, so the order of setting EVENT_ID and reading the id matters.
 */
package com.ibm.esa.symptom;

import java.io.Serializable;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.UUID;

/**
 * A problem detected on a managed system, submitted to be reported.
 */
public class Symptom implements Serializable {

    private static final long serialVersionUID = 1L;

    private String systemId;
    private String description;
    private String errorCode;
    private Date errorDate;
    private String providerId;
    private String symptomId;
    /**
     * Never null: setProperties replaces null with an empty table.
     */
    private Dictionary properties = new Hashtable();

    /**
     * The local problem id: the EVENT_ID property when there is one, else a unique id. Once read it
     * is kept for this symptom.
     */
    public synchronized String getSymptomId() {
        // The id is computed once, on the first read, and then cached. If EVENT_ID is set after
        // any read, including the one toString makes, the id does not change. With no EVENT_ID,
        // every symptom gets its own random UUID.
        if (symptomId == null) {
            Object eventId = properties.get("EVENT_ID");
            symptomId = eventId != null ? eventId.toString() : UUID.randomUUID().toString();
        }
        return symptomId;
    }

    /**
     * The resource the symptom is about: its system.
     */
    public String getResourceName() {
        // Returns the same value as getSystemId.
        return systemId;
    }

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public Date getErrorDate() {
        return errorDate;
    }

    public void setErrorDate(Date errorDate) {
        this.errorDate = errorDate;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public Dictionary getProperties() {
        return properties;
    }

    public void setProperties(Dictionary properties) {
        // Replacing the table after the id has been read does not change the id.
        this.properties = properties != null ? properties : new Hashtable();
    }

    public String toString() {
        // Reads getSymptomId, so printing a symptom fixes its id.
        return "Symptom[id=" + getSymptomId() + ", systemId=" + systemId + ", providerId=" + providerId
            + ", errorCode=" + errorCode + ", errorDate=" + errorDate + ", description=" + description + "]";
    }
}
