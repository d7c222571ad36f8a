package com.ibm.esa.transmit.problem.input;

import java.io.Serializable;

/**
 * Simple class to represent the data need to add a note to a problem
 * 
 */
public class ProblemNote implements Serializable {

    static public final String copyright = "Licensed Materials - Property of Example Vendor, 5722-SSI, 5765-E73, 5639-N89\n\n"
            + "(C) Copyright Example Vendor 2012. All Rights Reserved.\n\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
    /**
     * Every field can be replaced through its setter, and none is validated.
     */
    private String problemId;
    private String problemURI;
    private String systemId;
    private String note;

    /**
     * Changing this value stops notes serialized under the old value from being read back.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The guid argument is stored as systemId. All arguments are kept as given, including null.
     */
    public ProblemNote(String id, String uri, String guid, String note) {
        super();
        this.problemId = id;
        this.problemURI = uri;
        this.systemId = guid;
        this.note = note;
    }

    /**
     * @return the problemId
     */
    public String getProblemId() {
        return problemId;
    }

    /**
     * @param problemId
     *            the problemId to set
     */
    public void setProblemId(String problemId) {
        this.problemId = problemId;
    }

    /**
     * @return the problemURI
     */
    public String getProblemURI() {
        return problemURI;
    }

    /**
     * @param problemURI
     *            the problemURI to set
     */
    public void setProblemURI(String problemURI) {
        this.problemURI = problemURI;
    }

    /**
     * @return the systemId
     */
    public String getSystemId() {
        return systemId;
    }

    /**
     * @param systemId
     *            the systemId to set
     */
    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    /**
     * @return the note
     */
    public String getNote() {
        return note;
    }

    /**
     * @param note
     *            the note to set
     */
    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public String toString() {

        // Nulls print as "null". systemId appears under the label guid, matching
        // ProblemInput.toString.
        StringBuilder builder = new StringBuilder("ProblemNote ["); //$NON-NLS-1$
        builder.append("problemId=").append(this.problemId); //$NON-NLS-1$
        builder.append(", uri =").append(this.problemURI); //$NON-NLS-1$
        builder.append(", note=").append(this.note); //$NON-NLS-1$
        builder.append(", guid= ").append(this.systemId); //$NON-NLS-1$
        builder.append("]"); //$NON-NLS-1$
        return builder.toString();
    }

}
