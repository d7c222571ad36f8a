/*
 * Defines the serializable contract for the data needed to act on a problem: an id, a URI, a close
 * reason and a close type, each with a getter and a setter. The four string constants hold the key
 * names problemReason, problemID, problemURI and problemCloseType.
 */
package com.ibm.esa.transmit.problem.input;

import java.io.Serializable;

public interface IProblemInput extends Serializable {

    static final public String copyright = "Licensed Materials - Property of Example Vendor, 5722-SSI, 5765-E73, 5639-N89\n\n"
            + "(C) Copyright Example Vendor 2012. All Rights Reserved.\n\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    static final public String PROLBEM_REASON = "problemReason"; //$NON-NLS-1$
    static final public String PROBLEM_ID = "problemID"; //$NON-NLS-1$
    static final public String PROBLEM_URI = "problemURI"; //$NON-NLS-1$
    static final public String PROBLEM_CLOSE_TYPE = "problemCloseType";//$NON-NLS-1$

    public String getProblemId();

    public void setProblemId(String id);

    public String getProblemURI();

    public void setProblemURI(String uri);

    /**
     * The close reason and close type are plain strings; no set of allowed values is enforced at
     * this level.
     */
    public String getProblemCloseReason();

    public void setProblemCloseReason(String problemCloseReason);

    public String getProblemCloseType();

    public void setProblemCloseType(String type);

}
