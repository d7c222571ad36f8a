/*
 * Holds extra data for one symptom as an immutable, serializable value. It is tied to its symptom
 * by system id and symptom id, and it stores the data object exactly as given.
 */
package com.ibm.esa.eed;

import java.io.Serializable;

/**
 * Extra data (a file) for a reported symptom.
 */
public class ExtendedErrorData implements Serializable {

    /**
     * Fixed serialization version, so that compatible class changes still read instances that were
     * serialized earlier.
     */
    private static final long serialVersionUID = 1L;

    private final String systemId;
    private final String symptomId;
    private final Object data;
    /**
     * Only carried along here; nothing in this class acts on the flag.
     */
    private final boolean deleteOnSubmit;

    public ExtendedErrorData(String systemId, String symptomId, Object data, boolean deleteOnSubmit) {
        this.systemId = systemId;
        this.symptomId = symptomId;
        this.data = data;
        this.deleteOnSubmit = deleteOnSubmit;
    }

    public String getSystemId() {
        return systemId;
    }

    public String getSymptomId() {
        return symptomId;
    }

    public Object getData() {
        return data;
    }

    public boolean isDeleteOnSubmit() {
        return deleteOnSubmit;
    }

    /**
     * Prints the data through its own toString.
     */
    public String toString() {
        return "ExtendedErrorData[systemId=" + systemId + ", symptomId=" + symptomId + ", data=" + data
            + ", deleteOnSubmit=" + deleteOnSubmit + "]";
    }
}
