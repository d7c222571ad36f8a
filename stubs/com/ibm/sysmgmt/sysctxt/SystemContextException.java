/*
 * Stand-in for the system-context library: the error of reading this machine's identity.
 * Not the real library.
 */
package com.ibm.sysmgmt.sysctxt;

public class SystemContextException extends Exception {

    private static final long serialVersionUID = 1L;

    public SystemContextException(String message) {
        super(message);
    }
}
