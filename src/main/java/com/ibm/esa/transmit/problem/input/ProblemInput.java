/*
 * Mutable holder implementing IProblemInput that adds a system id the interface does not expose.
 * Values arrive through one of two constructors or the setters and are returned unchanged; nothing
 * is validated, so any field may be null. toString renders every field for logging, while equals
 * and hashCode look only at the close reason.
 */
package com.ibm.esa.transmit.problem.input;

public class ProblemInput implements IProblemInput {

    static public final String copyright = "Licensed Materials - Property of Example Vendor, 5722-SSI, 5765-E73, 5639-N89\n\n"
            + "(C) Copyright Example Vendor 2012. All Rights Reserved.\n\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
    private String reason;
    private String problemId;
    private String problemURI;
    private String closeType;
    /**
     * Reachable only through getSystemId and setSystemId on this class, not through IProblemInput;
     * toString prints it under the label guid.
     */
    private String systemId;
    private static final long serialVersionUID = 1L;

    public ProblemInput(final String id, final String uri, final String problemCloseReason, final String problemCloseType, String systemId) {
        reason = problemCloseReason;
        problemURI = uri;
        problemId = id;
        closeType = problemCloseType;
        this.systemId = systemId;
    }

    /**
     * Leaves systemId null, so call setSystemId afterwards if it is needed.
     */
    public ProblemInput(final String id, final String uri, final String problemCloseReason, final String problemCloseType) {
        reason = problemCloseReason;
        problemURI = uri;
        problemId = id;
        closeType = problemCloseType;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("ProblemInput ["); //$NON-NLS-1$
        builder.append("problemId=").append(problemId); //$NON-NLS-1$
        builder.append(", uri =").append(problemURI); //$NON-NLS-1$
        builder.append(", reason=").append(reason); //$NON-NLS-1$
        builder.append(", closeType=").append(closeType); //$NON-NLS-1$
        builder.append(", guid= ").append(systemId); //$NON-NLS-1$
        builder.append("]"); //$NON-NLS-1$
        return builder.toString();
    }

    @Override
    public String getProblemCloseReason() {
        return reason;
    }

    @Override
    public void setProblemCloseReason(String problemCloseReason) {
        reason = problemCloseReason;
    }

    @Override
    public String getProblemId() {
        return problemId;
    }

    @Override
    public void setProblemId(String id) {
        problemId = id;
    }

    @Override
    public void setProblemURI(String uri) {
        problemURI = uri;
    }

    @Override
    public String getProblemURI() {
        return problemURI;
    }

    @Override
    public void setProblemCloseType(String problemCloseType) {
        closeType = problemCloseType;
    }

    @Override
    public String getProblemCloseType() {
        return closeType;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public String getSystemId() {
        return systemId;
    }

    /**
     * Hashes the close reason alone, which keeps it consistent with equals; a null reason gives 31
     * * 1 + 0 = 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((reason == null) ? 0 : reason.hashCode());
        return result;
    }

    /**
     * Two ProblemInput objects are equal when their close reasons are equal or both null, even if
     * their ids, URIs, close types or system ids differ; the exact-class check means a subclass
     * instance never equals a plain ProblemInput.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ProblemInput other = (ProblemInput) obj;
        if (reason == null) {
            if (other.reason != null)
                return false;
        } else if (!reason.equals(other.reason))
            return false;
        return true;
    }

}
